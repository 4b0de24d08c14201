/*
 * Marker event with no data; post sends it on the default EventBus.
 */
package ir.nordetor.application.logic.event

import org.greenrobot.eventbus.EventBus

class FavoritePeopleUpdateEvent {
    fun post() = EventBus.getDefault().post(this)
}
