/*
 * Extension helpers for views and fragments: they switch view visibility, run an endless flip
 * animation and a timed blink, show snackbars with a dismiss action, copy text to the clipboard
 * and fetch view models through ViewModelProvider. The blink routine reuses the visibility helpers
 * between suspending delays.
 */
package ir.nordetor.application.tools.extension

import android.animation.ObjectAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

import com.google.android.material.snackbar.Snackbar

import ir.nordetor.application.logic.repository.ClubHelpRepository
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills.CategorySkillsRepository
import ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills.CategorySkillsViewModel
import ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills.CategorySkillsViewModelFactory
import ir.nordetor.application.view.profile.instructions.ScoreMedalViewModel
import ir.nordetor.application.view.profile.instructions.ScoreMedalViewModelFactory

import kotlinx.coroutines.delay

fun Context.showWidget(view: View) {
    view.visibility = View.VISIBLE
}

fun <T : View?> View.findViewByIdExt(id: Int): T? {
    return findViewById<T>(id)
}

/**
 * INVISIBLE keeps the view's layout space, unlike goneWidget, so nearby views do not shift while
 * it blinks.
 */
fun Context.hideWidget(view: View) {
    view.visibility = View.INVISIBLE
}

/**
 * Turns around the Y axis from 0 to 360 degrees and, in REVERSE mode, back again, forever; timer
 * is one pass in milliseconds.
 */
fun View.startRotationYAnimation(timer: Long = 6000) {
    val animator = ObjectAnimator.ofFloat(this, "rotationY", 0f, 360f).apply {
        duration = timer
        repeatCount = ObjectAnimator.INFINITE
        repeatMode = ObjectAnimator.REVERSE
    }
    animator.start()
}

/**
 * Scoped to the host activity, so fragments of one activity share the instance; requireActivity
 * throws if the fragment is detached.
 */
inline fun <reified T : ViewModel> Fragment.getSharedViewModel(): T {
    val provider = ViewModelProvider(requireActivity())
    val result = provider[T::class.java]
    return result
}

fun <T> changeFormat(list: List<T>, extractString: (T) -> String): List<String> {
    val user = list.map { extractString(it) }
    return user
}

/**
 * The context must be a ViewModelStoreOwner such as an activity or the cast throws; the factory
 * only runs when the store has no instance yet.
 */
fun Context.categorySkillsViewModel(pref: PreferenceManager): CategorySkillsViewModel {
    return ViewModelProvider(
        this as ViewModelStoreOwner, CategorySkillsViewModelFactory(
            CategorySkillsRepository(pref),
        )
    )[CategorySkillsViewModel::class.java]
}

fun Context.scoreMedalViewModel(pref: PreferenceManager): ScoreMedalViewModel {
    return ViewModelProvider(
        this as ViewModelStoreOwner,
        ScoreMedalViewModelFactory(ClubHelpRepository(pref))
    )[ScoreMedalViewModel::class.java]
}

fun Context.showSnackBarShort(text: String, view: View, actionText: String = "") {
    val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT)

    snackbar.setAction(actionText) {
        snackbar.dismiss()
    }
    snackbar.show() // Show the Snack bar
}

fun Context.showSnackBarLong(text: String, view: View, actionText: String = "") {
    val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)

    snackbar.setAction(actionText) {
        snackbar.dismiss()
    }
    snackbar.show() // Show the Snack bar
}

/**
 * Toggles visibility with pauses shrinking from 550 to 80 ms, 2330 ms in all, ending visible;
 * cancellation during a delay can leave it hidden.
 */
suspend fun Context.winkWidget(view: View) {
    hideWidget(view)
    delay(550)
    showWidget(view)
    delay(500)
    hideWidget(view)
    delay(450)
    showWidget(view)
    delay(400)
    hideWidget(view)
    delay(250)
    showWidget(view)
    delay(100)
    hideWidget(view)
    delay(80)
    showWidget(view)
}

fun Context.goneWidget(view: View) {
    view.visibility = View.GONE
}

fun copyTextToClipBoard(view: TextView, context: Context) {
    // Replaces the primary clip with the view's current text as plain text, then shows a short
    // toast.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("label", view.text.toString())
    clipboard.setPrimaryClip(clip)
    Toast.makeText(context, "کپی شد", Toast.LENGTH_SHORT).show()
}
