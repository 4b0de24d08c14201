/*
 * Loads one level of collection categories for the new-collection form. The web call runs inside
 * loadResource in the given scope, which returns LiveData. The response's record list is taken as
 * the data.
 */
package ir.nordetor.application.view.collectionDialog.collectionList

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.repository.loadResource
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.collectionDialog.CollectionListDC
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

/**
 * The collection categories of one level (type "main": the top level) for the new-collection form.
 */
class CollectionListRepository {

    /**
     * page and level1Id may be null; they are passed to the web call unchanged.
     */
    fun load(
        scope: CoroutineScope,
        type: String,
        clientName: String,
        page: Int?,
        level1Id: Int?
    ): LiveData<Resource<List<CollectionListDC.Data.Record>>> =
        loadResource(scope, { WebServiceManager.getCollectionListData(type, clientName, page, level1Id) }) {
            // A null response, or one with no data or records, gives null data.
            it?.data?.records
        }
}
