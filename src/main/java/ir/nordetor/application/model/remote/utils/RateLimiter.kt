package ir.nordetor.application.model.remote.utils

import android.os.SystemClock
import java.util.concurrent.TimeUnit

/**
 * Says whether a key should be fetched again: yes the first time and once timeout has passed since
 * the last yes.
 */
class RateLimiter<in KEY>(timeout: Int, timeUnit: TimeUnit) {
    private val timestamps = HashMap<KEY, Long>()
    private val timeout = timeUnit.toMillis(timeout.toLong())

    @Synchronized
    fun shouldFetch(key: KEY): Boolean {
        val lastFetched = timestamps[key]
        val now = SystemClock.uptimeMillis()
        if (lastFetched == null || now - lastFetched > timeout) {
            timestamps[key] = now
            return true
        }
        return false
    }
}
