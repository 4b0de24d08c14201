/*
 * Empty marker event, posted as itself on the default EventBus.
 */
package ir.nordetor.application.logic.event

import org.greenrobot.eventbus.EventBus

class GroupUpdateEvent {
    fun post() = EventBus.getDefault().post(this)
}
