package ir.nordetor.application.view.profile

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.view.component.MyBottomNavigationView
import ir.nordetor.application.view.component.viewpager.NonSwipeableViewPager
import ir.nordetor.application.view.home.selectedpeople.HomeSelectedPeopleFragment
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.profile.introdcedpeople.IntroducedPeopleActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.time.Duration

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

/** Builds the activity of type T that the app started last, with the app's intent. */
inline fun <reified T : Activity> started(): T {
    val app = shadowOf(RuntimeEnvironment.getApplication())
    val intent = generateSequence { app.nextStartedActivity }.first { it.component?.className == T::class.java.name }
    return Robolectric.buildActivity(T::class.java, intent).setup().get()
}

/** A person's profile as the app opens it: U1001's favourite (P1003) tapped on Home's favourites tab. */
fun openFavouriteProfile(server: StubServer): ProfileActivity {
    val main = openMainPage(server, MainActivity.HOME_PAGE)
    val list = { main.page<HomeSelectedPeopleFragment>().view?.findViewById<RecyclerView>(R.id.recyclerView) }
    waitFor { list()?.childCount == 1 }
    list()!!.getChildAt(0).performClick()
    val activity = started<ProfileActivity>()
    waitFor { activity.view<TextView>(R.id.fullNameTextView).text.isNotEmpty() }
    return activity
}

/** From any MainActivity page: bottom navigation 1 (own profile), then its introduced-people card. */
fun MainActivity.openIntroducedPeople(): RecyclerView {
    findViewById<MyBottomNavigationView>(R.id.bottomNavigationView).selectedItemId = 1
    waitFor { findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem == 1 }
    page<UserProfileFragment>().requireView().findViewById<View>(R.id.confirmedCardView).performClick()
    return started<IntroducedPeopleActivity>().view(R.id.recyclerView)
}
