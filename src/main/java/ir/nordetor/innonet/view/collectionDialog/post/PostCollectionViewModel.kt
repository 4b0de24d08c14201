/*
 * Sends collection data to the server through a repository, passing viewModelScope so that work is
 * bound to this view model's lifetime.
 */
package ir.nordetor.innonet.view.collectionDialog.post

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import ir.nordetor.application.model.remote.collectionDialog.PostCollectionDC
import ir.nordetor.application.view.collectionDialog.post.PostCollectionRepository

class PostCollectionViewModel(context: Context) : ViewModel() {

   /**
    * NewInstanceFactory alone only builds view models with no arguments, so this factory supplies
    * the Context that the constructor requires.
    */
   class Factory(val context: Context) : ViewModelProvider.NewInstanceFactory() {
       override fun <T : ViewModel> create(modelClass: Class<T>): T =
           PostCollectionViewModel(context) as T
   }

    val repo = PostCollectionRepository(context)

    suspend fun postCollectionDataToServer(
        args: PostCollectionDC
    ) {

        repo.sendCollectionDataToServer(viewModelScope, args)


    }
}
