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
 * Edits a person's profile in EditProfilePersonFragment. The profile comes as JSON in the intent
 * (its model is not Parcelable). Saving sends the form with the picked skills, then the new
 * avatar, and closes the screen; the profile screen reloads when it resumes.
 */
class EditProfilePersonActivity : BaseActivity(R.layout.activity_edit_profile, true) {

    private lateinit var fragment: EditProfilePersonFragment
    private val sharedViewModel: SharedViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val personCode = intent.getStringExtra("personCode")!!
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
            getString(R.string.title_activity_edit_profile, personCode)
        val result = Gson().fromJson(intent.getStringExtra("result"), PersonProfileResponseModel.Result::class.java)
        fragment = EditProfilePersonFragment.newInstance()
        showEditForm(fragment, { fragment.setProfileData(result) }) { save(personCode) }
    }

    private fun save(personCode: String) {
        // Both checks run: the first shows the banner, the second the message of the first miss.
        val complete = fragment.checkInformation()
        if (!fragment.passCondition() || !complete) return
        val args = fragment.collectInfo().apply { arzyabi = sharedViewModel.dataList.value?.map { it.arzyabiId.toString() } }
        sendEdit({
            WebServiceManager.editPerson(PreferenceManager.getInstance(this).accessToken, personCode, args)
        }) { fragment.uploadAvatar(personCode) }
    }

    companion object {
        fun start(context: Context, result: PersonProfileResponseModel.Result, personCode: String) =
            context.startActivity(Intent(context, EditProfilePersonActivity::class.java).apply {
                putExtra("personCode", personCode)
                putExtra("result", Gson().toJson(result))
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
    }
}
