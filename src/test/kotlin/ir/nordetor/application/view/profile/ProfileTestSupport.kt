package ir.nordetor.application.view.profile

import android.app.Activity
import android.view.View
import ir.nordetor.application.model.pref.PreferenceManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.time.Duration

/** Signs U1001 (person P1001) in, as the sign-in screen leaves PreferenceManager. */
fun StubServer.signIn(userCode: String = "U1001") = PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).apply {
    accessToken = state.newToken(userCode)
    this.userCode = userCode
    personCode = state.userByCode(userCode)?.get("person_code")?.asString
    avatar = ""
}

/** Runs the main looper (advancing its clock by step) until the condition holds. */
fun waitFor(step: Duration = Duration.ofMillis(50), condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        ShadowLooper.idleMainLooper(step.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS)
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met in time")
        Thread.sleep(20)
    }
}

fun <T : View> Activity.view(id: Int): T = findViewById(id)
