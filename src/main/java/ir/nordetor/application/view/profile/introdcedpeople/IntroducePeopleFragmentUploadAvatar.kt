/*
 * Uploads an avatar image for a person from IntroducePeopleFragment and reports the outcome on
 * screen. The upload runs in the caller's context, then the result is passed to the main
 * dispatcher, where the loading indicator is hidden and, by status, the stored avatar, the
 * fragment's isAvatarUploaded flag and a toast or snackbar are updated.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.FileUploader
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.generateRandomId
import ir.nordetor.application.tools.extension.showLongToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

internal suspend fun IntroducePeopleFragment.uploadAvatar(
    avatarByteArray: ByteArray?,
    personCode: String
) = coroutineScope {
    // The random file name is generated with the coroutine scope as receiver
    val avatarId = generateRandomId() + ".jpg"
    // The caller must pass a non-null byte array, since the !! throws before any upload is sent.
    val avatarResponse = FileUploader.personAvatar(
        PreferenceManager.getInstance(activityContext).accessToken,
        personCode, avatarId, 4, 3, avatarByteArray!!, "profile avatar", 1
    )

    // Hiding the loading indicator and showing messages touch views, so they run on the main
    // thread only after the upload has returned.
    withContext(Dispatchers.Main) {
        this@uploadAvatar.hideLoading()
        // Statuses other than SUCCESS and ERROR only hide the loading indicator.
        when (avatarResponse.status) {
            Status.SUCCESS -> {
                // A success without a file url leaves the stored avatar and isAvatarUploaded
                // unchanged and shows no message.
                avatarResponse.data?.data?.fileUrl?.let {
                    PreferenceManager.getInstance(this@uploadAvatar.context)
                        .avatar = it

                    this@uploadAvatar.isAvatarUploaded = true
                        this@uploadAvatar.showLongToast(
                            getString(R.string.avatar_is_updated)
                        )
                }
            }
            Status.ERROR -> this@uploadAvatar.onFailureSnackbar(
                this@uploadAvatar.getString(R.string.avatar_is_not_uploaded)
            )
            else -> {}
        }
    }
}
