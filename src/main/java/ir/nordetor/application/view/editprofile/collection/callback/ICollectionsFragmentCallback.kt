/*
 * Hands the selected collection records, keyed by string, to whatever handles the add-collections
 * action.
 */
package ir.nordetor.application.view.editprofile.collection.callback

import ir.nordetor.application.model.remote.response.datavalues.CollectionsResponseModel

import java.util.HashMap

interface ICollectionsFragmentCallback {

    fun onAddCollectionsClicked(selectedMap: HashMap<String, CollectionsResponseModel.Record>)
}
