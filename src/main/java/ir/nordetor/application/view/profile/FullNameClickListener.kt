/*
 * Copies the profile's full name to the clipboard when clicked and pulses a ripple around it for
 * half a second as feedback.
 */
package ir.nordetor.application.view.profile

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.gauravbhola.ripplepulsebackground.RipplePulseLayout

import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.copyTextToClipBoard

internal class FullNameClickListener(private val fragment: PersonProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        val textView = fragment.requireView().findViewById<AppCompatTextView>(R.id.fullNameTextView)
        copyTextToClipBoard(textView, fragment.requireContext())
        fragment.requireView().findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_username).startRippleAnimation()

        // Show the ripple briefly as feedback for the copy
        Handler(Looper.getMainLooper()).postDelayed({
            // Uses the nullable view because the fragment may lose its view within the 500 ms
            // delay, and requireView would throw then.
            fragment.view?.findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_username)?.stopRippleAnimation()
        }, 500)
    }
}
