/*
 * Copies the phone number text view's content to the clipboard on click and starts the phone
 * ripple animation. A runnable posted to the main looper stops that animation 500 ms later.
 */
package ir.nordetor.application.view.profile

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout
import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.copyTextToClipBoard

class PhoneCopyClickListener(
    private val fragment: UserProfileFragment,
) : View.OnClickListener {
    override fun onClick(view: View) {
        copyTextToClipBoard(fragment.requireView()
            .findViewById<AppCompatTextView>(R.id.phoneNumberTextView), fragment.requireContext())
        fragment.requireView()
            .findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_phone)
            .startRippleAnimation()
        Handler(Looper.getMainLooper())
            .postDelayed(
                {
                    // Uses the nullable view rather than requireView because the fragment's view
                    // may be gone when the 500 ms delay ends; then nothing is stopped and nothing
                    // throws.
                    fragment.view
                        ?.findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_phone)
                        ?.stopRippleAnimation()
                },
                500,
            )
    }
}
