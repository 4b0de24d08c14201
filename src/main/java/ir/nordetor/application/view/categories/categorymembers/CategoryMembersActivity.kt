/*
 * Shows the members of one category. It reads the category id and title from intent extras and
 * hosts a CategoryMembersFragment that receives the search text and filters. The filter map is
 * rebuilt with a CATEGORY entry for this category on start, after each confirmed filter and after
 * each removal. Because of this, the fragment is always sent a filter that contains it. Typed
 * text, cleared text and voice results all reach the fragment through the same text watcher.
 */
package ir.nordetor.application.view.categories.categorymembers

import android.content.Context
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
import kotlinx.android.synthetic.main.activity_category_members.*
import org.jetbrains.anko.internals.AnkoInternals

class CategoryMembersActivity : BaseActivity(R.layout.activity_category_members, true),
        IFilterDialogFragmentCallback {
    private lateinit var categoryId: String
    private lateinit var categoryTitle: String

    private lateinit var fragment: CategoryMembersFragment
    private var currentFilter: Map<FilterItem, ItemListDataHolder> = mutableMapOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getStringExtra returns null for a missing extra, and toString turns that into the text
        // "null" instead of leaving the lateinit unset.
        categoryId = intent.getStringExtra("categoryId").toString()
        categoryTitle = intent.getStringExtra("categoryTitle").toString()
        (currentFilter as MutableMap<FilterItem, ItemListDataHolder>)[FilterItem.CATEGORY] = ItemListDataHolder(categoryId, categoryTitle)

        toolbarTitleTextView.text = categoryTitle

        // The fragment must be looked up before onFilterRemoved, which calls into it.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_category_members) as CategoryMembersFragment

        // Sends the starting filter, holding only the category entry, and sets the green filter
        // icon.
        onFilterRemoved()

        searchEditText.adjustFontSize()
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Every edit, clearing included, reruns the search; null text is sent as an empty
                // pattern.
                fragment.onSearchPatternChanged(s?.toString() ?: "")
                // Blank text shows the search icon and non-blank shows the clear icon; null text
                // falls to the else branch.
                if (s != null && s.isBlank()) {
                    searchImageView.visibility = View.VISIBLE
                    clearImageView.visibility = View.GONE
                } else {
                    searchImageView.visibility = View.GONE
                    clearImageView.visibility = View.VISIBLE
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        clearImageView.setOnClickListener {
            // Clearing goes through afterTextChanged, so the fragment gets the empty pattern and
            // the icons reset.
            searchEditText.setText("")
        }
        microphoneImageView.setOnClickListener {
            promptAudioSearch()
        }
        filterImageView.setOnClickListener {
            // CATEGORY is not offered in the dialog because this screen fixes it.
            val categorySupportedFilters = arrayListOf(
                    FilterItem.PROVINCE,
                    FilterItem.CITY,
                    FilterItem.GENDER
            )
            FilterDialogFragment.newInstance(categorySupportedFilters, currentFilter)
                    .registerCallback(this@CategoryMembersActivity)
                    .show(supportFragmentManager)
        }
    }

    override fun onFilterConfirmed(filter: Map<FilterItem, ItemListDataHolder>) {
        currentFilter = filter
        (currentFilter as MutableMap<FilterItem, ItemListDataHolder>)[FilterItem.CATEGORY] = ItemListDataHolder(categoryId, categoryTitle)
        // Size 1 means only the category entry is present, so the icon is green; for example,
        // picking a province and a city gives size 3 and the blue icon.
        filterImageView.setImageResource(if (currentFilter.size == 1) R.drawable.ic_filter_green_24dp else R.drawable.ic_filter_blue_24dp)
        fragment.onFilterChanged(currentFilter as MutableMap<FilterItem, ItemListDataHolder>)
    }

    override fun onFilterRemoved() {
        // A fresh map drops every user choice before the category entry is added back.
        currentFilter = mutableMapOf()
        (currentFilter as MutableMap<FilterItem, ItemListDataHolder>)[FilterItem.CATEGORY] = ItemListDataHolder(categoryId, categoryTitle)
        filterImageView.setImageResource(R.drawable.ic_filter_green_24dp)
        fragment.onFilterChanged(currentFilter as MutableMap<FilterItem, ItemListDataHolder>)
    }

    override fun onAudioSearchResult(result: String) {
        // Setting the text fires afterTextChanged, so a voice result is searched the same way as
        // typed text.
        searchEditText.setText(result)
    }

    companion object {
        fun start(context: Context, categoryId: String, categoryTitle: String) {
            val intent = AnkoInternals.createIntent(context, CategoryMembersActivity::class.java,
                    arrayOf(Pair("categoryId", categoryId), Pair("categoryTitle", categoryTitle)))
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
