/*
 * Receives checkbox changes from collection rows, with the row's data holder and its new checked
 * state.
 */
package ir.nordetor.application.view.editprofile.collection.callback

import ir.nordetor.application.model.remote.editprofile_collection.CollectionDataHolder

interface ICollectionViewHolderCallback {

    fun onCheckChanged(dataHolder: CollectionDataHolder, isChecked: Boolean)
}
