/*
 * Runs a verification-code entry screen with a text field, one button and a circular indicator
 * that counts down sixty seconds. setPhoneNumber shows the number and starts the timer. Each tick
 * is posted through handler to advance the indicator, and onFinish switches the button into resend
 * mode. The shared isResendMode flag decides whether the button confirms the code or asks for a
 * new one, and whether typing may disable it. User actions go out through the ISignUpCallback
 * given to registerCallback. Most methods call requireView, so they work only while the fragment's
 * view exists.
 */
package ir.nordetor.application.view.login

import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.hideSoftKeyboard
import ir.nordetor.application.tools.extension.setEnable
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment

class CodeFragment : BaseFragment ( R.layout.fragment_signup_code ) {
    /**
     * Holds the running timer so cancelTimer and setPhoneNumber can stop it before another starts.
     */
    private var countDownTimer: CountDownTimer ? = null
    private var callback: ISignUpCallback ? = null
    /**
     * True only after the countdown finishes; while true the button requests a new code instead of
     * confirming.
     */
    private var isResendMode = false
    /**
     * Created without a looper argument, so posted tick updates run on the thread that built the
     * fragment.
     */
    internal val handler = Handler()
    override fun onInitViews(rootView: View, savedInstanceState: Bundle ? ) {
        // The window pans above the keyboard instead of resizing the layout.
        activity ?.window ?.setSoftInputMode ( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN )
        requireView()
            .findViewById < MaterialButton > (R.id.nextButtonCardView).setOnClickListener { _: View ? ->
                if (! isResendMode) {
                    if (requireView()
                            .findViewById < AppCompatEditText > (R.id.codeEditText).text ?.isBlank () == false
                    ) {
                        requireView().findViewById < AppCompatEditText > (R.id.codeEditText).hideSoftKeyboard ( activity )
                        // Exceptions from the callback are swallowed so the timer below is still
                        // cancelled.
                        try {
                            callback ?.onCodeConfirmClicked (
                                requireView()
                                    .findViewById < AppCompatEditText > (R.id.codeEditText)
                                    .text.toString ()
                            )
                        } catch (_: Exception) {}
                        // Besides stopping the timer, this leaves resend mode, clears the field
                        // and disables the button.
                        cancelTimer ()
                    } else {
                        this@CodeFragment.showToast ( this@CodeFragment.getString( R.string.verification_code_can_t_be_empty ) )
                    }
                } else {
                    // The countdown is not restarted here; only setPhoneNumber starts a new one.
                    setResendMode ( false )
                    callback ?.onResendCodeClicked ()
                }
            }
        requireView()
            .findViewById < AppCompatEditText > (R.id.codeEditText).addTextChangedListener (object : TextWatcher {
                override fun beforeTextChanged ( s: CharSequence?, start: Int, count: Int, after: Int ) { }
                override fun onTextChanged ( s: CharSequence?, start: Int, before: Int, count: Int ) { }
                // Every edit re-checks the button, and a four-character entry is submitted at
                // once.
                override fun afterTextChanged ( s: Editable? ) { setStatusButton ( s.toString () ) }
            })
        requireView()
            .findViewById < AppCompatImageView > (R.id.fixNumberImageView).setOnClickListener {
                // Clearing the field fires the text watcher with an empty string, which disables
                // the button outside resend mode.
                requireView().findViewById < AppCompatEditText > (R.id.codeEditText).setText ( "" )
                callback ?.onEditPhoneClicked ()
                cancelTimer ()
            }
        // The field starts empty, so the button starts disabled.
        setStatusButton ( "" )
    }

    private fun setStatusButton ( code: String ) {
        // Exactly four characters enable the button and submit without a press. For example,
        // typing the fourth digit of "1234" sends "1234", and setActivationCodeText with a
        // four-character code submits it the same way.
        if ( code.length == 4 ) {
            requireView ().findViewById < MaterialButton > (R.id.nextButtonCardView).setEnable ( true )
            callback ?.onCodeConfirmClicked ( requireView ().findViewById < AppCompatEditText > (R.id.codeEditText).text.toString () )
        } else if ( ! isResendMode ) {
            requireView ().findViewById < MaterialButton > (R.id.nextButtonCardView).setEnable ( false )
        }
    }

    fun cancelTimer () {
        countDownTimer ?.cancel ()
        setResendMode ( false )
    }

