package ir.nordetor.application.view.home

import android.view.View

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

/**
 * Shows the next guide of the tour when this one is dismissed.
 */
class SecondTourGuideListener(private val next: GuideView) : GuideListener {

    override fun onDismiss(view: View) {
        next.show()
    }
}
