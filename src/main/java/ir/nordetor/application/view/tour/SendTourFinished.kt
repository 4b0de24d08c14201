/*
 * Callback that reports whether a tour has finished, as a flag.
 */
package ir.nordetor.application.view.tour

interface SendTourFinished {
    fun onFinished(isFinished: Boolean)
}
