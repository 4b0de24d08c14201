/*
 * LiveData whose constructor posts null, so observers receive null after the next main-thread
 * pass.
 */
package ir.nordetor.application.model.remote.utils

import androidx.lifecycle.LiveData

/**
 * A LiveData that holds null.
 */
class AbsentLiveData<T> private constructor() : LiveData<T>() {
    init {
        postValue(null)
    }

    companion object {
        fun <T> create(): LiveData<T> = AbsentLiveData()
    }
}
