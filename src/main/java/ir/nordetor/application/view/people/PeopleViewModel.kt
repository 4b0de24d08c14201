/*
 * Turns a search text and a filter map into a list of people from PersonRepository, and loads
 * again whenever that query changes. queryLiveData holds the current (text, filters) pair. Each
 * new pair is switch-mapped to a fresh repo.load result, and each loaded list is then wrapped into
 * PersonDataHolder items with their position state on a background dispatcher. search, filter and
 * retry each post a pair built from the current one, while loadMore asks the repository for the
 * next page.
 */
package ir.nordetor.application.view.people

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.liveData
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.logic.repository.PersonRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.model.remote.utils.AbsentLiveData
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.view.base.positionState
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

import kotlinx.coroutines.Dispatchers

class PeopleViewModel(context: Context, defaultQuery: HashMap<String, String>? = null) :
    ViewModel() {


    /**
     * The repository is built from the shared PreferenceManager instance.
     */
    internal val repo = PersonRepository(PreferenceManager.getInstance(context))
    private val queryLiveData =
        MutableLiveData<Pair<String, Map<FilterItem, ItemListDataHolder>>>()
    private val people: LiveData<Resource<List<PersonDataHolder>>>

    fun getPeople(): LiveData<Resource<List<PersonDataHolder>>> {
        return people
    }

    /**
     * This block runs after the property initializers above it, so queryLiveData already exists
     * when it is written here.
     */
    init {

        if (defaultQuery == null) {
            // This value is set synchronously, but setQueryParams posts its pair. With a
            // defaultQuery, the value stays null until the main thread runs that post, and until
            // then search and filter do nothing.
            queryLiveData.value = Pair("", mutableMapOf())
        } else {
            setQueryParams(defaultQuery)
        }

        people = queryLiveData.switchMap { pair ->
            if (pair == null) {
                AbsentLiveData.create()
            } else {
                // Each new pair starts a new load in viewModelScope, and switchMap stops
                // forwarding the previous one.
                repo.load(
                    scope = viewModelScope,
                    searchText = pair.first,
                    filter = pair.second
                ).switchMap { initialData ->
                    liveData(viewModelScope.coroutineContext + Dispatchers.Default) {
                        emit(
                            Resource(
                                status = initialData.status,
                                data = initialData.data?.mapIndexed { index, person ->
                                    PersonDataHolder(
                                        person,
                                        positionState = positionState(
                                            initialData.data.size,
                                            index
                                        )
                                    )
                                },
                                message = initialData.message
                            )
                        )
                    }
                }
            }
        }
    }


    /**
     * Builds and posts a query pair from string keys, and a missing key leaves that filter out.
     * For example, {"search_text":"ali","city_id":"5"} gives ("ali", {CITY →
     * ItemListDataHolder("5", fixed label)}). The pair is also returned to the caller.
     */
    fun setQueryParams(paramsMap: HashMap<String, String>): Pair<String, Map<FilterItem, ItemListDataHolder>> {
        val searchText = paramsMap["search_text"] ?: ""
        val filterMap = HashMap<FilterItem, ItemListDataHolder>()
        paramsMap["skill_id"]?.let {
            filterMap[FilterItem.CATEGORY] =
                ItemListDataHolder(
                    it,
                    paramsMap["skill_name"] ?: "انتخاب کنید..."
                )
        }

        paramsMap["province_id"]?.let {
            filterMap[FilterItem.PROVINCE] =
                ItemListDataHolder(
                    it,
                    "پیش‌فرض"
                )
        }

        paramsMap["city_id"]?.let {
            filterMap[FilterItem.CITY] =
                ItemListDataHolder(
                    it,
                    "پیش‌فرض"
                )
        }

        paramsMap["sex_id"]?.let {
            filterMap[FilterItem.GENDER] = ItemListDataHolder(
                it,
                "پیش‌فرض"
            )
        }

        val pair = Pair(searchText, filterMap)
        queryLiveData.postValue(pair)
        return pair
    }

    fun search(query: String) {
        // Keeps the current filters and replaces only the text; this does nothing while no pair
        // has been set yet.
        val filterMap = queryLiveData.value
        filterMap?.let {
            queryLiveData.postValue(Pair(query, it.second))
        }
    }

    fun filter(filter: Map<FilterItem, ItemListDataHolder>) {
        // Keeps the current search text and replaces only the filters.
        val textQuery = queryLiveData.value
        textQuery?.let {
            queryLiveData.postValue(Pair(it.first, filter))
        }
    }

    fun loadMore() {
        repo.loadMore(viewModelScope)
    }

    fun retry() {
        // Posting the same pair again still notifies observers, because LiveData does not compare
        // values, so switchMap starts a fresh load.
        val listing = queryLiveData.value
        if (listing != null) {
            queryLiveData.postValue(listing)
        }
    }

    /**
     * create ignores modelClass and always builds PeopleViewModel with the stored defaultQuery.
     */
    class Factory(
        private val context: Context,
        private val defaultQuery: HashMap<String, String>? = null
    ) : ViewModelProvider.NewInstanceFactory() {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return PeopleViewModel(context, defaultQuery) as T
        }
    }

}
