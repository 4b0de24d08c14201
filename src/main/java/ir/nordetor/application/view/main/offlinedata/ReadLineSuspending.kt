/*
 * Reads one line on the IO dispatcher so the caller's thread does not block, and returns null at
 * end of stream.
 */
package ir.nordetor.application.view.main.offlinedata

import java.io.BufferedReader

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BufferedReader.readLineSuspending(): String? {
    return withContext(Dispatchers.IO) {
        readLine()
    }
}
