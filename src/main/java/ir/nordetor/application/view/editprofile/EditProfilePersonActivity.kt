package ir.nordetor.application.view.editprofile

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.view.base.BaseActivity

/**
 * The screen that edits a person's profile. Written here only as far as the profile screen needs
 * it: it opens for the person code it is given; its form (EditProfilePersonFragment) belongs to
 * the edit-profile issue.
 */
class EditProfilePersonActivity : BaseActivity(R.layout.activity_edit_profile, true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text =
            getString(R.string.title_activity_edit_profile, intent.getStringExtra("personCode"))
    }

    companion object {
        fun start(context: Context, result: PersonProfileResponseModel.Result, personCode: String) =
            context.startActivity(Intent(context, EditProfilePersonActivity::class.java).apply {
                putExtra("personCode", personCode)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            })
    }
}
