/*
 * Checks SwipeMenuHandler on a RecyclerView of three plain rows. Each row is a frame that stacks a
 * right menu holding one option view, an empty left menu and a full-width foreground. A left drag
 * on row 1 must slide the foreground by the menu's width and show the right menu. A tap on the
 * option must then report the option id with the row position and close the row.
 */
package ir.nordetor.application.view.component

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.view.register.RegisterActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SwipeMenuHandlerTest {
    /**
     * These ids go on views made in code, so any distinct ints work. They only have to match the
     * ids given to the handler.
     */
    private val foregroundId = 11
    private val rightMenuId = 12
    private val leftMenuId = 13
    private val deleteId = 14

    /**
     * Children are added back to front: the right menu (gravity END, 100 wide, holding the delete
     * option), then the left menu, then the foreground on top. Every child is 100 high.
     */
    private fun row(parent: ViewGroup) = FrameLayout(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
        addView(FrameLayout(context).apply {
            id = rightMenuId
            addView(View(context).apply { id = deleteId }, FrameLayout.LayoutParams(100, 100))
        }, FrameLayout.LayoutParams(100, 100, android.view.Gravity.END))
        addView(FrameLayout(context).apply { id = leftMenuId }, FrameLayout.LayoutParams(100, 100))
        addView(View(context).apply { id = foregroundId }, FrameLayout.LayoutParams(-1, 100))
    }

    /**
     * Sends one single-pointer event with metaState 0 through dispatchTouchEvent, so item touch
     * listeners receive it as a finger would produce it. y defaults to 50, which is inside row 0.
     */
    private fun RecyclerView.touch(action: Int, x: Float, y: Float = 50f) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }

    @Test
    fun swipe_left_reveals_the_right_menu_and_a_tap_clicks_its_option() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(row(parent)) {}
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
            override fun getItemCount() = 3
        }
        activity.setContentView(recyclerView)
        // Idling lays out the list, so rows exist and the width is known.
        ShadowLooper.idleMainLooper()
        val clicks = mutableListOf<Pair<Int, Int>>()
        recyclerView.addOnItemTouchListener(
            SwipeMenuHandler(activity, recyclerView).setSwipeOptionViews(deleteId)
                .setSwipeable(foregroundId, rightMenuId, leftMenuId) { id, position -> clicks.add(id to position); false }
        )
        val width = recyclerView.width.toFloat()
        val foreground = recyclerView.getChildAt(1).findViewById<View>(foregroundId)

        // y=150 falls in row 1, because each row spans 100 px. The drag moves from 10 to 90 px
        // left of the right edge, 80 px in all, which is less than the 100-px menu, yet the row
        // must settle fully open at -100.
        recyclerView.touch(MotionEvent.ACTION_DOWN, width - 10, 150f)
        recyclerView.touch(MotionEvent.ACTION_MOVE, width - 60, 150f)
        recyclerView.touch(MotionEvent.ACTION_MOVE, width - 90, 150f)
        recyclerView.touch(MotionEvent.ACTION_UP, width - 90, 150f)
        assertEquals(-100f, foreground.translationX)
        assertEquals(View.VISIBLE, recyclerView.getChildAt(1).findViewById<View>(rightMenuId).visibility)

        // The tap at width-50 lies inside the right menu's 100-px strip, over the delete option.
        // The listener must get (deleteId, 1), and the foreground must return to 0.
        recyclerView.touch(MotionEvent.ACTION_DOWN, width - 50, 150f)
        recyclerView.touch(MotionEvent.ACTION_UP, width - 50, 150f)
        assertEquals(listOf(deleteId to 1), clicks)
        assertEquals(0f, foreground.translationX)
    }
}
