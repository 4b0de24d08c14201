package ir.nordetor.application.view.collectionDialog.management

import androidx.lifecycle.LiveData
import ir.nordetor.application.logic.repository.loadResource
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.collectionDialog.ManagementDC
import ir.nordetor.application.model.remote.utils.Resource
import kotlinx.coroutines.CoroutineScope

/**
 * One group of the server's data values ("modiriat": management types, "majmooehType":
 * collection types) for the new-collection form.
 */
class ManagementRepository {

    fun load(scope: CoroutineScope, groupData: String): LiveData<Resource<List<ManagementDC.Data>>> =
        loadResource(scope, { WebServiceManager.getManagementData(groupData) }) { it?.data }
}
