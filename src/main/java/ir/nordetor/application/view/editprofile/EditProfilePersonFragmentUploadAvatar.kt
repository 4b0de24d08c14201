/*
 * Handles each status update of an avatar upload for EditProfilePersonFragment. On SUCCESS it
 * shows the server message, closes the progress dialog, shows the uploaded image in the avatar
 * view and posts ProfileAvatarChangeEvent. On ERROR it closes the dialog and shows the error
 * message, and any other status is ignored.
 */
package ir.nordetor.application.view.editprofile

import androidx.appcompat.widget.AppCompatImageView
import ir.nordetor.application.R
import ir.nordetor.application.logic.event.ProfileAvatarChangeEvent
import ir.nordetor.application.model.remote.response.users.SendFileResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager

/**
 * @param resource upload avatar resource
 */
internal fun EditProfilePersonFragment.handleAvatarUpload(resource: Resource<*>) {
    when (resource.status) {
        Status.SUCCESS -> {
            // The data is cast as nullable, so a missing payload gives a null message and a null
            // image URL rather than a crash.
            showToast((resource.data as SendFileResponseModel?)?.message)
            ProgressDialogManager.getInstance(activity!!).dismiss()
            requireView().findViewById<AppCompatImageView>(R.id.avatarImageView).loadImage(
                (resource.data as SendFileResponseModel?)?.data?.fileUrl,
                true,
                R.drawable.ic_camera_gray_64dp
            )
            ProfileAvatarChangeEvent().post()
        }
        Status.ERROR -> {
            ProgressDialogManager.getInstance(activity!!).dismiss()
            showToast(resource.message)
        }
        else -> {}
    }
}
