/*
 * Tests the people list's filter dialog and the bottom sheets its rows open, against a stub
 * server. Each test calls open, which sets activity to a people list showing the four seeded
 * people. It then opens the dialog with openFilter, picks values through pick or pickSkill, and
 * applies or removes the filter. The helpers find rows through adapter data holders rather than
 * through views, scroll to them and idle the main looper after each click so fragment transactions
 * and posted work finish.
 */
package ir.nordetor.application.view.homeNewCategory.showPeople

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.bottomsheet.dataholder.FilterDataHolder
import ir.nordetor.application.view.filter.FilterDialogFragment
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.FilterSkillSelectionDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.home.closeSearchHistory
import ir.nordetor.application.view.home.families
import ir.nordetor.application.view.home.find
import ir.nordetor.application.view.home.openPeopleList
import ir.nordetor.application.view.main.closeMainPage
import ir.nordetor.application.view.main.openMainPage
import ir.nordetor.application.view.settings.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** The filter button of the people list, its dialog and the sheets it opens. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
class FilterDialogTest {
    private val server = StubServer.startForTests()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set only by open, so every test must call open before any helper that reads activity.
     */
    private lateinit var activity: ShowPeopleActivity

    @After
    fun stop() {
        closeMainPage()
        server.stop()
        closeSearchHistory()
    }

    private fun await(done: () -> Boolean) = waitFor(done)

    private fun open() {
        activity = openMainPage(server, 4).openPeopleList()
        // Four people are seeded, so this waits for the unfiltered list.
        await { activity.families().size == 4 }
    }

    /**
     * Idles so pending fragment transactions commit. It then returns the last fragment of type T,
     * which is the newest when a dialog has been opened again. last throws if none is present.
     */
    private inline fun <reified T : Fragment> shown(): T {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    private fun openFilter(): FilterDialogFragment {
        activity.findViewById<View>(R.id.filterImageView).performClick()
        return shown()
    }

    /**
     * Searches the adapter's data holders rather than bound views, so a row that is scrolled off
     * screen is still found. first throws if the item is absent.
     */
    private fun FilterDialogFragment.row(item: FilterItem): FilterDataHolder {
        val adapter = getRootView().findViewById<RecyclerView>(R.id.recyclerView).adapter as PrimeAdapter
        return (0 until adapter.itemCount).map { adapter.getItem(it) }.filterIsInstance<FilterDataHolder>().first { it.filterItem == item }
    }

    /** Taps the list's row whose data holder matches. */
    private fun RecyclerView.tap(matches: (Any) -> Boolean) {
        // first throws when no holder matches. The scroll is followed by an idle so the row is
        // bound before findViewHolderForAdapterPosition, and the idle after the click runs what
        // the click posted.
        val position = (0 until adapter!!.itemCount).first { matches((adapter as PrimeAdapter).getItem(it)) }
        scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun FilterDialogFragment.tapRow(item: FilterItem) =
        getRootView().findViewById<RecyclerView>(R.id.recyclerView).tap { (it as? FilterDataHolder)?.filterItem == item }

    private fun FilterDialogFragment.pick(item: FilterItem, title: String) {
        tapRow(item)
        val sheet = shown<ItemListBottomSheetDialogFragment>()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The sheet's options arrive asynchronously, so this waits until one with the title exists
        // before tapping it.
        await { (0 until list.adapter!!.itemCount).any { ((list.adapter as PrimeAdapter).getItem(it) as ItemListDataHolder).title == title } }
        list.tap { (it as ItemListDataHolder).title == title }
    }

    private fun FilterDialogFragment.pickSkill(name: String) {
        tapRow(FilterItem.CATEGORY)
        val sheet = shown<FilterSkillSelectionDialogFragment>()
        // Waits for the category list to fill before typing, then waits for a view showing the
        // typed name.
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
        await { activity.families() == listOf("رضایی") }
        // Opened again, the category row shows the applied skill.
        val again = openFilter()
        val category = again.getRootView().findViewById<RecyclerView>(R.id.recyclerView)
            .findViewHolderForAdapterPosition(again.row(FilterItem.CATEGORY).listPosition)!!.itemView
        assertEquals("برنامه نویسی", category.findViewById<TextView>(R.id.subtitleTextView).text.toString())
    }

    @Test
    fun search_inside_the_city_sheet_narrows_the_cities_of_the_province() {
        open()
        val dialog = openFilter()
        dialog.pick(FilterItem.PROVINCE, "تهران")
        dialog.tapRow(FilterItem.CITY)
        val sheet = shown<ItemListBottomSheetDialogFragment>()
        val adapter = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as PrimeAdapter
        val titles = { (0 until adapter.itemCount).map { (adapter.getItem(it) as ItemListDataHolder).title } }
        // With the province chosen, the city sheet lists that province's two cities. The typed
        // text then keeps only the matching one.
        await { titles() == listOf("تهران", "شهریار") }
        sheet.requireView().findViewById<EditText>(R.id.searchEditText).setText("شهر")
        await { titles() == listOf("شهریار") }
    }

    @Test
    fun a_province_alone_narrows_and_remove_clears_the_filter() {
        open()
        openFilter().apply { pick(FilterItem.PROVINCE, "تهران"); click(R.id.applyButton) }
        // The province alone leaves two families, and the filter chip bar becomes visible.
        await { activity.families() == listOf("رضایی", "حسینی") }
        val chips = activity.findViewById<View>(R.id.filterBaseRecycler)
        assertTrue(chips.isShown)
        // Remove restores all four people and hides the chip bar.
        openFilter().click(R.id.removeButton)
        await { activity.families().size == 4 }
        assertFalse(chips.isShown)
    }

    @Test
    fun a_removed_choice_stays_removed_when_the_dialog_opens_again() {
        open()
        openFilter().apply { pickSkill("لوله کشی"); click(R.id.applyButton) }
        await { activity.families() == listOf("کریمی") }
        openFilter().click(R.id.removeButton)
        await { activity.families().size == 4 }
        val again = openFilter()
        // After remove, a reopened dialog shows the please_choose text and holds no selected
        // filters.
        assertEquals(app.getString(R.string.please_choose), again.row(FilterItem.CATEGORY).subtitle)
        assertTrue(again.selectedFilters.isEmpty())
        // A skill picked and left with Back is not shown when the dialog opens again.
        again.pickSkill("لوله کشی")
        // A skill picked and then left with Back is not kept: the next dialog still shows
        // please_choose.
        again.requireDialog().onBackPressed()
        assertEquals(app.getString(R.string.please_choose), openFilter().row(FilterItem.CATEGORY).subtitle)
    }
}
