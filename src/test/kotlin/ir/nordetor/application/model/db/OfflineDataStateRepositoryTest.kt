/*
 * Checks that OfflineDataStateRepository starts as NOT_EXISTS on a fresh database and that the
 * last setState wins when the state is read back.
 */
package ir.nordetor.application.model.db

import ir.nordetor.application.model.pref.OfflineDataStateEnum
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OfflineDataStateRepositoryTest {

    @Test
    fun state_round_trips_through_the_database() = runBlocking {
        val repository = OfflineDataStateRepository.getInstance(RuntimeEnvironment.getApplication())
        assertEquals(OfflineDataStateEnum.NOT_EXISTS, repository.getState())
        repository.setState(OfflineDataStateEnum.DOWNLOADED)
        // Two writes in a row: the read must return the second.
        repository.setState(OfflineDataStateEnum.COMPLETED)
        assertEquals(OfflineDataStateEnum.COMPLETED, repository.getState())
    }
}
