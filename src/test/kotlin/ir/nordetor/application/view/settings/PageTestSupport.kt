package ir.nordetor.application.view.settings

import android.os.Looper
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import ir.nordetor.application.logic.role.RoleManager
import ir.nordetor.application.model.pref.PreferenceManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Signs userCode in on the running server: a session in PreferenceManager and its roles loaded. */
fun signIn(server: StubServer, userCode: String) {
    PreferenceManager.destroyInstance()
    val context = RuntimeEnvironment.getApplication()
    PreferenceManager.getInstance(context).apply {
        accessToken = server.state.newToken(userCode)
        this.userCode = userCode
    }
    runBlocking { RoleManager.initialize(context) }
}

/** Shows fragment in a plain activity and returns it once its view is made. */
fun <T : Fragment> host(fragment: T): T {
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    idle()
    return fragment
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds (background calls to the server need time). */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** A user's tap: the listeners act only on pressed buttons. */
fun tap(button: CompoundButton) {
    button.isPressed = true
    button.performClick()
    button.isPressed = false
    idle()
}
