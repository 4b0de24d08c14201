/*
 * Receives call and message taps on one person row, along with that row's data holder.
 */
package ir.nordetor.application.view.people.callback

import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder

interface IPersonViewHolderCallback {
    fun onCallClicked(dataHolder: PersonDataHolder)
    fun onMessageClicked(dataHolder: PersonDataHolder)
}
