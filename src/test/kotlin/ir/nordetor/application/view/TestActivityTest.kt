/*
 * Checks the wiring of TestActivity: each of four buttons must open a given DialogFragment type,
 * and the contacts button must start ShowPeopleActivity.
 */
package ir.nordetor.application.view

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import ir.nordetor.application.R
import ir.nordetor.application.view.editprofile.biyab.InstallBiyabDialogFragment
import ir.nordetor.application.view.filter.FilterDialogFragment
import ir.nordetor.application.view.group.dialog.ShareGroupDialogFragment
import ir.nordetor.application.view.home.groups.dialog.addgroup.AddGroupDialogFragment
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity
import ir.nordetor.application.view.settings.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    @Test
    fun eachWiredButtonOpensItsScreen() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val dialogs = mapOf(
            R.id.addGroupDialogFragmentButton to AddGroupDialogFragment::class.java,
            R.id.shareGroupDialogFragmentButton to ShareGroupDialogFragment::class.java,
            R.id.installBiyabDialogFragmentButton to InstallBiyabDialogFragment::class.java,
            R.id.filterDialogFragmentButton to FilterDialogFragment::class.java
        )
        // Clicks each button, runs the looper so the dialog is added, and compares the class of
        // the newest DialogFragment.
        for ((button, type) in dialogs) {
            activity.findViewById<AppCompatButton>(button).performClick()
            idle()
            val shown = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last()
            assertEquals(type, shown.javaClass)
            // Dismissed and idled, so the next button's dialog becomes the last fragment.
            shown.dismiss(); idle()
        }
        activity.findViewById<AppCompatButton>(R.id.contactsActivityButton).performClick()
        // The start is read from the recorded intents right after the click, without idling the
        // looper.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ShowPeopleActivity::class.java.name, started.component!!.className)
    }
}
