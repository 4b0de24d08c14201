package ir.nordetor.application.view.home

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity
import ir.nordetor.application.view.main.MainActivity
import ir.nordetor.application.view.main.page
import ir.nordetor.application.view.people.ProfileSearchDb
import ir.nordetor.application.view.people.adapter.PeopleAdapter
import ir.nordetor.application.view.settings.idle
import ir.nordetor.application.view.settings.waitFor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Home's tab titled [title] tapped; its fragment once its view is made. */
inline fun <reified T : Fragment> MainActivity.homeTab(title: String): T {
    val tabs = page<HomeFragment>().requireView().findViewById<TabLayout>(R.id.tablyoutOrder)
    (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == title }.view.performClick()
    waitFor { supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view != null }
    return supportFragmentManager.fragments.filterIsInstance<T>().first()
}

/** Home's search bar tapped: the people list built with the intent the app starts. */
fun MainActivity.openPeopleList(): ShowPeopleActivity {
    page<HomeFragment>().requireView().findViewById<View>(R.id.searchEditText).performClick()
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    return Robolectric.buildActivity(ShowPeopleActivity::class.java, intent).setup().get()
}

/**
 * Closes the search-history database so the next test opens its own. It is opened first: closing
 * it while a background query is still opening it deadlocks Room.
 */
fun closeSearchHistory() {
    ProfileSearchDb.getInstance(RuntimeEnvironment.getApplication())?.apply { openHelper.writableDatabase }?.close()
    ProfileSearchDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

val ShowPeopleActivity.list: RecyclerView get() = findViewById(R.id.recyclerView)
val ShowPeopleActivity.adapter get() = list.adapter as PeopleAdapter
fun ShowPeopleActivity.families() = (0 until adapter.itemCount).map { (adapter.getItem(it) as PersonDataHolder).data.family }
/** Types [text] in the search box and lets the search's debounce time pass. */
fun ShowPeopleActivity.search(text: String) {
    findViewById<EditText>(R.id.searchEditText).setText(text)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
}

/** The view showing [text] under this one. */
fun View.find(text: String): View? = when {
    this is TextView && this.text == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
    else -> null
}

/** Swipes the list's first row (rightwards for the left menu, else leftwards) and taps its option [id]. */
fun RecyclerView.swipeAndTap(id: Int, rightwards: Boolean = true) {
    val row = getChildAt(0)
    fun touch(action: Int, x: Float) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, row.top + row.height / 2f, 0))
    }
    val (from, to) = if (rightwards) 20f to 320f else 320f to 20f
    touch(MotionEvent.ACTION_DOWN, from)
    (1..10).forEach { touch(MotionEvent.ACTION_MOVE, from + (to - from) * it / 10) }
    touch(MotionEvent.ACTION_UP, to)
    val option = row.findViewById<View>(id)
    val at = IntArray(2).also { option.getLocationInWindow(it) }
    val listAt = IntArray(2).also { getLocationInWindow(it) }
    val x = at[0] - listAt[0] + option.width / 2f
    touch(MotionEvent.ACTION_DOWN, x)
    touch(MotionEvent.ACTION_UP, x)
    idle()
}
