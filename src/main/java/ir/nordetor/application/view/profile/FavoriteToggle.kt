/*
 * Flips a person's favorite status on the server from the profile fragment and mirrors the result
 * in the UI. The request runs on the caller's coroutine context, and the outcome is handled on the
 * main thread. On success, the fragment's isFavorite flag flips, the star icon is swapped and an
 * update event is posted.
 */
package ir.nordetor.application.view.profile

import ir.nordetor.application.R
import ir.nordetor.application.logic.event.FavoritePeopleUpdateEvent
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showToast

import androidx.appcompat.widget.AppCompatImageView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun PersonProfileFragment.toggleFavoriteOnServer(personCode: String) {
    // isFavorite is a "1"/"0" string. "1" means the person is already a favorite, so the request
    // removes them, and any other value adds them.
    val resource = if (isFavorite == "1") {
        WebServiceManager.deleteFavoriteGroupMembers(
            PreferenceManager.getInstance(activityContext).accessToken,
            PreferenceManager.getInstance(activityContext).userCode,
            arrayListOf(personCode)
        )
    } else {
        WebServiceManager.favoriteGroupMembers(
            PreferenceManager.getInstance(activityContext).accessToken,
            PreferenceManager.getInstance(activityContext).userCode,
            arrayListOf(personCode)
        )
    }

    withContext(Dispatchers.Main) {
        when (resource.status) {
            Status.SUCCESS -> {
                val resourceData = resource.data as BaseResponseModel?

                showToast(resourceData?.message)

                // The flag flips only after success, so an error leaves the flag and the icon
                // unchanged.
                isFavorite = if (isFavorite == "1") "0" else "1"
                requireView().findViewById<AppCompatImageView>(R.id.starImageView).setImageResource(
                    if (isFavorite == "1") R.drawable.ic_star_fill_circle_green_24dp else R.drawable.ic_star_circle_green_24dp
                )

                FavoritePeopleUpdateEvent().post()
            }
            Status.ERROR -> showToast(resource.message)
            else -> {}
        }
    }
}
