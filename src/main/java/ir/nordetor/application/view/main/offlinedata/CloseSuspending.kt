/*
 * Closes a reader on the IO dispatcher, keeping a blocking close off the caller's thread.
 */
package ir.nordetor.application.view.main.offlinedata

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.BufferedReader

suspend fun BufferedReader.closeSuspending() = withContext(Dispatchers.IO) {
    close()
}
