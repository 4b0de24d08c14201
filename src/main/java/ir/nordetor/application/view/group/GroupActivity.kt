package ir.nordetor.application.view.group

import android.content.Context
import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseActivity
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

/**
 * A group's screen, opened from a group row; its toolbar shows the group's name.
 */
class GroupActivity : BaseActivity(R.layout.activity_group, true) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = intent.getStringExtra(ARG_GROUP_NAME)
    }

    companion object {
        const val ARG_GROUP_ID = "groupId"
        const val ARG_GROUP_NAME = "groupName"
        const val ARG_AVATAR_URL = "avatarUrl"
        const val ARG_IS_PIN = "isPin"

        fun start(context: Context, groupId: String, groupName: String, avatarUrl: String, isPin: String) {
            context.startActivity(
                context.intentFor<GroupActivity>(
                    ARG_GROUP_ID to groupId, ARG_GROUP_NAME to groupName, ARG_AVATAR_URL to avatarUrl, ARG_IS_PIN to isPin
                ).newTask()
            )
        }
    }
}
