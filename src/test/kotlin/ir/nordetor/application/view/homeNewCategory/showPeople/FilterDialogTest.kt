package ir.nordetor.application.view.homeNewCategory.showPeople

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.bottomsheet.dataholder.FilterDataHolder
import ir.nordetor.application.model.remote.people.dataholder.PersonDataHolder
import ir.nordetor.application.view.filter.FilterDialogFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.FilterSkillSelectionDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.people.ProfileSearchDb
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer
import java.time.Duration

/** The filter button of the people list, its dialog and the sheets it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class FilterDialogTest {
    private val server = StubServer.startForTests()
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: ShowPeopleActivity

    init {
        PreferenceManager.getInstance(app).apply { accessToken = server.state.newToken("U1001"); userCode = "U1001" }
    }

    @After
    fun stop() {
        server.stop()
        ProfileSearchDb.getInstance(app)?.close()
        ProfileSearchDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun await(done: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    private fun open() {
        ShowPeopleActivity.start(app, null, false, null, true)
        activity = Robolectric.buildActivity(ShowPeopleActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        await { families().size == 4 }
    }

    private fun families(): List<String> {
        val adapter = activity.findViewById<RecyclerView>(R.id.recyclerView).adapter as PrimeAdapter
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as PersonDataHolder).data.family }
    }

    private inline fun <reified T : Fragment> shown(): T {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    private fun openFilter(): FilterDialogFragment {
        activity.findViewById<View>(R.id.filterImageView).performClick()
        return shown()
    }

    private fun FilterDialogFragment.row(item: FilterItem): FilterDataHolder {
        val adapter = getRootView().findViewById<RecyclerView>(R.id.recyclerView).adapter as PrimeAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it) }.filterIsInstance<FilterDataHolder>().first { it.filterItem == item }
    }

    private fun FilterDialogFragment.pick(item: FilterItem, title: String) {
        onItemClick(row(item))
        val sheet = shown<ItemListBottomSheetDialogFragment>()
        val adapter = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as PrimeAdapter
        await { (0 until adapter.itemCount).any { (adapter.getItem(it) as ItemListDataHolder).title == title } }
        sheet.onItemClick((0 until adapter.itemCount).map { adapter.getItem(it) as ItemListDataHolder }.first { it.title == title })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun View.find(text: String): View? = when {
        this is TextView && this.text == text -> this
        this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).find(text) }.firstOrNull()
        else -> null
    }

    private fun FilterDialogFragment.pickSkill(name: String) {
        onItemClick(row(FilterItem.CATEGORY))
        val sheet = shown<FilterSkillSelectionDialogFragment>()
        await { sheet.requireView().findViewById<RecyclerView>(R.id.categoriesRecyc).adapter?.itemCount ?: 0 > 0 }
        sheet.requireView().findViewById<EditText>(R.id.searchEditText).setText(name)
        await { sheet.requireView().find(name) != null }
        (sheet.requireView().find(name)!!.parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun FilterDialogFragment.click(id: Int) {
        getRootView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun province_city_gender_and_skill_narrow_the_people_list() {
        open()
        val dialog = openFilter()
        dialog.pick(FilterItem.PROVINCE, "تهران")
        dialog.pick(FilterItem.CITY, "تهران")
        dialog.pick(FilterItem.GENDER, "مرد")
        dialog.pickSkill("برنامه نویسی")
        assertEquals("برنامه نویسی", dialog.row(FilterItem.CATEGORY).subtitle)
        dialog.click(R.id.applyButton)
        await { families() == listOf("رضایی") }
    }

    @Test
    fun a_province_alone_narrows_and_remove_clears_the_filter() {
        open()
        openFilter().apply { pick(FilterItem.PROVINCE, "تهران"); click(R.id.applyButton) }
        await { families() == listOf("رضایی", "حسینی") }
        openFilter().click(R.id.removeButton)
        await { families().size == 4 }
    }

    @Test
    fun a_removed_choice_stays_removed_when_the_dialog_opens_again() {
        open()
        openFilter().apply { pickSkill("لوله کشی"); click(R.id.applyButton) }
        await { families() == listOf("کریمی") }
        openFilter().click(R.id.removeButton)
        await { families().size == 4 }
        val again = openFilter()
        assertEquals(app.getString(R.string.please_choose), again.row(FilterItem.CATEGORY).subtitle)
        assertTrue(again.selectedFilters.isEmpty())
    }
}
