package ir.nordetor.application.view.editprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.view.base.BaseActivity

/**
 * The screen that edits the signed-in user's profile. Written here only as far as the own profile
 * needs it: it opens for the user's person code; its form (EditUserProfileFragment) belongs to the
 * edit-profile issue.
 */
class EditUserProfileActivity : BaseActivity(R.layout.activity_edit_profile, true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
            getString(R.string.title_activity_edit_profile, intent.getStringExtra("personCode"))
    }

    companion object {
        fun start(context: Context, result: PersonProfileResponseModel.Result) =
            context.startActivity(Intent(context, EditUserProfileActivity::class.java).apply {
                putExtra("personCode", result.person?.firstOrNull()?.personCode)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
    }
}
