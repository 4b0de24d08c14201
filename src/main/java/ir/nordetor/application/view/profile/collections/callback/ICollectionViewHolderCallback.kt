/*
 * Receives a collection row's outcomes: its postponed action finishing, the not-now and never-be
 * choices, and cancellation of a pending action.
 */
package ir.nordetor.application.view.profile.collections.callback

import ir.nordetor.application.model.remote.profile.collections.dataholder.CollectionDataHolder

interface ICollectionViewHolderCallback {

    fun onActionFinished(dataHolder: CollectionDataHolder)

    fun onCollectionNotNowClicked(dataHolder: CollectionDataHolder)

    fun onCollectionNeverBeClicked(dataHolder: CollectionDataHolder)

    fun onCancelAction(dataHolder: CollectionDataHolder)
}
