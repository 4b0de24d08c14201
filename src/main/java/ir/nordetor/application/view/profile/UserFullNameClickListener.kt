/*
 * Handles a click on the profile's full name by copying that text to the clipboard, starting the
 * ripple pulse around the username and scheduling UsernameStopRunnable to run later.
 */
package ir.nordetor.application.view.profile

import android.os.Handler
import android.os.Looper
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.gauravbhola.ripplepulsebackground.RipplePulseLayout

import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.copyTextToClipBoard

internal class UserFullNameClickListener(val fragment: UserProfileFragment) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // The click must arrive while the fragment still has a view, since view!! throws
        // otherwise.
        copyTextToClipBoard(fragment.view!!
            .findViewById<AppCompatTextView>(R.id.fullNameTextView), fragment.requireContext())

        // The ripple is started here, and the runnable posted below takes a reference to the same
        // fragment.
        fragment.view!!
            .findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_username)
            .startRippleAnimation()

        // Runs UsernameStopRunnable on the main thread 500 ms after the ripple has
        // started.
        Handler(Looper.getMainLooper())
            .postDelayed(UsernameStopRunnable(fragment), 500)
    }
}
