package ir.nordetor.application.view.component

import android.os.Handler
import android.os.Looper

/**
 * Debounce: refresh runs its block on the main thread once delayMs pass without another refresh.
 */
class TimerWatchDog(private val delayMs: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    fun refresh(block: () -> Unit) {
        pending?.let { handler.removeCallbacks(it) }
        pending = Runnable { block() }.also { handler.postDelayed(it, delayMs) }
    }
}
