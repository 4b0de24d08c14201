package ir.nordetor.application.view.editprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatTextView
import com.google.gson.Gson
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel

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
        showEditForm(fragment, { fragment.setProfileData(result) }) { save() }
    }

    private fun save() {
        // Both checks run: the first shows the banner, the second the message of the first miss.
        val complete = fragment.checkInformation()
        if (!fragment.passCondition() || !complete) return
        val args = fragment.collectInfo().apply { arzyabi = sharedViewModel.dataList.value?.map { it.arzyabiId.toString() } }
        val pref = PreferenceManager.getInstance(this)
        sendEdit({ WebServiceManager.editUser(pref.accessToken, pref.userCode, args) }) { fragment.uploadAvatar(null) }
    }

    companion object {
        fun start(context: Context, result: PersonProfileResponseModel.Result) =
            context.startActivity(Intent(context, EditUserProfileActivity::class.java).apply {
                putExtra("result", Gson().toJson(result))
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
    }
}
