/*
 * Lets a row report that a person's postponed delete has run to its end.
 */
package ir.nordetor.application.view.home.selectedpeople.callback

import ir.nordetor.application.model.remote.home.dataholder.SelectedPersonDataHolder

interface ISelectedPersonViewHolderCallback {
    fun onDeleteFinished(dataHolder: SelectedPersonDataHolder)
}
