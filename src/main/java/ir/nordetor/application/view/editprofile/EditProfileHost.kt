package ir.nordetor.application.view.editprofile

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.model.remote.response.persons.EditPersonResponseModel
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shows the edit form and fills it once its views are made, before it starts; wires the save
 * buttons (the toolbar's and those of the form's "save changes?" panel, which Back shows).
 */
internal fun BaseActivity.showEditForm(form: Fragment, fill: () -> Unit, save: () -> Unit) {
    supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            if (f !== form) return
            fill()
            v.findViewById<View>(R.id.saveChangesButton).setOnClickListener { save() }
            v.findViewById<View>(R.id.discardChangesButton).setOnClickListener { finish() }
        }
    }, false)
    supportFragmentManager.beginTransaction().replace(R.id.containerFrameLayout, form).commitNow()
    findViewById<View>(R.id.saveTextView).setOnClickListener { save() }
}

/** Sends the edit, then the new avatar, and closes the screen; a refusal shows the server's message. */
internal fun BaseActivity.sendEdit(
    edit: suspend () -> Resource<EditPersonResponseModel>,
    uploadAvatar: suspend () -> Unit
) {
    val progress = ProgressDialogManager.getInstance(this)
    progress.show()
    launch(Dispatchers.IO + exceptionHandler) {
        val resource = try { edit() } catch (e: Exception) {
            withContext(Dispatchers.Main) { progress.dismiss() }
            throw e
        }
        if (resource.status == Status.SUCCESS) {
            withContext(Dispatchers.Main) { showToast(resource.data?.message) }
            uploadAvatar()
            withContext(Dispatchers.Main) { finish() }
        } else withContext(Dispatchers.Main) {
            progress.dismiss()
            showToast(resource.message)
        }
    }
}
