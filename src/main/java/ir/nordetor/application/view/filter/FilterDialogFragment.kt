/*
 * Shows a dialog of filter rows built from a list of FilterItem values and a map of preset
 * choices, lets the user change each row, and reports the result to a registered callback. The
 * distance row is a FilterDistanceDataHolder holding a range in thousands. Each other row is a
 * FilterDataHolder whose subtitle shows the current choice, and a click opens a picker. Picks come
 * back through onBottomSheetItemClicked or through SharedViewModel LiveData observed in
 * onInitViews and onResume, and both paths update the row subtitle and selectedFilters. Apply
 * writes the distance range into selectedFilters before handing the map to the callback, while
 * Remove only signals removal.
 */
package ir.nordetor.application.view.filter

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.BuildConfig
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.bottomsheet.dataholder.FilterDataHolder
import ir.nordetor.application.model.remote.bottomsheet.dataholder.FilterDistanceDataHolder
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.component.MaxHeightRecyclerView
import ir.nordetor.application.view.filter.adapter.FilterAdapter
import ir.nordetor.application.view.filter.bottomsheet.base.callback.IItemListBottomSheetDialogFragmentCallback
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.bottomsheet.city.CityListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.collectioncategory.CollectionCategoryListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.gender.GenderListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.province.ProvinceListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.callback.IFilterDialogFragmentCallback
import ir.nordetor.application.view.filter.filterCategory.FilterCategoryDialogFragment
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel

class FilterDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_filter),
    OnRecyclerViewItemClickListener, IItemListBottomSheetDialogFragmentCallback {

    /**
     * Built in onInitViews, so it may only be touched after that point.
     */
    private lateinit var adapter: FilterAdapter
    /**
     * Row order in the list follows this list's order, which also decides which FilterDataHolder
     * row counts as first for the shared view model observers.
     */
    private lateinit var filterItems: ArrayList<FilterItem>
    /**
     * Preset choices read from the arguments: they fill the initial row texts and seed
     * selectedFilters.
     */
    private lateinit var preSetFilter: HashMap<FilterItem, ItemListDataHolder>
    /**
     * Null until registerCallback is called, in which case Apply and Remove just dismiss without
     * reporting anything.
     */
    private var callback: IFilterDialogFragmentCallback? = null
    /**
     * Keyed by filter item, so picking a row again replaces its earlier choice instead of adding a
     * second entry.
     */
    val selectedFilters = hashMapOf<FilterItem, ItemListDataHolder>()
    private val sharedViewModel: SharedViewModel by activityViewModels()
    /**
     * Set by the filter observer in onResume to the title of the first entry of the posted map,
     * then copied into the row subtitle.
     */
    var skillName: String = ""
    /**
     * Guards onResume so its observers are registered once, not again on every resume.
     */
    private var resumeObserversAdded = false

    companion object {
        fun newInstance(
            filterItems: ArrayList<FilterItem>,
            preSetFilter: Map<FilterItem, ItemListDataHolder> = linkedMapOf()
        ): FilterDialogFragment {
            // The preset map is copied into a HashMap so it can go into the Bundle as a
            // Serializable; it is only looked up by key later, so any ordering of the given map is
            // not needed.
            return FilterDialogFragment().apply {
                arguments = bundleOf(
                    "filterItems" to filterItems,
                    "preSetFilter" to HashMap<FilterItem, ItemListDataHolder>().apply {
                        putAll(preSetFilter)
                    }
                )
            }
        }
    }

    override fun onInitViews(rootView: View) {

        initWindow()

        filterItems = arguments?.getSerializable("filterItems") as ArrayList<FilterItem>

        preSetFilter =
            arguments?.getSerializable("preSetFilter") as HashMap<FilterItem, ItemListDataHolder>

        // Clearing the shared value lets the filter observer added in onResume see null and skip
        // until a new map is posted, instead of replaying a result left from an earlier dialog.
        sharedViewModel.filterMutableLiveData.value = null

        // Seeding with the presets means Apply reports them even when the user changes nothing.
        selectedFilters.putAll(preSetFilter)

        adapter = PrimeAdapter.with(rootView.findViewById(R.id.recyclerView))
            .setLayoutManager(LinearLayoutManager(activity))
            .setItemClickListener(this)
            .setHasFixedSize(true)
            .set()
            .build(FilterAdapter::class.java)

        val dataHolders = arrayListOf<PrimeDataHolder>()
        for (filterItem in filterItems) {
            when (filterItem) {
                FilterItem.DISTANCE -> {
                    // A preset distance title must be two integers joined by a comma; each is
                    // divided by 1000 with integer division, so "2000,7000" gives 2 and 7, and
                    // "2500,7000" gives 2. Without a preset the range is 0 to 5.
                    val (startValue, endValue) = if (preSetFilter.containsKey(filterItem)) {
                        val distance = preSetFilter[filterItem]!!.title.split(",")
                        val kStart = distance[0].toInt() / 1000
                        val kEnd = distance[1].toInt() / 1000

                        Pair(
                            kStart.plus(0),
                            kEnd.plus(0)
                        )
                    } else {
                        Pair(0, 5)
                    }
                    // Labels are "0" for zero and otherwise the number plus "k", so the default
                    // range is shown as "0" and "5k".
                    dataHolders.add(
                        FilterDistanceDataHolder(
                            filterItem,
                            startValue,
                            endValue,
                            if (startValue == 0) "0" else "${startValue}k",
                            if (endValue == 0) "0" else "${endValue}k"
                        )
                    )
                }
                else -> dataHolders.add(
                    FilterDataHolder(
                        filterItem, if (preSetFilter.containsKey(filterItem)) {
                            preSetFilter[filterItem]!!.title
                        } else {
                            rootView.context.getString(R.string.please_choose)
                        }
                    )
                )
            }

        }

        // Rows must be in the adapter before the skill name observer below runs, because it
        // searches the adapter's items.
        adapter.replaceDataList(dataHolders)

        // Only the first FilterDataHolder row gets the skill name, while it is the selected or
        // applied category, and that row is refreshed even when the name is not written.
        sharedViewModel.skillName.observe(this) { skillName ->
            for (i in 0 until adapter.itemCount) {
                (adapter.getItem(i) as? FilterDataHolder)?.let {
                    if (skillName != null && skillName == selectedFilters[FilterItem.CATEGORY]?.title) it.subtitle = skillName
                    adapter.notifyItemChanged(it.listPosition)
                    return@observe
                }
            }
        }

        rootView.findViewById<MaterialButton>(R.id.applyButton).setOnClickListener {
            // Only presets and picker choices fill the map here, because the distance entry is
            // added later in applyAndDismiss, so a dialog with nothing preset or picked shows the
            // toast even if it has a distance row.
            if (selectedFilters.isNotEmpty()) {
                applyAndDismiss()
            } else if (selectedFilters.isEmpty()) {
                showToast("موردی را انتخاب یا لغو کنید")
            }
        }

        // Selections are not passed on; the callback only learns that filtering was removed.
        rootView.findViewById<MaterialButton>(R.id.removeButton).setOnClickListener {
            callback?.onFilterRemoved()
            dismiss()
        }

    }

    /**
     * The distance entry is written first so the callback receives it, and the callback gets this
     * fragment's own map rather than a copy.
     */
    private fun applyAndDismiss() {
        applyDistanceFilter()
        callback?.onFilterConfirmed(selectedFilters)
        dismiss()
    }

    private fun initWindow() {
        val size = getScreenSize(getActivityContext())
        // Width takes x in portrait and y otherwise, and the height limit takes the other axis;
        // with a size of 1080 by 1920 in portrait this gives width 864 and max height 1440.
        val width = ((if (isDisplayPortrait(getActivityContext())) size.x else size.y) * 0.8).toInt()
        val maxHeight =
            ((if (isDisplayPortrait(getActivityContext())) size.y else size.x) * 0.75).toInt()

        getRootView().apply {
            findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = width
            findViewById<MaxHeightRecyclerView>(R.id.recyclerView).maxHeight = maxHeight
        }
    }

    /**
     * Returns this so it can be chained between newInstance and show.
     */
    fun registerCallback(callback: IFilterDialogFragmentCallback): FilterDialogFragment {
        this.callback = callback
        return this
    }

    /**
     * Reverses the label format from onInitViews: "5k" becomes "5000" and "0" stays "0". A start
     * of "0k" becomes "0" and an end of "0k" becomes "1", so a range shown as "0" to "5k" is
     * stored as title "0,5000" with an empty id.
     */
    private fun applyDistanceFilter() {
        if (filterItems.contains(FilterItem.DISTANCE)) {
            for (i in 0 until adapter.itemCount) {
                (adapter.getItem(i) as? FilterDistanceDataHolder)?.let {
                    var start = it.startValue.replace("k", "000")
                    if (start == "0000") start = "0"
                    var end = it.endValue.replace("k", "000")
                    if (end == "0000") end = "1"
                    selectedFilters[it.filterItem] = ItemListDataHolder("", "$start,$end")
                }
            }
        }
    }

    /**
     * Only the first FilterDataHolder row whose filter item matches is updated. If no row matches,
     * the choice is not stored in selectedFilters either.
     */
    override fun onBottomSheetItemClicked(
        filterItem: FilterItem,
        dataHolder: ItemListDataHolder,
        hostView: View?
    ) {
        for (i in 0 until adapter.itemCount) {
            (adapter.getItem(i) as? FilterDataHolder)?.let {
                if (it.filterItem == filterItem) {
                    it.subtitle = dataHolder.title
                    selectedFilters[filterItem] = dataHolder
                    adapter.notifyItemChanged(it.listPosition)
                    return@onBottomSheetItemClicked
                }
            }
        }
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        (primeDataHolder as? FilterDataHolder)?.let {

            when (it.filterItem) {
                FilterItem.CATEGORY -> {

                    // The build flag picks between the two category pickers. Only the first
                    // registers this fragment as its callback; the second has no callback here,
                    // and its choice reaches the rows through the shared view model observers.
                    when (BuildConfig.FILTER_CATEGORY) {

                        true -> {
                            FilterCategoryDialogFragment
                                .newInstance()
                                .registerCallback(this)
                                .show(fragmentManager)
                        }

                        false -> {
                            FilterSkillSelectionDialogFragment
                                .newInstance()
                                .show(fragmentManager)
                        }

                    }
                }

                FilterItem.PROVINCE -> {
                    ProvinceListBottomSheetDialogFragment.newInstance()
                        .registerCallback(this)
                        .show(fragmentManager)
                }

                // The selected province's id, or null when none is chosen, is passed so the city
                // list can depend on the province picked in this same dialog.
                FilterItem.CITY -> {
                    CityListBottomSheetDialogFragment.newInstance(
                        if (selectedFilters.containsKey(FilterItem.PROVINCE))
                            selectedFilters[FilterItem.PROVINCE]?.id
                        else
                            null
                    )
                        .registerCallback(this)
                        .show(fragmentManager)
                }

                FilterItem.GENDER -> {
                    GenderListBottomSheetDialogFragment.newInstance()
                        .registerCallback(this)
                        .show(fragmentManager)
                }

                FilterItem.COLLECTION_CATEGORY -> {
                    CollectionCategoryListBottomSheetDialogFragment.newInstance()
                        .registerCallback(this)
                        .show(fragmentManager)
                }

                else -> {

                }
            }
        }
    }

    /**
     * Long clicks are deliberately ignored; only single clicks open pickers.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {}

    override fun onResume() {
        super.onResume()
        if (resumeObserversAdded) return
        resumeObserversAdded = true
        // Every skill name other than the fixed string compared below, null included, drops and
        // re-adds the filter observer, so only one filter observer is active at a time.
        sharedViewModel.skillName.observe(this) { skillName ->
            if (skillName != "انتخاب کنید...") {
                sharedViewModel.filterMutableLiveData.removeObservers(this)
                sharedViewModel.filterMutableLiveData.observe(this) filterObserver@{ mapPairs ->
                    mapPairs?.let {
                        // Takes the first entry of the posted map in its iteration order; an empty
                        // map leaves skillName unchanged but still updates the row.
                        it.entries.firstOrNull()?.value?.let { value -> this.skillName = value.title }
                        for (i in 0 until adapter.itemCount) {
                            (adapter.getItem(i) as? FilterDataHolder)?.let { filterDataHolder ->
                                filterDataHolder.apply { subtitle = this@FilterDialogFragment.skillName }
                                // The merge happens inside the row loop, so the posted map reaches
                                // selectedFilters only when the adapter has at least one
                                // FilterDataHolder, and only the first such row gets the subtitle.
                                selectedFilters.putAll(mapPairs)
                                adapter.notifyItemChanged(filterDataHolder.listPosition)
                                return@filterObserver
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dismisses after the base handling so a back press closes the dialog without calling the
     * callback.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        dismiss()
    }

}
