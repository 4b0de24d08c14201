/*
 * Shows a dialog listing one person's mobile numbers, where tapping a row dials or messages that
 * number. newInstance packs the person record and the action into the fragment arguments, and
 * onCreate reads them back into data and action. onInitViews then sizes the window, splits the
 * mobile field into one data holder per number and fills the avatar and name views. Each holder
 * carries the action, so onItemClick can route a tap to ContactUtils without re-reading the
 * fragment's state.
 */
package ir.nordetor.application.view.people.dialog.choosenumber

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.people.choosenumber.dataholder.ContactChooseNumberDataHolder
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.component.MaxHeightRecyclerView
import ir.nordetor.application.view.people.dialog.choosenumber.adapter.ContactChooseNumberAdapter

class ContactChooseNumberDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_contact_choose_number), OnRecyclerViewItemClickListener {

    /**
     * Assigned in onInitViews; reading it earlier throws because it is lateinit.
     */
    private lateinit var adapter: ContactChooseNumberAdapter

    /**
     * Stays null and action stays CALL when the fragment is created without arguments, which
     * leaves the list empty.
     */
    private var data: BisimchiSearchResponseModel.Record? = null
    private var action: ChooseNumberActionType = ChooseNumberActionType.CALL

    companion object {
        /**
         * The action goes in by name so valueOf can rebuild it, and putSerializable compiles only
         * because Record is Serializable.
         */
        fun newInstance(data: BisimchiSearchResponseModel.Record, action: ChooseNumberActionType): ContactChooseNumberDialogFragment {
            return ContactChooseNumberDialogFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("data", data)
                    putString("action", action.name)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // If the arguments lack a "data" entry, this cast to a non-null type throws.
            data = it.getSerializable("data") as BisimchiSearchResponseModel.Record
            // A missing action falls back to CALL, while a name that matches no constant makes
            // valueOf throw IllegalArgumentException.
            action = ChooseNumberActionType.valueOf(it.getString("action") ?: ChooseNumberActionType.CALL.name)
        }
    }

    override fun onInitViews(rootView: View) {
        initWindow()
        val recyclerView: MaxHeightRecyclerView = rootView.findViewById(R.id.recyclerView)
        adapter = PrimeAdapter.with(recyclerView)
                .setLayoutManager(LinearLayoutManager(activity))
                .setHasFixedSize(true)
                .setItemClickListener(this)
                .set()
                .build(ContactChooseNumberAdapter::class.java)

        // One list item per comma-separated mobile number
        val listContact = mutableListOf<ContactChooseNumberDataHolder>()
        // Splitting without trimming gives one row per segment, so "0912,0935" yields two rows and
        // ", 0935" yields an empty row plus one with a leading space; a null mobile gives no rows.
        data?.mobile?.split(",")?.forEach {
            listContact.add(ContactChooseNumberDataHolder(it, action))
        }
        adapter.replaceDataList(listContact)

        rootView.findViewById<AppCompatImageView>(R.id.avatarImageView).loadImage(data?.avatarLink, true, R.drawable.default_placeholder_circle)

        rootView.findViewById<AppCompatTextView>(R.id.firstNameTextView).text = data?.name
        rootView.findViewById<AppCompatTextView>(R.id.lastNameTextView).text = data?.family

        rootView.findViewById<AppCompatImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Uses the base class rootView rather than the onInitViews parameter.
     */
    private fun initWindow() {
        val displaySize = getScreenSize(activityContext)
        val windowWidthPercent = 0.8

        // Takes 80% of the screen width in portrait and 80% of its height otherwise, so a
        // 1080x1920 portrait display gives 0.8 * 1080 = 864 px.
        val targetWidth = windowWidthPercent * when {
            isDisplayPortrait(activityContext) -> displaySize.x
            else -> displaySize.y
        }

        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = targetWidth.toInt()
        // The list's maximum height equals the dialog width, so a long number list scrolls inside
        // a roughly square area instead of growing the dialog.
        rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerView).maxHeight = targetWidth.toInt()
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        when (primeDataHolder) {
            is ContactChooseNumberDataHolder -> {
                when (primeDataHolder.action) {
                    ChooseNumberActionType.CALL -> {
                        // A record without personCode passes an empty string rather than null.
                        ContactUtils.dial(activityContext, data?.personCode ?: "", primeDataHolder.number)
                    }
                    ChooseNumberActionType.MESSAGE -> {
                        ContactUtils.message(activityContext, data?.personCode ?: "", primeDataHolder.number)
                    }
                }
            }
        }
    }

    /**
     * Long presses on a number do nothing.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {

    }
}
