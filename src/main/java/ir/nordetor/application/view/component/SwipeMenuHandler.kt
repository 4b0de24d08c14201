/*
 * Tracks one touch gesture across the RecyclerView's two touch callbacks. On ACTION_DOWN,
 * onInterceptTouchEvent records the start point and the touched row. If a row is open, it takes
 * the whole gesture, either to close that row or to remember which option was pressed. On
 * ACTION_MOVE, it takes the gesture once the finger moves mostly sideways past the touch slop.
 * onTouchEvent then moves the foreground, and on UP either settles the row open or closed or
 * delivers the option click. The ids must be set through setSwipeable and setSwipeOptionViews;
 * every lookup goes through findViewById on the row. At most one row is tracked as open at a time.
 */
package ir.nordetor.application.view.component

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Lets a row's foreground view be swiped sideways to uncover the option views lying under it:
 * swiping left uncovers the right menu, swiping right the left menu. A swipe past half the menu's
 * width leaves it open; a tap on an option of the open row reaches the listener, and a touch
 * anywhere else closes the row.
 */
class SwipeMenuHandler(activity: Activity, private val recyclerView: RecyclerView) :
    RecyclerView.OnItemTouchListener {

    /**
     * Gets the tapped option's id and the row's adapter position; returning true keeps the menu
     * open, false closes it.
     */
    fun interface OnSwipeOptionsClickListener {
        /**
         * position is an adapter position; it is never RecyclerView.NO_POSITION when the listener
         * is called.
         */
        fun onSwipeOptionClicked(viewId: Int, position: Int): Boolean
    }

    /**
     * Minimum sideways movement, in pixels, before a drag counts as a swipe.
     */
    private val touchSlop = ViewConfiguration.get(activity).scaledTouchSlop
    /**
     * Only these ids can be reported as option clicks; other views in the menus are never matched.
     */
    private var optionViewIds = intArrayOf()
    private var foregroundId = 0
    private var rightMenuId = 0
    private var leftMenuId = 0
    private var listener: OnSwipeOptionsClickListener? = null

    private var downX = 0f
    private var downY = 0f
    /**
     * The direct RecyclerView child under the finger on ACTION_DOWN. It is cleared when the
     * gesture ends, and it is what onTouchEvent acts on.
     */
    private var touchedRow: View? = null
    /**
     * The foreground's translationX when the finger went down; drag offsets are added to it.
     */
    private var startTranslation = 0f
    private var swiping = false
    /**
     * The row currently left open by settle, or null.
     */
    private var openRow: View? = null
    /**
     * The option id found under ACTION_DOWN on the open row, or 0 for none.
     */
    private var pressedOptionId = 0

    fun setSwipeOptionViews(vararg viewIds: Int): SwipeMenuHandler {
        optionViewIds = viewIds
        return this
    }

    fun setSwipeable(
        foregroundId: Int,
        rightMenuId: Int,
        leftMenuId: Int,
        listener: OnSwipeOptionsClickListener
    ): SwipeMenuHandler {
        this.foregroundId = foregroundId
        this.rightMenuId = rightMenuId
        this.leftMenuId = leftMenuId
        this.listener = listener
        return this
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                swiping = false
                pressedOptionId = 0
                touchedRow = rv.findChildViewUnder(e.x, e.y)
                val open = openRow
                if (open != null) {
                    // Options are only looked for on the open row itself; a touch on any other row
                    // leaves pressedOptionId at 0.
                    if (touchedRow === open) pressedOptionId = optionUnder(open, e.x, e.y)
                    if (pressedOptionId == 0) {
                        // Any touch off the open row's options only closes it.
                        close(open)
                        touchedRow = null
                        return true
                    }
                    // Taking the gesture here sends the rest of it, including ACTION_UP, to
                    // onTouchEvent, where the click is delivered.
                    return true
                }
                // A drag continues from wherever the foreground already sits rather than jumping
                // back to 0.
                startTranslation = touchedRow?.findViewById<View>(foregroundId)?.translationX ?: 0f
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                // The move must be mostly horizontal and beyond the slop. For example, with a slop
                // of 8, dx 30 and dy 10 start a swipe, but dx 30 and dy 40 leave the list to
                // scroll.
                if (touchedRow?.findViewById<View>(foregroundId) != null && abs(dx) > touchSlop && abs(dx) > abs(e.y - downY)) {
                    swiping = true
                    // Keeps parent views from taking over the gesture while the row is being
                    // dragged.
                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                    // Returning true makes the RecyclerView send the rest of the gesture to
                    // onTouchEvent.
                    translate(touchedRow!!, startTranslation + dx)
                    return true
                }
            }
        }
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        // A gesture that only closed an open row has touchedRow set to null, so its remaining
        // events are ignored.
        val row = touchedRow ?: return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (swiping) translate(row, startTranslation + e.x - downX)
            MotionEvent.ACTION_UP -> {
                if (swiping) settle(row)
                else if (pressedOptionId != 0) {
                    // The row may have lost its adapter position, for example while being removed.
                    // In that case the listener is skipped and the row closes.
                    val position = rv.getChildAdapterPosition(row)
                    val keepOpen = position != RecyclerView.NO_POSITION &&
                        listener?.onSwipeOptionClicked(pressedOptionId, position) == true
                    // The row stays open only when the listener explicitly returns true.
                    if (!keepOpen) close(row)
                }
                // Clearing it ends the gesture, so later events before the next ACTION_DOWN do
                // nothing.
                touchedRow = null
            }
            MotionEvent.ACTION_CANCEL -> {
                // A cancelled swipe still snaps to open or closed rather than staying
                // half-dragged.
                if (swiping) settle(row)
                touchedRow = null
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    private fun translate(row: View, translation: Float) {
        val foreground = row.findViewById<View>(foregroundId) ?: return
        val rightWidth = row.findViewById<View>(rightMenuId)?.width ?: 0
        val leftWidth = row.findViewById<View>(leftMenuId)?.width ?: 0
        // The clamp uses the menu widths. For example, with a 200 px right menu and no left menu,
        // -350 becomes -200 and +50 becomes 0, so a rightward swipe never moves the row.
        val x = translation.coerceIn(-rightWidth.toFloat(), leftWidth.toFloat())
        foreground.translationX = x
        // Only the menu on the uncovered side is shown.
        row.findViewById<View>(rightMenuId)?.visibility = if (x < 0) View.VISIBLE else View.INVISIBLE
        row.findViewById<View>(leftMenuId)?.visibility = if (x > 0) View.VISIBLE else View.INVISIBLE
    }

    private fun settle(row: View) {
        val x = row.findViewById<View>(foregroundId)?.translationX ?: return
        val rightWidth = row.findViewById<View>(rightMenuId)?.width ?: 0
        val leftWidth = row.findViewById<View>(leftMenuId)?.width ?: 0
        when {
            // Opens past half the menu's width. For example, with a 200 px right menu, x = -120
            // opens it fully to -200, while x = -80 closes it.
            x < 0 && -x > rightWidth / 2f -> open(row, -rightWidth.toFloat())
            x > 0 && x > leftWidth / 2f -> open(row, leftWidth.toFloat())
            else -> close(row)
        }
    }

    /**
     * Snaps to the full menu width and records the row as the open one, replacing any earlier
     * value.
     */
    private fun open(row: View, translation: Float) {
        translate(row, translation)
        openRow = row
    }

    private fun close(row: View) {
        translate(row, 0f)
        // Only clears the open-row record if it belongs to this row, so closing another row leaves
        // it alone.
        if (openRow === row) openRow = null
    }

    /**
     * The id of the uncovered option view under (x, y) in the list's coordinates, or 0.
     */
    private fun optionUnder(row: View, x: Float, y: Float): Int {
        // A row that is not a ViewGroup cannot hold option views.
        if (row !is ViewGroup) return 0
        row.findViewById<View>(foregroundId)?.let { foreground ->
            val rect = rectInList(row, foreground)
            // The foreground's rectangle comes from its layout position, so it is shifted by its
            // translation to match where it is drawn.
            rect.offset(foreground.translationX.toInt(), 0)
            // A touch on the part of the foreground still covering the row counts as no option, so
            // the row closes.
            if (rect.contains(x.toInt(), y.toInt())) return 0
        }
        for (id in optionViewIds) {
            val option = row.findViewById<View>(id) ?: continue
            // isShown skips the menu that translate made INVISIBLE, so only the uncovered side's
            // options can match.
            if (option.isShown && rectInList(row, option).contains(x.toInt(), y.toInt())) return id
        }
        return 0
    }

    /**
     * The row is a direct child of the list, so adding its left and top to a rectangle in row
     * coordinates gives list coordinates, the same space as the touch's x and y.
     */
    private fun rectInList(row: ViewGroup, view: View): Rect {
        val rect = Rect(0, 0, view.width, view.height)
        if (view !== row) row.offsetDescendantRectToMyCoords(view, rect)
        rect.offset(row.left, row.top)
        return rect
    }
}