    fun setPhoneNumber ( phone: String ) {
        requireView().findViewById< AppCompatTextView> ( R.id.phoneTextView ).text = phone
        countDownTimer ?.cancel ()
        // 60 * 1000 gives a 60000 ms countdown.
        setTimer ( 60 * 1000.toLong () )
    }

    override fun onDestroyView () {
        cancelTimer ()
        super.onDestroyView()
    }

    private fun setTimer ( timeMillis: Long) {
        // Max progress is in seconds: 60000 / 1000 = 60.
        requireView().findViewById < CircularProgressIndicator > ( R.id.circularProgressIndicator ).setMaxProgress ( (timeMillis / 1000).toDouble() )
        requireView().findViewById < CircularProgressIndicator > ( R.id.circularProgressIndicator ).setProgressTextAdapter ( TIME_TEXT_ADAPTER )
        // A 1000 ms interval makes onTick fire about once per second.
        countDownTimer = countDownTimer ( timeMillis, 1000 ).start ()
    }

    private fun countDownTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object: CountDownTimer ( millisInFuture, countDownInterval ) {
            override fun onTick(millisUntilFinished: Long) {
                // Elapsed whole seconds. With 60000 total and 45300 remaining, this gives 14700 /
                // 1000 = 14, so the indicator fills as time passes.
                val progress = ( millisInFuture - millisUntilFinished ) / 1000
                handler.post {
                    // The posted block may run after the view is gone, when requireView throws;
                    // that exception is caught and printed.
                    try {
                        requireView().findViewById < CircularProgressIndicator > ( R.id.circularProgressIndicator ) ?.setCurrentProgress ( progress.toDouble() )
                    } catch (e: Exception) {
                        e.printStackTrace ()
                    }
                }
            }
            override fun onFinish() {
                handler.post {
                    try {
                        // Forces the indicator to its full value, e.g. 60, because the last tick
                        // may stop short of it.
                        requireView().findViewById < CircularProgressIndicator > ( R.id.circularProgressIndicator ) ?.setCurrentProgress ( (millisInFuture / 1000).toDouble() )
                        setResendMode ( true )
                    } catch ( e: Exception ) {
                        e.printStackTrace ()
                    }
                }
            }
        }
    }

    /**
     * Passing false restores the register label, disables the button and clears the code; the
     * clear also fires the text watcher with "".
     */
    internal fun setResendMode ( isResend: Boolean) {
        isResendMode = isResend
        if ( isResend ) {
            requireView().findViewById < MaterialButton > ( R.id.nextButtonCardView ) ?.text = getString( R.string.resend )
            requireView().findViewById < MaterialButton > ( R.id.nextButtonCardView ) ?.setEnable(true)
        } else {
            requireView().findViewById < MaterialButton > ( R.id.nextButtonCardView ) ?.text = getString( R.string.register )
            requireView().findViewById < MaterialButton > ( R.id.nextButtonCardView ) ?.setEnable(false)
            requireView().findViewById < AppCompatEditText > ( R.id.codeEditText ) ?.text?.clear ()
        }
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    fun registerCallback ( callback: ISignUpCallback ): CodeFragment {
        this.callback = callback
        return this
    }

    /**
     * Set activation code text view
     */
    fun setActivationCodeText ( activationCode: String ) {
        // Setting the text runs the text watcher, so a four-character code is submitted
        // immediately.
        requireView().findViewById<AppCompatEditText> ( R.id.codeEditText ).setText(activationCode)
    }

    companion object {
        /**
         * Formats a seconds value as mm:ss, adding a two-digit hour and ":" only when the hour is
         * at least 1. For example, 75.0 gives h 0, m 1, s 15, which becomes "01:15".
         */
        private val TIME_TEXT_ADAPTER = object : CircularProgressIndicator.ProgressTextAdapter {
            override fun formatText(d: Double): String {
                val h = (d / 3600).toInt ()
                val m = ((d % 3600) / 60).toInt ()
                val s = ((d % 3600) % 60).toInt ()
                return buildString {
                    if ( h > 0 ) {
                        // append(0) adds the character "0" to pad single digits.
                        if ( h < 10 ) append ( 0 )
                        append ( h )
                        append ( ":" )
                    }
                    if ( m < 10 ) append ( 0 )
                    append ( m )
                    append ( ":" )
                    if ( s < 10 ) append ( 0 )
                    append ( s )
                }
            }
        }
        /**
         * Starts with an empty arguments bundle.
         */
        fun newInstance () = CodeFragment ().apply { arguments = Bundle () }
    }

}
