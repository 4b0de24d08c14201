/*
 * Shows a draggable overlay card with a person's name, province, city and avatar on top of other
 * apps. The constructor inflates the layout once, sets fonts and builds window layout parameters
 * whose start position comes from a stored preference. showFloatView removes any copy already
 * shown, re-adds the same view and fills it in; dismissFloatView or the close icon removes it.
 * Touch events move the window by changing those shared layout parameters and passing them to the
 * window manager.
 */
package ir.nordetor.application.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide

import de.hdodenhof.circleimageview.CircleImageView

import ir.nordetor.application.R
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.model.pref.FloatingViewPositionEnum
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.tools.getScreenSize

import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
@Suppress("DEPRECATION")
class FloatViewManager(private val context: Context) {

    /**
     * Raw screen coordinates of the touch-down point and of the last handled event, shared by the
     * touch listener across all events of one gesture.
     */
    private var firstX: Int = 0
    private var firstY: Int = 0
    private var lastX: Int = 0
    private var lastY: Int = 0
    private lateinit var floatView: View
    private var windowManager: WindowManager? = null
    private val onClickListener: View.OnClickListener = View.OnClickListener { }

    // Drags the floating view with a single pointer once it has moved 5px or more from the touch-down point
    private val onTouchListener: View.OnTouchListener = object : View.OnTouchListener {
        // Kept between events, so ACTION_UP and other unhandled actions return whatever the last
        // ACTION_MOVE decided; returning true after a drag stops the view's own touch handling, so
        // the drag is not also treated as a click.
        var consumed = false
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            // Distance from touch-down as of the previous event, taken before lastX and lastY are
            // updated below.
            val xDiffFirst = lastX - firstX
            val yDiffFirst = lastY - firstY
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                    firstX = lastX
                    firstY = lastY
                }
                MotionEvent.ACTION_MOVE -> {
                    // Step since the last event, added to the window offset; for example, a finger
                    // moving from rawX 300 to 312 shifts layoutParams.x by 12.
                    val xDiff = event.rawX.toInt() - lastX
                    val yDiff = event.rawY.toInt() - lastY
                    lastX = event.rawX.toInt()
                    lastY = event.rawY.toInt()
                    if (abs(xDiffFirst) < 5 && abs(yDiffFirst) < 5) {
                        consumed = false
                    } else {
                        // A second finger stops the drag and leaves the window where it is.
                        if (event.pointerCount == 1) {
                            consumed = true
                            layoutParams.x = layoutParams.x + xDiff
                            layoutParams.y = layoutParams.y + yDiff
                            windowManager().updateViewLayout(floatView, layoutParams)
                        } else {
                            consumed = false
                        }
                    }
                }
            }
            return consumed
        }
    }
    /**
     * Declared after the touch listener but assigned in init; the listener reads it only when an
     * event arrives, which is after construction.
     */
    private lateinit var layoutParams: WindowManager.LayoutParams

    init {
        // Inflated with no parent because the window manager, not a view group, becomes its
        // container.
        floatView = LayoutInflater.from(context).inflate(R.layout.layout_float_view, null)
        val typeface = Typeface.createFromAsset(context.assets, "fonts/IRANSansFaNum.ttf")
        floatView.findViewById<AppCompatTextView>(R.id.nameTextView).typeface = typeface
        floatView.findViewById<AppCompatTextView>(R.id.provinceTextView).typeface = typeface
        floatView.findViewById<AppCompatTextView>(R.id.cityTextView).typeface = typeface
        floatView.findViewById<AppCompatImageView>(R.id.closeImageView)
            .setOnClickListener { dismissFloatView() }
        floatView.setOnClickListener(onClickListener)
        floatView.setOnTouchListener(onTouchListener)
        layoutParams = WindowManager.LayoutParams().apply {
            format = PixelFormat.TRANSLUCENT
            flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
            // use the toast window type.
            type =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY else WindowManager.LayoutParams.TYPE_TOAST
            when (PreferenceManager.getInstance(context).floatingViewPosition) {
                FloatingViewPositionEnum.TOP -> {
                    gravity = Gravity.TOP
                    y = 0
                }
                FloatingViewPositionEnum.CENTER -> {
                    gravity = Gravity.CENTER
                }
                FloatingViewPositionEnum.BOTTOM -> {
                    // Only y is set for BOTTOM, at half the screen height; for example, 960 on a
                    // screen 1920px tall.
                    y = context.getScreenSize().y / 2
                }
            }
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        // Replaces the flags set above. It keeps not-focusable, so key input still goes to the app
        // below, and adds show-when-locked.
        layoutParams.apply {
            flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        }
    }

    fun dismissFloatView() {
        // removeView throws when the view is not attached, so the catch lets this run before any
        // show or twice in a row without failing.
        try {
            windowManager().removeView(floatView)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looks the service up on first use and reuses it on later calls.
     */
    private fun windowManager(): WindowManager {
        if (windowManager == null) {
            windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }
        return windowManager!!
    }

    fun showFloatView(personEntity: PersonEntity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Without the overlay permission the view is not shown
            if (!Settings.canDrawOverlays(context)) return
        }
        val windowManager = windowManager()
        // Adding a view that is already attached throws, so any earlier copy is removed first. The
        // same view and layout parameters are reused, so a card that was dragged reappears at its
        // last dragged position.
        dismissFloatView()

        windowManager.addView(floatView, layoutParams)
        // Each field is trimmed and then gets one pass of double-space replacement; for example,
        // the name ' x  y ' becomes 'x y'.
        floatView.findViewById<AppCompatTextView>(R.id.nameTextView).text =
            "${personEntity.name.trim().replace("  ", " ")} ${
                personEntity.family.trim().replace("  ", " ")
            }"
        floatView.findViewById<AppCompatTextView>(R.id.provinceTextView).text =
            personEntity.province.trim().replace("  ", " ")
        floatView.findViewById<AppCompatTextView>(R.id.cityTextView).text =
            personEntity.city.trim().replace("  ", " ")

        // The avatar address is built from personCode and stored in preferences. Glide then loads
        // whatever the preference returns, and uses the same address if it returns null.
        PreferenceManager.getInstance(floatView.context).cantactPic =
            "https://api.directory.example/v1/Persons/${personEntity.personCode}/Pic"

        Glide.with(floatView.context)
            .load(
                PreferenceManager.getInstance(floatView.context).cantactPic
                    ?: "https://api.directory.example/v1/Persons/${personEntity.personCode}/Pic"
            )
            .into(floatView.findViewById<CircleImageView>(R.id.avatarImageView))
    }
}
