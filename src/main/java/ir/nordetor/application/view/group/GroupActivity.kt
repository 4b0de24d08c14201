/*
 * A group's id and name come from the intent. The member list and the member-selection fragment
 * take turns in groupFragmentContainer, and the toolbar title follows them: the group name for the
 * list, the ticked count while selecting. Adding goes through AddMemberGroupActivity for a result.
 * Renaming and deleting come back through the dialog callbacks. The server calls all go through
 * request, which reads the stored token and user code, posts GroupUpdateEvent on success and then
 * runs the caller's step. groupName is kept up to date so the title can be restored.
 */
package ir.nordetor.application.view.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import ir.nordetor.application.R
import ir.nordetor.application.logic.event.GroupUpdateEvent
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.base.BaseResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.group.addmembergroup.AddMemberGroupActivity
import ir.nordetor.application.view.group.dialog.ShareGroupDialogFragment
import ir.nordetor.application.view.group.dialog.changegroupname.ChangeGroupNameDialogFragment
import ir.nordetor.application.view.group.dialog.changegroupname.IChangeGroupNameDialogFragmentCallback
import ir.nordetor.application.view.group.dialog.deletegroup.DeleteGroupDialogFragment
import ir.nordetor.application.view.group.dialog.deletegroup.IDeleteGroupDialogFragmentCallback
import ir.nordetor.application.view.group.groupmembers.GroupMembersFragment
import ir.nordetor.application.view.group.selectgroupmembers.SelectGroupMembersFragment
import ir.nordetor.application.view.group.selectgroupmembers.callback.ISelectGroupMembersFragmentCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

/**
 * A group's screen, opened from a group row: its members, and in the toolbar adding members,
 * choosing members to message, sharing, renaming and deleting the group.
 */
class GroupActivity : BaseActivity(R.layout.activity_group, true), ISelectGroupMembersFragmentCallback,
    IChangeGroupNameDialogFragmentCallback, IDeleteGroupDialogFragmentCallback {

    /**
     * Empty when the extra is missing. That empty id is then sent to every request and fragment.
     */
    private lateinit var groupId: String
    private lateinit var groupName: String
    /**
     * Reassigned by each showMembers call; memberCodes always reads the latest instance.
     */
    private lateinit var membersFragment: GroupMembersFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        groupId = intent.getStringExtra(ARG_GROUP_ID) ?: ""
        groupName = intent.getStringExtra(ARG_GROUP_NAME) ?: ""
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = groupName
        showMembers()

        findViewById<View>(R.id.addMemberImageView).setOnClickListener {
            // The current member codes are passed along so that they start out chosen. A missing
            // pin extra defaults to "0".
            AddMemberGroupActivity.start(
                this, groupId, intent.getStringExtra(ARG_AVATAR_URL) ?: "", groupName,
                intent.getStringExtra(ARG_IS_PIN) ?: "0", memberCodes()
            )
        }
        findViewById<View>(R.id.selectMembersImageView).setOnClickListener {
            // The member list is swapped out here; onSelectionCancelled brings it back through
            // showMembers.
            supportFragmentManager.beginTransaction().replace(
                R.id.groupFragmentContainer, SelectGroupMembersFragment.newInstance(groupId).registerCallback(this)
            ).commit()
        }
        findViewById<View>(R.id.shareGroupImageView).setOnClickListener {
            ShareGroupDialogFragment.newInstance(groupId).show(supportFragmentManager)
        }
        findViewById<View>(R.id.editGroupImageView).setOnClickListener {
            ChangeGroupNameDialogFragment.newInstance(groupName).registerCallback(this).show(supportFragmentManager)
        }
        findViewById<View>(R.id.deleteGroupImageView).setOnClickListener {
            DeleteGroupDialogFragment.newInstance(groupName).registerCallback(this).show(supportFragmentManager)
        }
    }

    private fun showMembers() {
        membersFragment = GroupMembersFragment.newInstance(groupId)
        supportFragmentManager.beginTransaction().replace(R.id.groupFragmentContainer, membersFragment).commit()
    }

    /**
     * Gives an empty list while the members fragment has no list, so every pick then counts as
     * new.
     */
    private fun memberCodes() = membersFragment.getGroupMemberList()?.map { it.data.personCode } ?: listOf()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled picks are ignored.
        if (requestCode != AddMemberGroupActivity.REQUEST_CODE || resultCode != Activity.RESULT_OK) return
        @Suppress("UNCHECKED_CAST")
        val selected = data?.getSerializableExtra(AddMemberGroupActivity.ARG_SELECTED_MEMBERS) as? Set<String> ?: return
        // Only new codes are sent. With {a, b, c} picked and members [a, d], added is [b, c]; d,
        // though unticked, is not removed from the group.
        val added = ArrayList(selected - memberCodes().toSet())
        // No request is made when every pick is already a member.
        if (added.isEmpty()) return
        request({ WebServiceManager.addPersonGroup(it.accessToken, it.userCode, groupId, added) }) { message ->
            showToast(message)
            // Reloads the member list so the new people show up.
            membersFragment.retry()
        }
    }

    override fun onGroupNameChangeConfirmed(groupName: String) {
        request({ WebServiceManager.editGroup(it.accessToken, it.userCode, groupId, groupName) }) { message ->
            showToast(message)
            // Stored only after the server accepts, so later rename dialogs and the title restore
            // use the accepted name.
            this.groupName = groupName
            findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = groupName
        }
    }

    override fun onDeleteGroupConfirmed() {
        request({ WebServiceManager.deleteGroup(it.accessToken, it.userCode, groupId) }) { message ->
            showToast(message)
            finish()
        }
    }

    /** Runs call on IO; on success posts GroupUpdateEvent and hands the server's message on. */
    private fun <T : BaseResponseModel> request(call: suspend (PreferenceManager) -> Resource<T>, onSuccess: (String?) -> Unit) {
        // Exceptions thrown by call go to exceptionHandler and never reach the Status branches
        // below.
        launch(Dispatchers.IO + exceptionHandler) {
            // Preferences are read at call time, so the current token is used.
            val result = call(PreferenceManager.getInstance(this@GroupActivity))
            withContext(Dispatchers.Main) {
                when (result.status) {
                    Status.SUCCESS -> {
                        // Posted on the main thread, before onSuccess, and only on SUCCESS.
                        GroupUpdateEvent().post()
                        onSuccess(result.data?.message)
                    }
                    // LOADING and any other status are ignored.
                    Status.ERROR -> showToast(result.message)
                    else -> {
                    }
                }
            }
        }
    }

    override fun onSelectionCancelled() {
        // Puts back the group name that onCheckCountChanged replaced.
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = groupName
        showMembers()
    }

    override fun onCheckCountChanged(count: Int) {
        findViewById<AppCompatTextView>(R.id.toolbarTitleTextView).text = getString(R.string.group_selected_count, count)
    }

    companion object {
        const val ARG_GROUP_ID = "groupId"
        const val ARG_GROUP_NAME = "groupName"
        const val ARG_AVATAR_URL = "avatarUrl"
        const val ARG_IS_PIN = "isPin"

        /**
         * newTask adds FLAG_ACTIVITY_NEW_TASK, so a context that is not an activity can start the
         * screen.
         */
        fun start(context: Context, groupId: String, groupName: String, avatarUrl: String, isPin: String) {
            context.startActivity(
                context.intentFor<GroupActivity>(
                    ARG_GROUP_ID to groupId, ARG_GROUP_NAME to groupName, ARG_AVATAR_URL to avatarUrl, ARG_IS_PIN to isPin
                ).newTask()
            )
        }
    }
}
