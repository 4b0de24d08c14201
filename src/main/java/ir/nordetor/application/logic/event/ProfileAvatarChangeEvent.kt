/*
 * Data-free event; post delivers this instance through the default EventBus.
 */
package ir.nordetor.application.logic.event

import org.greenrobot.eventbus.EventBus

class ProfileAvatarChangeEvent {
    fun post() = EventBus.getDefault().post(this)
}
