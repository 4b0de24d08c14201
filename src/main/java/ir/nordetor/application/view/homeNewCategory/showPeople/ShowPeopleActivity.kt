/*
 * Hosts a people list fragment together with a search bar, a recent-search history strip and a
 * filter dialog, and keeps the three in step. Launch extras decide the toolbar style and the skill
 * title. An optional parameter map goes to the fragment, and the query and filter it returns are
 * written back into the search field and the filter icon. Text changes reach the fragment through
 * a 300 ms debounce, while filter confirmations and removals from the dialog go straight to it.
 * History rows come from a Room-backed view model and open a profile when tapped.
 */
package ir.nordetor.application.view.homeNewCategory.showPeople

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager

import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.filter.FilterDialogFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.callback.IFilterDialogFragmentCallback
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel
import ir.nordetor.application.view.people.PeopleFragment
import ir.nordetor.application.view.people.PeopleViewModel
import ir.nordetor.application.view.people.ProfileSearchAdapter
import ir.nordetor.application.view.people.ProfileSearchDb
import ir.nordetor.application.view.people.ProfileSearchRepo
import ir.nordetor.application.view.people.ProfileSearchViewModel
import ir.nordetor.application.view.people.ProfileSearchViewModelFactory
import ir.nordetor.application.view.profile.ProfileActivity

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_contacts.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.jetbrains.anko.intentFor

/**
 * Implements the history adapter's click callback to open profiles, and the filter dialog callback
 * to receive filter changes.
 */
