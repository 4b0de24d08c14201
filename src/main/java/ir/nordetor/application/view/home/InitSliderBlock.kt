/*
 * Fetches the home slides for this client, then on the main thread installs a SliderAdapter. With
 * two or more slides it also starts AutoScroll on the fragment's handler. AutoScroll moves ahead
 * one page and posts itself again every DELAY. Once it stops, it does not restart by itself.
 */
package ir.nordetor.application.view.home

import androidx.viewpager2.widget.ViewPager2

import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.BuildConfigUtils
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.home.slider.viewholder.SliderAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the home slides and shows them on the slider pager, which then turns to the next slide
 * every few seconds while the fragment's run flag is set.
 */
class InitSliderBlock(
    private val fragment: HomeFragment,
    private val pager: ViewPager2?
) : suspend CoroutineScope.() -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val resource = WebServiceManager.slides(BuildConfigUtils.getClientName(), "home", null)
        withContext(Dispatchers.Main) {
            when (resource.status) {
                Status.SUCCESS -> {
                    // A null response or result gives an empty adapter rather than an error.
                    val slides = resource.data?.result ?: listOf()
                    pager?.adapter = SliderAdapter(slides, fragment)
                    if (slides.size > 1) fragment.handler.postDelayed(AutoScroll(), DELAY)
                }
                Status.ERROR -> fragment.showToast(resource.message)
                else -> {
                }
            }
        }
    }

    private inner class AutoScroll : Runnable {
        override fun run() {
            val count = pager?.adapter?.itemCount ?: 0
            // The loop ends when the run flag clears, the view is gone or the adapter is empty.
            if (!fragment.run || fragment.view == null || count == 0) return
            // Wraps around: on slide 2 of 3, (2 + 1) % 3 = 0 returns to the first.
            pager?.currentItem = (pager!!.currentItem + 1) % count
            fragment.handler.postDelayed(this, DELAY)
        }
    }

    companion object {
        private const val DELAY = 4000L
    }
}
