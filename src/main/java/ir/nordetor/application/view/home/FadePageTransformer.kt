package ir.nordetor.application.view.home

import android.view.View

import androidx.viewpager2.widget.ViewPager2

/**
 * Position is 0 for the centered page, -1 one page to the left and 1 one page to the right.
 */
class FadePageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(view: View, position: Float) {
        view.apply {
            when {
                position < -1 -> alpha = 0f // < -1 is off screen to the left
                position <= 0 -> { // transition from left to current screen
                    alpha = 1 + position
                    translationX = height * position
                    translationY = height * position
                }
                position <= 1 -> { // transition from right to current screen
                    // At position 0.5 the page fades to alpha 0.5 and shifts by half its height on
                    // both axes. At 1 it is fully transparent.
                    alpha = 1 - position
                    translationX = height * position
                    translationY = height * position
                }
                else -> alpha = 0f // > 1 is off screen to the right
            }
        }
    }
}
