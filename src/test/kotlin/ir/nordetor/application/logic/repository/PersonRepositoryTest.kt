/*
 * Checks PersonRepository.load and loadMore against StubServer with a token for U1001. families
 * observes one load's LiveData until it reports SUCCESS or EMPTY and returns the family names, so
 * each assertion also fixes the result order. The load-more test adds twelve matching persons to
 * the stub and follows the paging.
 */
package ir.nordetor.application.logic.repository

import android.os.Looper
import androidx.lifecycle.LiveData
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.BisimchiSearchResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder
import kotlinx.coroutines.GlobalScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class PersonRepositoryTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server and token.
     */
    private val server = StubServer.startForTests()
    private val pref = PreferenceManager.getInstance(RuntimeEnvironment.getApplication()).apply {
        accessToken = server.state.newToken("U1001")
        userCode = "U1001"
    }

    @After
    fun stop() = server.stop()

    /**
     * Up to 250 rounds of idling the main looper and sleeping 20 ms, about 5 s, before failing.
     */
    private fun await(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("no answer")
    }

    private fun families(load: (PersonRepository) -> LiveData<Resource<List<BisimchiSearchResponseModel.Record>>>): List<String> {
        var last: Resource<List<BisimchiSearchResponseModel.Record>>? = null
        // observeForever needs no lifecycle owner, and only the last emitted value is kept.
        load(PersonRepository(pref)).observeForever { last = it }
        await { last?.status == Status.SUCCESS || last?.status == Status.EMPTY }
        return last!!.data!!.map { it.family }
    }

    @Test
    fun filters_group_favourites_and_distance_narrow_the_search() {
        // Province and gender together leave a single match.
        val filter = mapOf(FilterItem.PROVINCE to ItemListDataHolder("8", "تهران"), FilterItem.GENDER to ItemListDataHolder("2", "زن"))
        assertEquals(listOf("حسینی"), families { it.load(GlobalScope, "", filter = filter) })
        assertEquals(listOf("کریمی"), families { it.load(GlobalScope, "لوله", filter = mapOf()) })
        assertEquals(listOf("احمدی", "کریمی"), families { it.load(GlobalScope, "", groupId = "1") })
        assertEquals(listOf("کریمی"), families { it.load(GlobalScope, "", selected = "1") })
        // A distance range of 0 to 60000 around the given location leaves two persons, in that
        // order.
        val near = mapOf(FilterItem.DISTANCE to ItemListDataHolder("", "0,60000"))
        assertEquals(listOf("رضایی", "حسینی"), families { it.load(GlobalScope, "", location = "35.70,51.40", filter = near) })
    }

    @Test
    fun load_more_appends_the_next_page_until_the_total() {
        // Twelve copies of the first person, each with a new code and a shared family that the
        // search text matches.
        repeat(12) { i ->
            server.state.persons.add(server.state.persons[0].asJsonObject.deepCopy().apply {
                addProperty("person_code", "X$i"); addProperty("family", "نمونه")
            })
        }
        val repo = PersonRepository(pref)
        var last: Resource<List<BisimchiSearchResponseModel.Record>>? = null
        repo.load(GlobalScope, "نمونه").observeForever { last = it }
        // The first page holds 10 of the 12.
        await { last?.data?.size == 10 }
        repo.loadMore(GlobalScope)
        await { last?.data?.size == 12 }
        // A loadMore after all 12 are loaded must not grow the list; the size is checked at once,
        // without waiting.
        repo.loadMore(GlobalScope)
        assertEquals(12, repo.size())
    }
}
