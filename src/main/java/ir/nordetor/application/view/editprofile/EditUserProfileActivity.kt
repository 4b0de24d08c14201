package ir.nordetor.application.view.editprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Edits the signed-in user's profile in EditUserProfileFragment. The profile comes as JSON in the
 * intent (its model is not Parcelable). Saving sends the form with the picked skills, then the
 * new avatar, and closes the screen; the own profile reloads when it resumes.
 */
class EditUserProfileActivity : BaseActivity(R.layout.activity_edit_profile, true) {

    private lateinit var fragment: EditUserProfileFragment
    private val sharedViewModel: SharedViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val result = Gson().fromJson(intent.getStringExtra("result"), PersonProfileResponseModel.Result::class.java)
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
            getString(R.string.title_activity_edit_profile, result.person?.firstOrNull()?.personCode)
        fragment = EditUserProfileFragment.newInstance()
        // The form is filled in once its views are made, before it starts.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f !== fragment) return
                fragment.setProfileData(result)
                // The buttons of the form's "save changes?" panel, which Back shows.
                v.findViewById<View>(R.id.saveChangesButton).setOnClickListener { save() }
                v.findViewById<View>(R.id.discardChangesButton).setOnClickListener { finish() }
            }
        }, false)
        supportFragmentManager.beginTransaction().replace(R.id.containerFrameLayout, fragment).commitNow()
        findViewById<View>(R.id.saveTextView).setOnClickListener { save() }
    }

    private fun save() {
        // Both checks run: the first shows the banner, the second the message of the first miss.
        val complete = fragment.checkInformation()
        if (!fragment.passCondition() || !complete) return
        val args = fragment.collectInfo().apply { arzyabi = sharedViewModel.dataList.value?.map { it.arzyabiId.toString() } }
        val progress = ProgressDialogManager.getInstance(this)
        progress.show()
        launch(Dispatchers.IO + exceptionHandler) {
            val pref = PreferenceManager.getInstance(this@EditUserProfileActivity)
            val resource = WebServiceManager.editUser(pref.accessToken, pref.userCode, args)
            if (resource.status == Status.SUCCESS) {
                withContext(Dispatchers.Main) { showToast(resource.data?.message) }
                fragment.uploadAvatar(null)
                withContext(Dispatchers.Main) { finish() }
            } else withContext(Dispatchers.Main) {
                progress.dismiss()
                showToast(resource.message)
            }
        }
    }

    companion object {
        fun start(context: Context, result: PersonProfileResponseModel.Result) =
            context.startActivity(Intent(context, EditUserProfileActivity::class.java).apply {
                putExtra("result", Gson().toJson(result))
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
    }
}
