/*
 * Receives call button taps from a person-on-map card, along with that card's data.
 */
package ir.nordetor.application.view.nearby.persononmap

import ir.nordetor.application.model.remote.nearby.dataholder.PersonOnMapDataHolder

interface IPersonOnMapCallback {
    fun onCallClicked(dataHolder: PersonOnMapDataHolder)
}
