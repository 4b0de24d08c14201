package ir.nordetor.application.view.main

import android.Manifest
import androidx.fragment.app.Fragment
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.component.MyBottomNavigationView
import ir.nordetor.application.view.component.viewpager.NonSwipeableViewPager
import ir.nordetor.application.view.settings.signIn
import ir.nordetor.application.view.settings.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.server.StubServer

/** The MainActivity of the last test, destroyed before the next starts (its pages listen to app-wide events). */
private var lastMain: ActivityController<MainActivity>? = null

/** MainActivity started as the launcher starts it; closeMainPage destroys it. */
fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().also { lastMain = it }.get()

/** Destroys the test's MainActivity: called before the server stops, so no call still on its way reaches its pages. */
fun closeMainPage() {
    lastMain?.let { runCatching { it.pause().stop().destroy() } }
    lastMain = null
}

/**
 * The user's way in: userCode signed in (offline data valid), MainActivity started as the launcher
 * starts it, and once Home shows, the bottom navigation's item [page] tapped.
 */
fun openMainPage(server: StubServer, page: Int, userCode: String = "U1001"): MainActivity {
    closeMainPage()
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS)
    signIn(server, userCode)
    PreferenceManager.getInstance(app).isOfflineDataValid = true
    val activity = startMain()
    val pager = activity.findViewById<NonSwipeableViewPager>(R.id.viewPager)
    waitFor { pager.adapter?.count == 5 && pager.currentItem == MainActivity.HOME_PAGE }
    activity.findViewById<MyBottomNavigationView>(R.id.bottomNavigationView).selectedItemId = page
    waitFor { pager.currentItem == page }
    return activity
}

/** The pager's page of type T. */
inline fun <reified T : Fragment> MainActivity.page(): T =
    supportFragmentManager.fragments.filterIsInstance<T>().first()
