package ir.nordetor.application.view.profile

import com.gauravbhola.ripplepulsebackground.RipplePulseLayout
import ir.nordetor.application.R

/**
 * Looks the layout up on each run, so it must run while the fragment's view exists; requireView
 * throws otherwise.
 */
class UsernameStopRunnable(private val fragment: UserProfileFragment) : Runnable {
    override fun run() {
        fragment.requireView()
            .findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_username)
            .stopRippleAnimation()
    }
}
