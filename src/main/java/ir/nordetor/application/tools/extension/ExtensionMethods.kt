/*
 * Kotlin extension helpers for inflating and styling views, showing toasts and snackbars, gating
 * actions on a role and launching coroutines from fragments. The toast helpers share the
 * file-level toast field: each one cancels the stored toast before storing and showing its own, so
 * only the newest message stays on screen. The withRole helpers check RoleManager and fall back to
 * these toast helpers, showing a long access-denied message when the role is missing.
 */
package ir.nordetor.application.tools.extension

import android.app.Activity
import android.content.Context
import android.content.Context.INPUT_METHOD_SERVICE
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import ir.nordetor.application.R
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.role.RoleManager
import ir.nordetor.application.model.pref.FontSizeEnum
import ir.nordetor.application.model.pref.PreferenceManager

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

import org.jetbrains.anko.dimen

// Toast currently shown, cancelled before a new one is shown
private var toast: Toast? = null

/**
 * Convenience method to inflate views inside a [ViewGroup].
 *
 * Usage:
 * ```
 * parent.inflate(R.layout.sample, false)
 * ```
 *
 * @param layoutRes Resource of the view to be inflated.
 * @param attachToRoot if view will be attached to root immediately
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(layoutRes, this, attachToRoot)


/**
 * Besides blocking input, a disabled view is drawn at half opacity so the state is visible.
 */
fun TextView.setEnable(enabled: Boolean) {
    isEnabled = enabled
    alpha = if (enabled) 1f else 0.5f
}


/**
 * Sets the private divider field by reflection; if no field has that name, firstOrNull yields null
 * and nothing changes, and the listed exceptions are only printed.
 */
fun NumberPicker.setDividerColor(color: Int) {
    try {
        NumberPicker::class.java
            .declaredFields
            .firstOrNull { it.name == "mSelectionDivider" }
            ?.also {
                // The field is private, so without this set() would throw IllegalAccessException.
                it.isAccessible = true
                it.set(this, ColorDrawable(color))
            }
    } catch (e: IllegalArgumentException) {
        e.printStackTrace()
    } catch (e: Resources.NotFoundException) {
        e.printStackTrace()
    } catch (e: IllegalAccessException) {
        e.printStackTrace()
    }
}


/**
 * Convenience method to disable text all caps for tablayout
 */
fun TabLayout.disableTextAllCaps() {
    // Expects the tab strip to be the first child and every tab to be a ViewGroup; any other
    // structure throws ClassCastException. Only TextViews directly inside each tab are changed.
    val customLayout = getChildAt(0) as ViewGroup
    for (i in 0 until customLayout.childCount) {
        val tabChild = customLayout.getChildAt(i) as ViewGroup
        for (j in 0 until tabChild.childCount) {
            val ch = tabChild.getChildAt(j)
            if (ch is TextView) ch.isAllCaps = false
        }
    }
}


fun EditText.adjustFontSize() {
    val value = PreferenceManager.getInstance(context).fontSize
    // Anko's dimen returns the resource already converted to whole pixels, so the size is applied
    // in PX units below to avoid scaling it a second time.
    val dimen = when (value) {
        FontSizeEnum.SMALL -> dimen(R.dimen.text_size_small)
        FontSizeEnum.NORMAL -> dimen(R.dimen.text_size_normal)
        FontSizeEnum.LARGE -> dimen(R.dimen.text_size_large)
    }
    setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen.toFloat())
}


fun EditText.hideSoftKeyboard(activity: Activity?) {
    // With no activity there is no window or input service to use, so this does nothing.
    if (activity == null) return

    // If nothing, or something other than an EditText, holds focus, this field takes focus before
    // its window token is used below.
    if (activity.currentFocus == null || activity.currentFocus !is EditText)
        requestFocus()

    val inputManager = activity.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(windowToken, 0)
    // Also sets the window's soft input mode to keep the keyboard hidden, not just closed this
    // once.
    activity.window.setSoftInputMode(SOFT_INPUT_STATE_ALWAYS_HIDDEN)
}


/**
 * Being inline, block is pasted in place and runs only when RoleManager reports the role;
 * otherwise a long access-denied toast is shown.
 */
inline fun Activity.withRole(role: Role, block: () -> Unit) {
    if (RoleManager.hasRole(role))
        block()
    else showLongToast(R.string.role_access_denied)
}

