/*
 * Counts down once for dueTime milliseconds on an Android CountDownTimer, reporting each tick to
 * an optional listener and, at the end, running dueTask and marking the operation finished. start
 * launches or relaunches the countdown under a caller-chosen action code, and cancel stops it.
 * State goes NOT_STARTED, then WAITING, then FINISHED, and returns to NOT_STARTED on cancel. The
 * listener can be set at any time, and later events go to whichever one is set then.
 */
package ir.nordetor.application.view.base

import android.os.CountDownTimer

class PostponeOperation(
    val dueTime: Long,
    private val tickInterval: Long = 1000,
    private val dueTask: (() -> Unit)? = null
) {

    /**
     * Set by each start call and returned by actionCode(); it stays 0 until start is first called.
     */
    private var actionCode: Int = 0

    private var state = State.NOT_STARTED

    private var operationListener: PostponeOperationListener? = null

    private var countDownTimer: CountDownTimer? = null

    fun start(actionCode: Int = 0) {

        // Stopping the running timer first makes a second start restart the full countdown, so two
        // timers never both reach onFinish.
        this.countDownTimer?.cancel()

        this.actionCode = actionCode

        this.state = State.WAITING

        this.operationListener?.onStart()

        this.countDownTimer = object : CountDownTimer(dueTime, tickInterval) {
            override fun onFinish() {
                // dueTask runs outside the try and before the state change, so an exception from
                // it skips FINISHED and onFinish; only listener exceptions are caught and printed.
                dueTask?.invoke()
                state = State.FINISHED
                try {
                    operationListener?.onFinish()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onTick(millisUntilFinished: Long) {
                operationListener?.onTick(millisUntilFinished)
            }
        }

        this.countDownTimer?.start()
    }

    /**
     * Works with nothing running too: the state still resets to NOT_STARTED and onCancel still
     * fires.
     */
    fun cancel() {
        countDownTimer?.cancel()
        state = State.NOT_STARTED
        operationListener?.onCancel()
    }

    fun setListener(listener: PostponeOperationListener) {
        this.operationListener = listener
    }

    fun actionCode(): Int {
        return actionCode
    }

    fun state(): State {
        return state
    }

    interface PostponeOperationListener {
        fun onStart()
        fun onTick(millisUntilFinished: Long)
        fun onFinish()
        fun onCancel()
    }

    /**
     * Hands the events on to [listener], a list row, only while [isBound] says the row still shows
     * the operation's item; a finish after the row has moved on goes to [onFinishUnbound].
     */
    class BoundListener(
        private val listener: PostponeOperationListener,
        private val isBound: () -> Boolean,
        private val onFinishUnbound: () -> Unit
    ) : PostponeOperationListener {
        override fun onStart() { if (isBound()) listener.onStart() }
        override fun onTick(millisUntilFinished: Long) { if (isBound()) listener.onTick(millisUntilFinished) }
        override fun onFinish() { if (isBound()) listener.onFinish() else onFinishUnbound() }
        override fun onCancel() { if (isBound()) listener.onCancel() }
    }

    enum class State {
        NOT_STARTED,
        WAITING,
        FINISHED
    }

}
