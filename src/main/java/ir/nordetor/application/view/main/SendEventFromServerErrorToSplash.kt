package ir.nordetor.application.view.main

/**
 * Event the server error dialog posts on EventBus when retry is pressed.
 */
data class SendEventFromServerErrorToSplash(val event: Boolean)
