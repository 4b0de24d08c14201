package ir.nordetor.application.view.home

import androidx.viewpager2.widget.ViewPager2

import ir.nordetor.application.R
import ir.nordetor.application.tools.dp2px

/**
 * Runs after the first layout pass: the slider takes the header's height left over by the fixed
 * search row and the 44 dp tab strip.
 */
class SliderHeightRunnable(private val fragment: HomeFragment) : Runnable {

    override fun run() {
        val root = fragment.view ?: return
        val header = root.findViewById<android.view.View>(R.id.appBarLayout)
        val staticLayout = root.findViewById<android.view.View>(R.id.staticLinearLayout)
        val slider = root.findViewById<ViewPager2>(R.id.viewPager_homefragment)
        val tabs = dp2px(fragment.requireContext(), 44f).toInt()
        val height = header.layoutParams.height - staticLayout.height - tabs
        if (height > 0) {
            slider.layoutParams.height = height
            slider.requestLayout()
        }
    }
}
