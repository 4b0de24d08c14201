/*
 * Converts dp to pixels, reports the screen size and orientation, and hides the soft keyboard,
 * reading each from the context's resources or system services.
 */
package ir.nordetor.application.tools

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Display helpers in the extension forms callers use; DisplayUtils.kt has the plain forms.
 */
fun Context.dp2px(dp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)

/**
 * Width and height follow the current orientation, so the two values swap when the device rotates.
 */
fun Context.getScreenSize(): Point =
    resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

/**
 * Only landscape is excluded, so square and undefined orientations count as portrait.
 */
fun Context.isDisplayPortrait(): Boolean =
    resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE

/**
 * JvmName stops this getter from clashing with isDisplayPortrait() on the JVM, where both would
 * otherwise compile to the same signature.
 */
@get:JvmName("isDisplayPortraitValue")
val Context.isDisplayPortrait: Boolean
    get() = isDisplayPortrait()

fun Activity.hideKeyboard() {
    val view = currentFocus ?: View(this)
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}
