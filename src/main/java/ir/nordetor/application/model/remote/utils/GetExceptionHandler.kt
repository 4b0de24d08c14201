/*
 * Function form of exceptionHandler that returns the same logging handler on every call.
 */
package ir.nordetor.application.model.remote.utils

import kotlinx.coroutines.CoroutineExceptionHandler

fun getExceptionHandler(): CoroutineExceptionHandler = exceptionHandler
