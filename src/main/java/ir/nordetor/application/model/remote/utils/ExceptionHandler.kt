package ir.nordetor.application.model.remote.utils

import android.util.Log
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Logs an exception that escaped a coroutine instead of letting it end the app.
 */
val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
    Log.e("exceptionHandler", throwable.message, throwable)
}
