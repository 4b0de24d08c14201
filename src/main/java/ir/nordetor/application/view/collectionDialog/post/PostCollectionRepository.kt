/*
 * Posts a new collection to the server, reading the access token from the preferences each time it
 * is called.
 */
package ir.nordetor.application.view.collectionDialog.post

import android.content.Context
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.collectionDialog.PostCollectionDC
import kotlinx.coroutines.CoroutineScope

/**
 * Sends a new collection with the signed-in user's token.
 */
class PostCollectionRepository(private val context: Context) {

    /**
     * Must be called from a coroutine. The token is read fresh on every call, so a token changed
     * between posts is picked up.
     */
    suspend fun sendCollectionDataToServer(scope: CoroutineScope, args: PostCollectionDC) =
        WebServiceManager.postCollectionData(PreferenceManager.getInstance(context).accessToken, args)
}
