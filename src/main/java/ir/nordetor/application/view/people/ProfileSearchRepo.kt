/*
 * Passes calls from the view model to ProfileSearchDao: it shares the DAO's LiveData of all rows
 * and forwards inserts and deletes.
 */
package ir.nordetor.application.view.people

import androidx.lifecycle.LiveData

import ir.nordetor.application.model.db.people.ProfileSearchModel

class ProfileSearchRepo(val profileSearchDao: ProfileSearchDao) {

    /**
     * Fetched once at construction; Room updates this LiveData whenever the table changes.
     */
    val getAll: LiveData<List<ProfileSearchModel>> = profileSearchDao.getImgs()


    suspend fun insertImg(profileSearchModel: ProfileSearchModel) {
        profileSearchDao.insertImg(profileSearchModel)
    }

    suspend fun deleteAll() {
        profileSearchDao.deleteAll()
    }
}
