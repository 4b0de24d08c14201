/*
 * Receives taps on the call and message buttons of an around-me row, along with that row's data.
 */
package ir.nordetor.application.view.nearby.aroundme.callbcack

import ir.nordetor.application.model.remote.nearby.dataholder.AroundMeDataHolder

interface IAroundMeViewHolderCallback {
    fun onCallClicked(dataHolder: AroundMeDataHolder)
    fun onMessageClicked(dataHolder: AroundMeDataHolder)
}
