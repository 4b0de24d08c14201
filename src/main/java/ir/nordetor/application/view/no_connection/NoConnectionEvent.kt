package ir.nordetor.application.view.no_connection

/**
 * Posted on the default EventBus by NetworkChangeReceiver for every connectivity broadcast.
 */
data class NoConnectionEvent(
    //true: connected
    //false: not connected
    val isConnected: Boolean
)
