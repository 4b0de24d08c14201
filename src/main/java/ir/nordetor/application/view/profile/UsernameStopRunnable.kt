package ir.nordetor.application.view.profile

import com.gauravbhola.ripplepulsebackground.RipplePulseLayout
import ir.nordetor.application.R

/**
 * Looks the layout up on each run, and does nothing once the fragment's view no longer exists.
 */
class UsernameStopRunnable(private val fragment: UserProfileFragment) : Runnable {
    override fun run() {
        fragment.view
            ?.findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_username)
            ?.stopRippleAnimation()
    }
}