class ShowPeopleActivity : BaseActivity(R.layout.activity_contacts,
    hideStatusBar = true
), ProfileSearchAdapter.SendProfileData, IFilterDialogFragmentCallback {

    companion object {
        /**
         * Builds the launch intent, passing the map only as a Serializable, so a null map gives a
         * null extra. FLAG_ACTIVITY_NEW_TASK lets callers start this activity from a non-activity
         * context.
         */
        fun start(
            context: Context,
            paramsMap: HashMap<String, String>? = null,
            banner: Boolean?,
            skillName: String?,
            fromHomeFragment: Boolean,
        ) {
            val intent = context.intentFor<ShowPeopleActivity>(
                    "paramsMap" to (paramsMap as? Serializable),
                    "banner" to banner,
                    "skill_name_to_hnc_show_people_activity" to skillName,
                    "fromHomeFragment" to fromHomeFragment
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var viewModel: PeopleViewModel
    private val sharedViewModel: SharedViewModel by viewModels()
    private lateinit var fragment: PeopleFragment

    /**
     * Holds the last filter set by the fragment or the dialog. It is passed back to the dialog as
     * its preset, and whether it is empty decides the filter icon.
     */
    private var currentFilter: Map<FilterItem, ItemListDataHolder> = mutableMapOf()
    /**
     * Set only while onQueryParamsSet writes the query, so the watcher leaves recent-search and
     * icon visibility alone during that write. The debounced search still runs.
     */
    private var disableSearch: Boolean = false

    private var filterBaseAdapter: FilterBaseAdapter? = null

    private lateinit var profileSearchAdapter: ProfileSearchAdapter
    private lateinit var profileSearchViewModel: ProfileSearchViewModel

    /**
     * Starts empty. When launched from home it holds the placeholder literal; otherwise it holds
     * the skill name extra, or an empty string if that extra is absent.
     */
    private var skillName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showRedownload()

        viewModel = ViewModelProvider(
                this,
                PeopleViewModel.Factory(this, null)
        )[PeopleViewModel::class.java]

        filterBaseRecycler.layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, true
        )

        showWidget(skillTitleLayout)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPhoneNumberBoxRight))

        recHistory.layoutManager = LinearLayoutManager(
            this, LinearLayoutManager.HORIZONTAL, false
        )

        // The result of getInstance is forced with !!, so a null database throws here during
        // onCreate.
        profileSearchViewModel = ViewModelProvider(
            this,
            ProfileSearchViewModelFactory(
                ProfileSearchRepo(
                    ProfileSearchDb.getInstance(this)?.userDao()!!
                )
            )
        )[ProfileSearchViewModel::class.java]

        // Each emission rebuilds the adapter from the list reversed, so the list's last item is
        // shown first. An empty list hides only the history container.
        profileSearchViewModel.profileSearchLiveData.observe(this, Observer { profileSearch ->

            if (profileSearch.isNotEmpty()) {

                showWidget(clearData)
                showWidget(recentSearch)
                showWidget(parent_search_his)
                showWidget(recHistory)

                clearData.animate().apply {
                    alpha(1F)
                }.setDuration(3500)

            } else {
                goneWidget(parent_search_his)
            }

            profileSearchAdapter = ProfileSearchAdapter(profileSearch.reversed())
            profileSearchAdapter.sendData(this)
            recHistory.adapter = profileSearchAdapter

        })

        // The cast throws if the fragment_contacts container holds anything other than a
        // PeopleFragment.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_contacts) as PeopleFragment

        val paramsMap = intent.getSerializableExtra("paramsMap") as? HashMap<String, String>
        val isBanner = intent.getBooleanExtra("banner", false)
        val isFromHome = intent.getBooleanExtra("fromHomeFragment", false)

        // From home, the title layout is hidden, the toolbar uses the primary color and the filter
        // icon is white. These override the defaults set a few lines above.
        if (isFromHome) {

            skillName = "انتخاب کنید..."
            goneWidget(skillTitleLayout)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
            filterImageView.setImageResource(R.drawable.ic_filter_white_24dp)
        } else {
            skillName = intent.getStringExtra("skill_name_to_hnc_show_people_activity") ?: ""
        }

        txtSkillName.text = skillName

        // An empty name publishes the same placeholder literal used in the home case, so
        // sharedViewModel never gets an empty string from this step.
        if (skillName.isEmpty()) {
            sharedViewModel.skillName.postValue("انتخاب کنید...")
        } else {
            sharedViewModel.skillName.postValue(skillName)
        }

        // Added before setQueryParams is called below, so the fragment receives the skill name
        // along with the other parameters.
        paramsMap?.put("skill_name", skillName)

        imgArrowBack.setOnClickListener {
            finish()
        }

        if (isBanner) {
            goneWidget(recentSearch)
        }

        // The fragment returns a pair of query text and filter map, which seed the search field
        // and currentFilter.
        paramsMap?.let {
            val pair = fragment.setQueryParams(it)
            onQueryParamsSet(pair.first, pair.second)
        }

        parent_search_his.setOnClickListener {

        }

        searchEditText.adjustFontSize()
        // One debounced function, with a single job slot, is shared by every text change.
        // The pattern is passed to the fragment after 300 ms on viewModelScope.
        val search = debounce<String>(scope = viewModel.viewModelScope) {
            fragment.onSearchPatternChanged(it)
        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                search(s.toString())

                // Blank text shows the search icon and hides the clear icon; any other text does
                // the reverse. A null Editable falls to the else branch.
                if (!disableSearch) {
                    recentSearch.visibility = View.GONE
                    if (s != null && s.isBlank()) {
                        searchImageView.visibility = View.VISIBLE
                        clearImageView.visibility = View.GONE
                    } else {
                        searchImageView.visibility = View.GONE
                        clearImageView.visibility = View.VISIBLE
                    }
                }
            }

            override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
            ) {
            }
        })

        // Clearing the text runs the watcher, which debounces an empty pattern to the fragment.
        clearImageView.setOnClickListener {
            searchEditText.setText("")
        }

        microphoneImageView.setOnClickListener {
            promptAudioSearch()
        }

        // Deletes the stored history and hides its views at once, then empties the search field,
        // which also sends an empty pattern.
        clearData.setOnClickListener {
            profileSearchViewModel.deleteAll()
            goneWidget(recentSearch)
            goneWidget(recHistory)
            goneWidget(clearData)
            goneWidget(parent_search_his)
            searchEditText.setText("")
        }

        // The dialog always offers category, province, city and gender, and opens preset to
        // currentFilter.
        filterImageView.setOnClickListener {

            val list = arrayListOf(
                FilterItem.CATEGORY,
                FilterItem.PROVINCE,
                FilterItem.CITY,
                FilterItem.GENDER
            )

            FilterDialogFragment.newInstance(
                filterItems = list,
                preSetFilter = currentFilter
            ).registerCallback(this)
                .show(supportFragmentManager)
        }
    }

    /**
     * Returns a closure that keeps its own job. Each call cancels the pending job and starts a new
     * delay, so a value reaches destinationFunction only after waitMs with no further call.
     * Example: with a 300 ms wait, calls at 0, 100 and 250 ms deliver only the third value, at 550
     * ms.
     */
    fun <T> debounce(
        waitMs: Long = 300L,
        scope: CoroutineScope,
        destinationFunction: (T) -> Unit
    ): (T) -> Unit {

        var debounceJob: Job? = null

        return { param: T ->

            debounceJob?.cancel()

            debounceJob = scope.launch {
                delay(waitMs) // the time is in milliseconds
                destinationFunction(param)
            }
        }
    }


    /**
     * The flag is raised around setText because that call runs the text watcher synchronously.
     */
    private fun onQueryParamsSet(query: String, queryParams: Map<FilterItem, ItemListDataHolder>) {
        disableSearch = true
        searchEditText.setText(query)
        disableSearch = false
        currentFilter = queryParams
        filterImageView.setImageResource(
                if (
                        currentFilter.isEmpty())
                    R.drawable.ic_filter_primary_24dp
                else
                    R.drawable.ic_filter_blue_24dp
        )
    }

    /**
     * The icon follows emptiness: an empty map shows the primary icon, and any entry shows the
     * blue one.
     */
    override fun onFilterConfirmed(filter: Map<FilterItem, ItemListDataHolder>) {
        currentFilter = filter
        filterImageView.setImageResource(
                if (currentFilter.isEmpty())
                    R.drawable.ic_filter_primary_24dp
                else
                    R.drawable.ic_filter_blue_24dp

        )
        fragment.onFilterChanged(currentFilter)
        // For each value whose title matches neither literal, the title layout is shown and the
        // chip row is rebuilt from the whole filter, sorted by each item's order; this runs once
        // per such value. Values carrying those titles change nothing here.
        currentFilter.values.map {
            if (it.title != "پیش\u200cفرض" && it.title != "انتخاب کنید...") {
                showWidget(skillTitleLayout)
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPhoneNumberBoxRight))
                goneWidget(txtSkillName)

                filterBaseAdapter = FilterBaseAdapter(filter.toSortedMap(compareBy { it.order }))
                filterBaseRecycler.adapter = filterBaseAdapter

                filterBaseRecycler.setNestedScrollingEnabled(false);
                filterBaseRecycler.scrollToPosition(0)
            }

        }
    }

    /**
     * Resets the filter state, the toolbar color and the white icon, then tells the fragment. The
     * shared skill name is set synchronously with value rather than postValue.
     */
    override fun onFilterRemoved() {
        currentFilter = mutableMapOf()
        filterImageView.setImageResource(R.drawable.ic_filter_white_24dp)
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        fragment.onFilterChanged(currentFilter)

        sharedViewModel.skillName.value = "انتخاب کنید..."
        skillName = ""
        goneWidget(skillTitleLayout)
    }

    /**
     * Setting the text runs the watcher, so a spoken result goes through the same debounced search
     * as typed text.
     */
    override fun onAudioSearchResult(result: String) {
        searchEditText.setText(result)
    }

    /**
     * Called by the history adapter, which registered this activity through sendData. It opens the
     * profile of the tapped entry.
     */
    override fun onClick(
        personCode: String,
        fav: String
    ) {
        ProfileActivity.start(
            this,
            personCode = personCode,
            isFavorite = fav,
        )
    }

    private fun showRedownload() {
    }
}
