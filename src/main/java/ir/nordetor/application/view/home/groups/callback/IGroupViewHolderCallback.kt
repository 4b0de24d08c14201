/*
 * Declares one hook that receives a GroupDataHolder once a delete has finished.
 */
package ir.nordetor.application.view.home.groups.callback

import ir.nordetor.application.model.remote.home.dataholder.GroupDataHolder

interface IGroupViewHolderCallback {
    fun onDeleteFinished(dataHolder: GroupDataHolder)
}
