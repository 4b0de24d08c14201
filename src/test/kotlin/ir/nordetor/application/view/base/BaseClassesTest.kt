/*
 * Exercises shared screen behaviour through concrete screens under Robolectric: an activity's
 * layout, speech prompt, back handling and fullscreen flag, a fragment's views and host context,
 * and a dialog's showing and closing. It also checks positionState, which classifies a row by its
 * index within a given count. Each test builds its own RegisterActivity host, so no state passes
 * between tests.
 */
package ir.nordetor.application.view.base

import android.speech.RecognizerIntent
import android.view.WindowManager
import ir.nordetor.application.view.homeNewCategory.seeMore.HNCFragmentSeeMore
import ir.nordetor.application.view.register.RegisterActivity
import ir.nordetor.application.view.signUp.SignUpFragment
import ir.nordetor.application.view.signUp.SinUpActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BaseClassesTest {

    @Test
    fun activity_sets_its_layout_prompts_speech_and_backs_out() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Once setup() has run, the content frame holds exactly one child: the layout the activity
        // set.
        assertEquals(1, activity.findViewById<android.view.ViewGroup>(android.R.id.content).childCount)
        activity.promptAudioSearch()
        // The speech prompt is checked only through the intent it starts for a result. Robolectric
        // records that intent and runs no recogniser.
        val prompt = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, prompt.intent.action)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val fullScreen = Robolectric.buildActivity(SinUpActivity::class.java).setup().get()
        // FLAG_FULLSCREEN is one bit of the flags word, so the masked value must be nonzero.
        assertTrue(fullScreen.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
    }

    @Test
    fun fragment_initialises_its_views_with_the_host_context() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val fragment = HNCFragmentSeeMore()
        // commitNow attaches the fragment synchronously, so its view and activityContext can be
        // asserted without idling the looper.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertNotNull(fragment.view)
        assertSame(activity, fragment.activityContext)
    }

    @Test
    fun dialog_shows_with_root_layout_params_and_closes_on_back() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // Showing with a null manager must not throw. That instance is then discarded.
        SignUpFragment().show(null)
        val dialog = SignUpFragment()
        dialog.show(activity.supportFragmentManager)
        // Drains the main looper so the pending transaction and the dialog's showing run before
        // any assertion.
        ShadowLooper.idleMainLooper()
        assertTrue(dialog.dialog!!.isShowing)
        assertNotNull(dialog.rootView.layoutParams)
        assertSame(activity, dialog.getActivityContext())
        dialog.dialog!!.onBackPressed()
        ShadowLooper.idleMainLooper()
        // The lookup uses the class name as the tag. A null result after back means the dialog
        // fragment was removed.
        assertNull(activity.supportFragmentManager.findFragmentByTag(SignUpFragment::class.java.name))
    }

    @Test
    fun position_state_of_a_row() {
        // positionState(count, index): a single row is SINGLE. With three rows, index 0 is FIRST,
        // 1 is MIDDLE and 2 is LAST. The extension form 3.positionState(1) takes its receiver as
        // the count.
        assertEquals(PositionState.SINGLE, positionState(1, 0))
        assertEquals(PositionState.FIRST, positionState(3, 0))
        assertEquals(PositionState.MIDDLE, 3.positionState(1))
        assertEquals(PositionState.LAST, 3.positionState(2))
    }
}
