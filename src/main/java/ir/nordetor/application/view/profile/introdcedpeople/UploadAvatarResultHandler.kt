/*
 * Applies an avatar upload result to the introduce-person screen. On success it shows the server
 * message and loads the returned file URL into the avatar image, using the gray camera drawable as
 * a fallback. It then clears the form and goes to the main page. On error it shows the error
 * message, and the progress dialog is dismissed afterwards whatever the status was.
 */
package ir.nordetor.application.view.profile.introdcedpeople

import androidx.appcompat.widget.AppCompatImageView
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.users.SendFileResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager

internal class UploadAvatarResultHandler(private val resource: Resource<*>,private val fragment: IntroducePeopleFragment) {
    fun handle()=when (resource.status) {
        Status.SUCCESS -> {
            val response=resource.data as SendFileResponseModel?
            fragment.showToast(response?.message)
            fragment.view!!.findViewById<AppCompatImageView>(R.id.avatarImageView)
                .loadImage((resource.data as SendFileResponseModel?)?.data?.fileUrl,true,R.drawable.ic_camera_gray_64dp)
            fragment.clearFields()
            fragment.gotoMainPage()
        }
        Status.ERROR -> fragment.showToast(resource.message)
        else -> {}
    }.also { ProgressDialogManager.getInstance(fragment.activity!!).dismiss() }
}
