/*
 * Hosts a two-page log screen: page 0 lists call and message logs under a filter header, and page
 * 1 lets the user pick logs to delete. The delete icon switches between them. On page 0 it enters
 * selection mode, and on page 1 it writes the chosen ids to the deleted-SMS and deleted-call
 * tables off the main thread, then removes them from both fragments. Back press, the selection
 * fragment's cancel callback or the delayed step after a delete all return to page 0. The adapter
 * keeps both fragment fields pointing at the instances the pager shows.
 */
package ir.nordetor.application.view.log

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import ir.nordetor.application.R
import ir.nordetor.application.model.db.AppDatabase
import ir.nordetor.application.model.db.deleted.DeletedCallLogEntity
import ir.nordetor.application.model.db.deleted.DeletedSmsLogEntity
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.log.alllogs.AllLogsFragment
import ir.nordetor.application.view.log.selectlog.SelectLogsFragment
import ir.nordetor.application.view.log.selectlog.callback.ISelectLogsFragmentCallback
import kotlinx.android.synthetic.main.activity_logs.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogActivity : BaseActivity(R.layout.activity_logs, true), ISelectLogsFragmentCallback {
    /**
     * Both fragment fields are set in onCreate, but instantiateItem may replace them with restored
     * instances, so code should always reach the fragments through these fields.
     */
    private lateinit var sectionsPagerAdapter: SectionsPagerAdapter
    private lateinit var allLogsFragment: AllLogsFragment
    private lateinit var selectLogsFragment: SelectLogsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        toolbarTitleTextView.text = getString(R.string.title_activity_log)
        allLogsFragment = AllLogsFragment.newInstance()
        selectLogsFragment = SelectLogsFragment.newInstance().registerCallback(this)
        // Keeping the offscreen limit above the page count keeps both pages alive, so the two
        // fragments stay attached while the user switches pages.
        viewPager_log.setScrollDurationFactor(0.5)
        viewPager_log.offscreenPageLimit = 3
        sectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
        viewPager_log.adapter = sectionsPagerAdapter
        deleteImageView.setOnClickListener {
            // Page 0 means selection mode is off, so this click enters it. Any active filter is
            // cleared first so the selection page is not started from a filtered view.
            if (viewPager_log.currentItem == 0) {
                disableLogHeader()
                filterLogType(LogType.ALL)
                viewPager_log.setCurrentItem(1, true)
                deleteImageView.setImageResource(R.drawable.ic_delete_openned_24dp)
                selectLogsFragment.loadRecords()
            } else {
                // Page 1 means selection mode is on, so the second click deletes the current
                // selection.
                deleteSelectedLogs()
            }
        }
        initLogTypes()
    }

    // Stores the selected records as deleted, then removes them from both lists.
    private fun deleteSelectedLogs() = launch(Dispatchers.IO + exceptionHandler) {
        selectLogsFragment.selectedSet().run {
            // With an empty selection nothing is written and no toast is shown, and the screen
            // stays in selection mode.
            if (isEmpty()) return@launch
            val smsList = arrayListOf<Long>()
            val callList = arrayListOf<Long>()
            // Only the two message types go to the SMS list, and every other type, including the
            // call types, is treated as a call. For example, {incoming message id 5, outgoing call
            // id 9} gives smsList [5] and callList [9].
            forEach {
                if (listOf(
                        LogType.INCOMING_MESSAGE, LogType.OUTGOING_MESSAGE
                    ).contains(it.logType)
                ) {
                    smsList += it.logId
                } else callList += it.logId
            }
            val deletedSmsLogDao = AppDatabase.getInstance(applicationContext).deletedSmsLogDao()
            // insertAll runs even when one of the lists is empty.
            deletedSmsLogDao.insertAll(smsList.map { DeletedSmsLogEntity(it) })

            val deletedCallLogDao = AppDatabase.getInstance(applicationContext).deletedCallLogDao()
            deletedCallLogDao.insertAll(callList.map { DeletedCallLogEntity(it) })

            // The UI changes must run on the main thread, and they come only after both inserts
            // have finished.
            withContext(Dispatchers.Main) {
                this@LogActivity.showToast("با موفقیت حذف شد!")
                selectLogsFragment.delete(this@run)
                allLogsFragment.delete(this@run)
                // The 500 ms delay leaves the list removals visible on page 1 before the pager
                // slides back to page 0.
                Handler().postDelayed({ onCancelSelection() }, 500)
            }
        }
    }

    private fun filterLogType(logType: LogType) {
        allLogsFragment.filterLogType(logType)
    }

    /**
     * The four header icons act as one exclusive toggle group: selecting one clears the other
     * three and applies its filter, and tapping the selected one again clears it and filters back
     * to ALL.
     */
    private fun initLogTypes() {
        outgoingCallImageView.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                incomingCallImageView.isSelected = false
                outgoingMessageImageView.isSelected = false
                incomingMessageImageView.isSelected = false
                filterLogType(LogType.OUTGOING_CALL)
            } else {
                it.isSelected = false
                filterLogType(LogType.ALL)
            }
        }
        incomingCallImageView.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                outgoingCallImageView.isSelected = false
                outgoingMessageImageView.isSelected = false
                incomingMessageImageView.isSelected = false
                filterLogType(LogType.INCOMING_CALL)
            } else {
                it.isSelected = false
                filterLogType(LogType.ALL)
            }
        }
        outgoingMessageImageView.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                outgoingCallImageView.isSelected = false
                incomingCallImageView.isSelected = false
                incomingMessageImageView.isSelected = false
                filterLogType(LogType.OUTGOING_MESSAGE)
            } else {
                it.isSelected = false
                filterLogType(LogType.ALL)
            }
        }

        incomingMessageImageView.setOnClickListener {
            if (!it.isSelected) {
                it.isSelected = true
                outgoingCallImageView.isSelected = false
                incomingCallImageView.isSelected = false
                outgoingMessageImageView.isSelected = false
                filterLogType(LogType.INCOMING_MESSAGE)
            } else {
                it.isSelected = false
                filterLogType(LogType.ALL)
            }
        }
    }

    /**
     * Only clickability is restored here, so every icon comes back unselected, because
     * disableLogHeader cleared the selection.
     */
    private fun enableLogHeader() {
        outgoingCallImageView.isClickable = true
        incomingCallImageView.isClickable = true
        outgoingMessageImageView.isClickable = true
        incomingMessageImageView.isClickable = true
    }

    private fun disableLogHeader() {
        outgoingCallImageView.isSelected = false
        incomingCallImageView.isSelected = false
        outgoingMessageImageView.isSelected = false
        incomingMessageImageView.isSelected = false
        outgoingCallImageView.isClickable = false
        incomingCallImageView.isClickable = false
        outgoingMessageImageView.isClickable = false
        incomingMessageImageView.isClickable = false
    }

    /**
     * Shared exit from selection mode, called by the selection fragment and by the delayed step
     * after a delete.
     */
    override fun onCancelSelection() {
        enableLogHeader()
        viewPager_log.setCurrentItem(0, true)
        deleteImageView.setImageResource(R.drawable.ic_delete_closed_24dp)
    }

    /**
     * On page 1 back acts like cancelling selection mode, and only on page 0 does it leave the
     * activity.
     */
    override fun onBackPressed() {
        if (viewPager_log.currentItem == 1) {
            enableLogHeader()
            viewPager_log.setCurrentItem(0, true)
            deleteImageView.setImageResource(R.drawable.ic_delete_closed_24dp)
        } else super.onBackPressed()
    }

    /**
     * The selected count is not shown on this screen, so this callback does nothing.
     */
    override fun onCheckCountChanged(count: Int) = Unit

    inner class SectionsPagerAdapter(fm: FragmentManager) :
        FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Returns the activity's own fragment instances rather than new ones. Any position other
         * than 0 or 1 throws.
         */
        override fun getItem(position: Int): Fragment {
            return when (position) {
                0 -> allLogsFragment
                1 -> selectLogsFragment
                else -> throw NullPointerException()
            }
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // After recreation the state adapter can restore a saved fragment without calling
            // getItem. Reassigning the fields here, and registering the callback again, keeps
            // later delete and filter calls aimed at the visible fragments.
            val fragment = super.instantiateItem(container, position)
            when (position) {
                0 -> allLogsFragment = fragment as AllLogsFragment
                1 -> selectLogsFragment =
                    (fragment as SelectLogsFragment).registerCallback(this@LogActivity)
            }
            return fragment
        }

        override fun getCount() = 2
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, LogActivity::class.java)
            // NEW_TASK lets callers start this screen from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        const val REQUEST_CODE_RECEIVE_READ_LOG_PERMISSION = 7
        /**
         * The call log and SMS read permissions, with the request code above, for callers that
         * request access to these logs.
         */
        val RECEIVE_READ_LOG_PERMISSIONS = arrayOf(
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_SMS
        )
    }
}
