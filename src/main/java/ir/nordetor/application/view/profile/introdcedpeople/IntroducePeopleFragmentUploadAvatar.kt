package ir.nordetor.application.view.profile.introdcedpeople

import android.widget.Toast
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.FileUploader
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.tools.extension.generateRandomId
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * avatarByteArray must be non-null: the !! below throws before any upload is attempted.
 */
internal suspend fun IntroducePeopleFragment.uploadAvatar(
    avatarByteArray: ByteArray?,
    personCode: String
) = coroutineScope {
    // The random file name is generated with the coroutine scope as receiver
    val avatarId = generateRandomId() + ".jpg"
    val avatarResponse = FileUploader.personAvatar(
        PreferenceManager.getInstance(activityContext).accessToken,
        personCode, avatarId, 4, 3, avatarByteArray!!, "profile avatar", 1
    )

    // Hiding the loader, saving the avatar and showing messages all touch the UI, so they run on
    // the main thread after the upload returns.
    withContext(Dispatchers.Main) {
        this@uploadAvatar.hideLoading()
        when (avatarResponse) {
            is Resource.Success -> {
                // A success without object1 leaves the stored avatar and isAvatarUploaded
                // unchanged and shows no message.
                avatarResponse.successResponse.object1?.let {
                    PreferenceManager.getInstance(this@uploadAvatar.context)
                        .updateAvatar(it)

                    this@uploadAvatar.isAvatarUploaded = true
                        this@uploadAvatar.showToast(
                            getString(R.string.avatar_is_updated),
                            Toast.LENGTH_LONG
                        )
                }
            }
            is Resource.Failure -> this@uploadAvatar.onFailureSnackbar(
                this@uploadAvatar.getString(R.string.avatar_is_not_uploaded)
            )
        }
    }
}
