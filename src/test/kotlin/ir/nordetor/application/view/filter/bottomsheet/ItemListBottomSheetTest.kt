/*
 * Tests the searchable list bottom sheets on their own, each shown over a new RegisterActivity,
 * with a stub server behind them. The init block stores an access token and user code for U1001 in
 * PreferenceManager, so the sheets load their data as that user. Titles are read straight from the
 * sheet's PrimeAdapter, and await polls by advancing the main looper.
 */
package ir.nordetor.application.view.filter.bottomsheet

import android.os.Looper
import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.callback.IItemListBottomSheetDialogFragmentCallback
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import ir.nordetor.application.view.filter.bottomsheet.collectioncategory.CollectionCategoryListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.socialnetwork.SocialNetworkListBottomSheetDialogFragment
import ir.nordetor.application.view.register.RegisterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class ItemListBottomSheetTest {
    private val server = StubServer.startForTests()

    /**
     * Runs after server is created, because property initialisers and init blocks run in
     * declaration order and the token comes from the server's state.
     */
    init {
        PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).apply {
            accessToken = server.state.newToken("U1001"); userCode = "U1001"
        }
    }

    @After
    fun stop() = server.stop()

    /**
     * Up to 150 rounds: advance the looper by 50 ms of fake time, check done, then sleep 20 ms of
     * real time so background threads can deliver. After about 3 s of sleeping the test fails with
     * "timed out".
     */
    private fun await(done: () -> Boolean) {
        repeat(150) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /**
     * Reads every title straight from the adapter's data holders, whether or not its row is laid
     * out.
     */
    private fun ItemListBottomSheetDialogFragment.titles(): List<String> {
        val adapter = requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter as PrimeAdapter
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as ItemListDataHolder).title }
    }

    private fun show(sheet: ItemListBottomSheetDialogFragment): ItemListBottomSheetDialogFragment {
        // Each sheet gets its own host activity.
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        sheet.show(activity.supportFragmentManager)
        // Idling runs the show transaction so requireView works afterwards.
        shadowOf(Looper.getMainLooper()).idle()
        return sheet
    }

    @Test
    fun social_network_search_narrows_and_a_pick_reaches_the_host_view() {
        val chosen = mutableListOf<Pair<FilterItem, String>>()
        val sheet = SocialNetworkListBottomSheetDialogFragment.newInstance()
            .registerCallback(object : IItemListBottomSheetDialogFragmentCallback {
                override fun onBottomSheetItemClicked(filterItem: FilterItem, dataHolder: ItemListDataHolder, hostView: android.view.View?) {
                    chosen.add(filterItem to dataHolder.id)
                }
            })
        show(sheet)
        // Two social networks load. Typing a prefix then narrows the list to one entry.
        await { sheet.titles().size == 2 }
        sheet.requireView().findViewById<AppCompatEditText>(R.id.searchEditText).setText("تلگ")
        await { sheet.titles() == listOf("تلگرام") }
        // The holder is built by hand with id 31. The callback must receive SOCIAL_NETWORK paired
        // with that id.
        sheet.onItemClick(ItemListDataHolder("31", "تلگرام"))
        assertEquals(listOf(FilterItem.SOCIAL_NETWORK to "31"), chosen)
    }

    @Test
    fun collection_category_sheet_lists_only_children_and_searches_them() {
        val sheet = show(CollectionCategoryListBottomSheetDialogFragment.newInstance())
        // Only child categories are listed: four of them, in this order.
        await { sheet.titles() == listOf("آموزشگاه", "دانشگاه", "بیمارستان", "داروخانه") }
        sheet.requireView().findViewById<AppCompatEditText>(R.id.searchEditText).setText("دانش")
        // Search narrows the list to the one title that contains the typed text.
        await { sheet.titles() == listOf("دانشگاه") }
    }
}
