/*
 * Receives an introduced-person row's events: its postponed delete finishing and taps on its
 * action icon.
 */
package ir.nordetor.application.view.profile.introdcedpeople.callback

import ir.nordetor.application.model.remote.profile.introdcedpeople.dataholder.IntroducedPersonDataHolder

interface IIntroducedPersonViewHolderCallback {
    fun onDeleteFinished(dataHolder: IntroducedPersonDataHolder)

    fun onActionButtonClicked(dataHolder: IntroducedPersonDataHolder)
}
