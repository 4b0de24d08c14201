/*
 * Hosts CollectionsFragment and sends it the search text and filter changes typed or chosen here.
 * It returns the picked collections to the calling fragment as an activity result. The screen is
 * opened through start(), which uses REQUEST_CODE. On back it returns RESULT_CANCELED. When the
 * fragment reports its selection, it returns RESULT_OK with the map under
 * ARG_SELECTED_COLLECTIONS. currentFilter is the one piece of shared state: it seeds the filter
 * dialog and is replaced on each confirm or remove before being pushed to the fragment.
 */
package ir.nordetor.application.view.editprofile.collection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.fragment.app.Fragment

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.editprofile.collection.callback.ICollectionsFragmentCallback
import ir.nordetor.application.view.filter.FilterDialogFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.callback.IFilterDialogFragmentCallback

import kotlinx.android.synthetic.main.activity_collections.*

import org.jetbrains.anko.internals.AnkoInternals

class CollectionsActivity : BaseActivity(R.layout.activity_collections, true), ICollectionsFragmentCallback,
        IFilterDialogFragmentCallback {

    companion object {
        const val ARG_SELECTED_COLLECTIONS = "ARG_SELECTED_COLLECTIONS"
        const val REQUEST_CODE = 12

        /**
         * Launches through the fragment, not the activity, so the result comes back to that
         * fragment's onActivityResult under REQUEST_CODE; no extras are sent.
         */
        fun start(fragment: Fragment) = fragment.startActivityForResult(
                AnkoInternals.createIntent(
                        fragment.requireActivity(),
                        CollectionsActivity::class.java,
                        arrayOf<Pair<String, Any?>>()),
                REQUEST_CODE)
    }

    private lateinit var fragment: CollectionsFragment
    /**
     * Starts empty, so the first filter dialog opens with nothing chosen and later dialogs reopen
     * with the last confirmed choices.
     */
    private var currentFilter: Map<FilterItem, ItemListDataHolder> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must hold a CollectionsFragment under this id, otherwise the cast throws; the
        // callback is registered before any view listener can fire.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_collections) as CollectionsFragment
        fragment.registerCallback(this)
        //UI init
        searchEditText.adjustFontSize()
        searchEditText.addTextChangedListener(object : TextWatcher {
            // Every edit forwards the whole text, with null treated as empty, so the fragment
            // always searches on the full current pattern.
            override fun afterTextChanged(s: Editable?) {
                val pattern = s?.toString() ?: ""
                fragment.onSearchPatternChanged(pattern)
                // Whitespace-only text counts as blank for the icons, yet the spaces are still
                // passed to the fragment as the pattern.
                if (s?.isBlank() == true) {
                    searchImageView.visibility = View.VISIBLE
                    clearImageView.visibility = View.GONE
                } else {
                    searchImageView.visibility = View.GONE
                    clearImageView.visibility = View.VISIBLE
                }
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
        })
        clearImageView.setOnClickListener {
            // Setting empty text fires afterTextChanged, which resets the search and swaps the
            // icons back.
            searchEditText.setText("")
        }
        microphoneImageView.setOnClickListener {
            promptAudioSearch()
        }
        filterImageView.setOnClickListener {
            // Only category, province and city are offered, and the current filter is passed in so
            // earlier choices stay visible.
            FilterDialogFragment
                    .newInstance(arrayListOf(FilterItem.COLLECTION_CATEGORY, FilterItem.PROVINCE, FilterItem.CITY), currentFilter)
                    .registerCallback(this)
                    .show(supportFragmentManager)
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        setResult(Activity.RESULT_CANCELED, intent)
        super.onBackPressed()
    }

    override fun onAddCollectionsClicked(selectedMap: HashMap<String, CollectionsResponseModel.Record>) {
        val intent = Intent().apply {
            putExtra(ARG_SELECTED_COLLECTIONS, selectedMap)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onFilterConfirmed(filter: Map<FilterItem, ItemListDataHolder>) {
        currentFilter = filter
        // A blue icon marks an active filter and a white one marks an empty one, matching what
        // onFilterRemoved sets.
        filterImageView.setImageResource(if (currentFilter.isEmpty()) R.drawable.ic_filter_white_24dp
        else R.drawable.ic_filter_blue_24dp)
        fragment.onFilterChanged(currentFilter)
    }

    override fun onFilterRemoved() {
        // A fresh empty map replaces the old one instead of clearing it, since currentFilter may
        // be the read-only map the dialog handed over.
        currentFilter = LinkedHashMap()
        filterImageView.setImageResource(R.drawable.ic_filter_white_24dp)
        fragment.onFilterChanged(currentFilter)
    }

    override fun onAudioSearchResult(result: String) {
        // Writing into the field routes the spoken text through the text watcher, so it reaches
        // the fragment like typed input.
        searchEditText.setText(result)
    }

}
