/*
 * Passes AccessModel inserts and reads straight to the given AccessDao and adds no logic of its
 * own.
 */
package ir.nordetor.application.view.club

import androidx.lifecycle.LiveData

import ir.nordetor.application.model.db.club.AccessModel

class AccessRepository(val accessDao: AccessDao) {

    suspend fun add(accessModel: AccessModel) {
        accessDao.add(accessModel)
    }

    fun read(): LiveData<AccessModel> {
        return accessDao.read()
    }

}