inline fun Fragment.withRole(role: Role, block: () -> Unit) {
    if (RoleManager.hasRole(role))
        block()
    else showLongToast(R.string.role_access_denied)
}

fun View.animateCompat(): ViewPropertyAnimatorCompat = ViewCompat.animate(this)

inline fun View.snack(
    message: String,
    @BaseTransientBottomBar.Duration length: Int = Snackbar.LENGTH_LONG,
    f: Snackbar.() -> Unit = {}
) {
    // f runs on the Snackbar before show(), so actions or colours set in it are in place when it
    // appears.
    val snack = Snackbar.make(this, message, length)
    snack.f()
    snack.show()
}

fun Fragment.showToast(message: CharSequence?) {
    // A null message returns before cancelling, so any toast already shown stays up.
    if (message == null) return
    toast?.cancel()
    // When the fragment has no activity, the previous toast is still cancelled and the field
    // becomes null, but nothing is shown.
    toast = activity?.let {
        Toast
            .makeText(it, message, Toast.LENGTH_SHORT)
            .apply {
                show()
            }
    }
}

fun Fragment.showToast(@StringRes message: Int) {
    toast?.cancel()
    toast = activity?.let {
        Toast
            .makeText(it, message, Toast.LENGTH_SHORT)
            .apply {
                show()
            }
    }
}

fun Fragment.showLongToast(message: CharSequence?) {
    if (message == null) return
    toast?.cancel()
    toast = activity?.let {
        Toast
            .makeText(it, message, Toast.LENGTH_LONG)
            .apply {
                show()
            }
    }
}

fun Fragment.showLongToast(@StringRes message: Int) {
    toast?.cancel()
    toast = activity?.let {
        Toast
            .makeText(it, message, Toast.LENGTH_LONG)
            .apply {
                show()
            }
    }
}

fun Context.showToast(message: CharSequence?) {
    if (message == null) return
    toast?.cancel()
    toast = Toast
        .makeText(this, message, Toast.LENGTH_SHORT)
        .apply {
            show()
        }
}

fun Context.showToast(@StringRes message: Int) {
    toast?.cancel()
    toast = Toast
        .makeText(this, message, Toast.LENGTH_SHORT)
        .apply {
            show()
        }
}

fun Context.showLongToast(message: CharSequence?) {
    if (message == null) return
    toast?.cancel()
    toast = Toast
        .makeText(this, message, Toast.LENGTH_LONG)
        .apply {
            show()
        }
}

fun Context.showLongToast(@StringRes message: Int) {
    toast?.cancel()
    toast = Toast
        .makeText(this, message, Toast.LENGTH_LONG)
        .apply {
            show()
        }
}

fun Snackbar.action(action: String, color: Int? = null, listener: (View) -> Unit) {
    setAction(action) { listener(it) }
    // A null color keeps the Snackbar's default action text color.
    color?.let { setActionTextColor(it) }
}

fun CompoundButton.bindLayoutTouch() {
    val layout = parent as ViewGroup
    // Any touch on the parent layout is sent to this button, moved to the button's centre so it
    // lands inside its bounds; a tap on the row toggles the button. Returning true consumes every
    // event on the parent. The parent must be a ViewGroup or the cast throws.
    layout.setOnTouchListener { _, event ->
        event.setLocation(width / 2f, height / 2f)
        onTouchEvent(event)
        invalidate()
        true
    }
}


/**
 * Runs f, closes every drawer and always returns true, for listeners whose Boolean result means
 * the event was handled.
 */
inline fun DrawerLayout.consume(f: () -> Unit): Boolean {
    f()
    this.closeDrawers()
    return true
}

inline fun Any.consume(f: () -> Unit): Boolean {
    f()
    return true
}

/**
 * The receiver is not used; each call returns a new random UUID string.
 */
fun Any.generateRandomId(): String = UUID.randomUUID().toString()


/**
 * Launches in the fragment's lifecycleScope, so the job is cancelled when the fragment's lifecycle
 * is destroyed.
 */
inline fun Fragment.launch(
    context: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    noinline block: suspend CoroutineScope.() -> Unit,
): Job = lifecycleScope.launch(context, start, block)


/**
 * Returns the text before the first comma, e.g. "111,222" gives "111" and ",222" gives ""; text
 * without a comma is returned whole and null gives "".
 */
fun String?.firstPhoneOccurrence(): String {
    if (this == null) return ""
    return if (this.contains(","))
        this.split(",")[0]
    else this
}
