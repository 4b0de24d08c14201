/*
 * Hosts the add-member fragment beneath a search bar and a filter button, forwards search text and
 * filter choices to that fragment, and returns the picked members to the caller. start launches
 * the screen for a result, passing the group details and the current member list. onCreate must
 * look up the fragment and register with it first, because every later callback goes through the
 * lateinit field. The activity owns the current filter map, hands it to each new filter dialog so
 * earlier choices reappear, and replaces it on confirm or on removal.
 */
package ir.nordetor.application.view.group.addmembergroup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.filter.FilterDialogFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.callback.IFilterDialogFragmentCallback
import ir.nordetor.application.view.group.addmembergroup.callback.IAddMemberGroupFragmentCallback

import java.io.Serializable
import java.util.LinkedHashMap

import kotlinx.android.synthetic.main.activity_add_member_group.*
import org.jetbrains.anko.intentFor

class AddMemberGroupActivity : BaseActivity(R.layout.activity_add_member_group, true),
    IFilterDialogFragmentCallback, IAddMemberGroupFragmentCallback {

    companion object {

        /**
         * The caller uses this code to recognise the result, which holds its members under
         * ARG_SELECTED_MEMBERS.
         */
        const val REQUEST_CODE = 13
        const val ARG_SELECTED_MEMBERS = "ARG_SELECTED_MEMBERS"

        fun start(
            activity: Activity,
            groupId: String,
            avatar: String,
            name: String,
            pinned: String,
            memberList: List<String>
        ) {
            // The extras are keyed by plain strings and must be read back with these exact names.
            activity.startActivityForResult(
                activity.intentFor<AddMemberGroupActivity>(
                    "groupId" to groupId,
                    "avatar" to avatar,
                    "name" to name,
                    "pinned" to pinned,
                    "members" to memberList
                ), REQUEST_CODE
            )
        }
    }

    private lateinit var fragment: AddMemberGroupFragment

    /**
     * LinkedHashMap keeps the filter entries in insertion order, and an empty map means no filter.
     */
    private var currentFilter: Map<FilterItem, ItemListDataHolder> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fragment =
            supportFragmentManager.findFragmentById(R.id.fragment_add_member_group) as AddMemberGroupFragment

        fragment.registerCallback(this)

        searchEditText.adjustFontSize()

        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Null text is sent as an empty pattern, so the fragment sees every change,
                // including clears.
                fragment.onSearchPatternChanged(s?.toString() ?: "")

                // Blank text, including spaces only, shows the search icon. Any other text swaps
                // in the clear button, and its setText("") runs this watcher again.
                if (s?.isBlank() == true) {
                    searchImageView.visibility = View.VISIBLE
                    clearImageView.visibility = View.GONE
                } else {
                    searchImageView.visibility = View.GONE
                    clearImageView.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        clearImageView.setOnClickListener {
            searchEditText.setText("")
        }

        microphoneImageView.setOnClickListener {
            promptAudioSearch()
        }

        filterImageView.setOnClickListener {
            val filterItems = arrayListOf(
                FilterItem.CATEGORY,
                FilterItem.PROVINCE,
                FilterItem.CITY,
                FilterItem.GENDER
            )

            FilterDialogFragment.newInstance(
                filterItems,
                currentFilter
            ).registerCallback(this)
                .show(supportFragmentManager)
        }
    }

    override fun onAddMembersClicked(selectedPeople: Set<String>) {
        val intent = Intent().apply {
            // The chosen ids travel back in the result intent, and finish delivers that intent to
            // the caller that used start.
            putExtra(ARG_SELECTED_MEMBERS, selectedPeople as Serializable)
        }
        setResult(Activity.RESULT_OK , intent)
        finish()
    }

    override fun onFilterConfirmed(filter: Map<FilterItem, ItemListDataHolder>) {
        this.currentFilter = filter

        // A confirmed filter that is empty shows the white icon, the same as a removal, while any
        // entry turns the icon blue.
        filterImageView.setImageResource(if (currentFilter.isEmpty()) R.drawable.ic_filter_white_24dp else R.drawable.ic_filter_blue_24dp)

        fragment.onFilterChanged(currentFilter)
    }

    override fun onFilterRemoved() {
        // Resetting to an empty map makes the next dialog open with nothing preselected.
        this.currentFilter = LinkedHashMap()

        filterImageView.setImageResource(R.drawable.ic_filter_white_24dp)

        fragment.onFilterChanged(currentFilter)
    }

    override fun onAudioSearchResult(result: String) {
        // Setting the text fires the watcher, so a spoken query searches exactly like typed text.
        searchEditText.setText(result)
    }
}
