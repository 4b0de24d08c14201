/*
 * Shows the call and message log list in a RecyclerView, fed one LogRecord at a time from
 * AllLogsViewModel's logFlow, and lets the user act on each entry through swipe options and item
 * callbacks. onInitViews builds the adapter and swipe handler, then initViewModel observes logFlow
 * and asks the view model to load entries for LogType.ALL. Later, filterLogType and delete clear,
 * refill or prune that same adapter. Actions that need server data run a WebServiceManager call on
 * Dispatchers.IO with exceptionHandler behind a progress dialog, then switch to Main to dismiss it
 * and either open a screen or toast the error message. The adapter and viewModel fields are shared
 * by all these paths and stay null until onInitViews has run.
 */
package ir.nordetor.application.view.log.alllogs

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.logic.event.FavoritePeopleUpdateEvent
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.db.person.PersonEntity
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.LogRecord
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.hideWidget
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.tools.extension.withRole
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.SwipeMenuHandler
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import ir.nordetor.application.view.home.groups.dialog.addmember.GroupAddMemberDialogFragment
import ir.nordetor.application.view.log.LogType
import ir.nordetor.application.view.log.alllogs.adapter.AllLogsAdapter
import ir.nordetor.application.view.log.alllogs.callback.IAllLogViewHolderCallback
import ir.nordetor.application.view.people.dialog.addcontact.AddContactDialogFragment
import ir.nordetor.application.view.people.dialog.requestmembership.RequestContactMembershipDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactDialogFragment
import ir.nordetor.application.view.profile.ProfileActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions

class AllLogsFragment : BaseFragment(R.layout.fragment_all_logs), AllLogsAdapter.OnItemClick,
    EasyPermissions.PermissionCallbacks, MyFilterAdapter.CallMessageEvent,IAllLogViewHolderCallback {
    /**
     * The order matters here: the adapter must exist before initViewModel, because the observer
     * appends every emitted record to it, and the RecyclerView needs its adapter before the swipe
     * handler is attached.
     */
    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        adapter = AllLogsAdapter(this@AllLogsFragment)

        adapter?.setLogType(LogType.ALL)

        requireView().findViewById<RecyclerView>(R.id.recyclerView_allLog).adapter = adapter

        adapter?.sendData(this@AllLogsFragment)

        // activity!! throws if the fragment is not attached. Both the handler and the later
        // addOnItemTouchListener call look up the same RecyclerView by id.
        val swipeMenuHandler = SwipeMenuHandler(activity!!, requireView().findViewById<RecyclerView>(R.id.recyclerView_allLog))
        // The first call registers the option views. setSwipeable then names the swiping content
        // layout and the right and left menu layouts. starImageView and contentRelativeLayout are
        // taken from ir.nordetor.bisimchi.R, while the other ids come from the application's own
        // R.
        swipeMenuHandler.setSwipeOptionViews(
            R.id.cardImageView,
            R.id.shareImageView,
            ir.nordetor.bisimchi.R.id.starImageView,
            R.id.cellPhoneImageView,
            R.id.groupImageView
        )
            .setSwipeable(ir.nordetor.bisimchi.R.id.contentRelativeLayout, R.id.rightMenuLinearLayout, R.id.leftMenuLinearLayout, object : SwipeMenuHandler.OnSwipeOptionsClickListener {
                // Maps the clicked option id to an action on the record at that adapter position.
                // If getItem returns null, nothing happens. Every path returns false.
                override fun onSwipeOptionClicked(viewID: Int, position: Int): Boolean {
                    adapter?.getItem(position)?.let { logRecord ->
                        when (viewID) {
                            R.id.cardImageView -> requestContactMembership(logRecord.personEntity)

                            R.id.shareImageView -> ShareContactDialogFragment.newInstance(logRecord.personEntity.personCode).show(fragmentManager)

                            R.id.groupImageView -> GroupAddMemberDialogFragment.newInstance(logRecord.personEntity.personCode)
                                .show(fragmentManager)

                            ir.nordetor.bisimchi.R.id.starImageView -> toggleFavorite(logRecord)

                            // Prefills the add-contact dialog from the log entry's person and the
                            // logged number; the last argument is always passed as an empty
                            // string.
                            R.id.cellPhoneImageView -> AddContactDialogFragment.newInstance(
                                logRecord.personEntity.personCode,
                                logRecord.personEntity.name,
                                logRecord.personEntity.family,
                                logRecord.number,
                                ""
                            ).show(fragmentManager)
                        }
                    }

                    return false
                }
            })


        requireView().findViewById<RecyclerView>(R.id.recyclerView_allLog).addOnItemTouchListener(swipeMenuHandler)

        initViewModel()

    }

    /**
     * The avatar is fetched before the membership dialog opens, so the dialog can show the image.
     * If the response carries no imageUrl, an empty string is passed instead.
     */
    private fun requestContactMembership(personEntity: PersonEntity) {


        ProgressDialogManager.getInstance(activity!!).show()

        launch(Dispatchers.IO + exceptionHandler) {
            val token = PreferenceManager.getInstance(activityContext).accessToken
            val personCode = personEntity.personCode

            val requestAvatarResponseModel = WebServiceManager.requestAvatar(token, personCode)

            // Dialogs and toasts must run on Main. The progress dialog is dismissed for every
            // status, including any that fall into the empty else branch.
            withContext(Dispatchers.Main) {

                ProgressDialogManager.getInstance(activity!!).dismiss()

                when (requestAvatarResponseModel.status) {

                    Status.SUCCESS -> {
                        activity?.let {
                            // The dialog is built inside withRole for
                            // Role.GET_BISIMCHI_ACCESS_FOR_OTHERS, so whether it appears is
                            // decided by that extension.
                            it.withRole(Role.GET_BISIMCHI_ACCESS_FOR_OTHERS) {
                                val imageUrl = requestAvatarResponseModel.data?.result?.imageUrl ?: ""

                                RequestContactMembershipDialogFragment
                                    .newInstance(
                                        personEntity.name,
                                        personEntity.family,
                                        imageUrl,
                                        personEntity.personCode
                                    )
                                    .show(fragmentManager)
                            }
                        }
                    }

                    Status.ERROR -> {
                        showToast(
                            requestAvatarResponseModel.message
                        )
                    }

                    else -> {}
                }


            }
        }

    }

    private var adapter: AllLogsAdapter? = null

    /**
     * When true, onResume closes the host activity.
     */
    private var notAllowed = false

    private var viewModel: AllLogsViewModel? = null

    /**
     * The view model is scoped to this fragment through its Factory. The observer is bound to
     * viewLifecycleOwner, so emissions stop once the fragment's view is destroyed.
     */
    private fun initViewModel() {
        viewModel = ViewModelProvider(
            this,
            AllLogsViewModel.Factory()
        ).get(AllLogsViewModel::class.java)



        viewModel!!.logFlow.observe(
            viewLifecycleOwner, object : Observer<Resource<LogRecord>> {

                // Each emission carries a single record, not a list. The list therefore grows one
                // addItem per SUCCESS emission.
                override fun onChanged(resource: Resource<LogRecord>) {

                    when (resource.status) {
                        Status.EMPTY -> {
                            showToast("یافت نشد")

                            context?.let {
                                it.hideWidget(requireView().findViewById<ProgressBar>(R.id.alllogsProgressBar,))
                            }

                        }

                        Status.SUCCESS -> {

                            context?.let {
                                it.goneWidget(requireView().findViewById<ProgressBar>(R.id.alllogsProgressBar))
                            }

                            // A log without a known contact: report it and close the screen
                            if (resource.data?.personEntity?.personCode.isNullOrEmpty()) {
                                showToast("یافت نشد")

                                context?.let {
                                    it.hideWidget(requireView().findViewById<ProgressBar>(R.id.alllogsProgressBar))
                                }

                                // Posted on the main looper. activity?.finish does nothing if the
                                // fragment has been detached by the time it runs.
                                Handler(Looper.getMainLooper()).postDelayed({
                                    activity?.finish()
                                }, 2000)

                            }

                            resource.data?.let { log ->
                                adapter?.addItem(log)
                            }

                        }

                        Status.LOADING -> {

                            context?.let {
                                it.showWidget(requireView().findViewById<ProgressBar>(R.id.alllogsProgressBar))
                            }
                        }

                        // The message toast appears only when the message is non-null, and the
                        // activity is closed at once for any ERROR.
                        Status.ERROR -> {

                            context?.let {
                                it.goneWidget(requireView().findViewById<ProgressBar>(R.id.alllogsProgressBar))
                            }

                            resource.message?.let {
                                showLongToast(it)
                            }

                            activity?.finish()

                        }

                        else -> Unit

                    }
                }

            }
        )


        // Starts the initial load for all log types; results arrive through the observer
        // registered above.
        viewModel?.loadDeletedSet(requireContext(), LogType.ALL)
    }


    /**
     * The adapter is cleared before the new type is set and the reload starts, so entries of the
     * previous type don't mix with the new ones arriving through the same observer. Called before
     * onInitViews, both fields are null and the call does nothing.
     */
    fun filterLogType(logType: LogType) {

        adapter?.clearAll()
        adapter?.setLogType(logType)

        viewModel?.loadDeletedSet(requireContext(), logType)

    }

    override fun onResume() {
        super.onResume()
        if (notAllowed)
            activity?.finish()
    }


    /**
     * This pair and onItemCallClick/onItemMessageClick lead to the same callContact and
     * messageContact helpers.
     */
    override fun onCallClicked(dataHolder: LogRecord) {
        callContact(dataHolder)
    }

    override fun onMessageClicked(dataHolder: LogRecord) {
        messageContact(dataHolder)
    }

    /**
     * The current favorite state comes from the server profile, not from the LogRecord. Only the
     * first person in the result is passed to requestToggle. If data, result or person is null,
     * nothing further happens after the dialog closes.
     */
    private fun toggleFavorite(dataHolder: LogRecord) {
        ProgressDialogManager.getInstance(activity!!).show()

        launch(Dispatchers.IO + exceptionHandler) {
            val token = PreferenceManager.getInstance(activityContext).accessToken
            val personCode = dataHolder.personEntity.personCode

            val personProfileResponseModel = WebServiceManager.personProfile(token, personCode)

            withContext(Dispatchers.Main) {

                ProgressDialogManager.getInstance(activity!!).dismiss()

                when (personProfileResponseModel.status) {

                    Status.SUCCESS -> {
                        personProfileResponseModel.data?.result?.person?.get(0)?.let { person ->
                            requestToggle(person)
                        }
                    }

                    Status.ERROR -> {
                        showToast(personProfileResponseModel.message)
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * ContactUtils receives both the person code and the number recorded in the log entry.
     */
    private fun messageContact(logRecord: LogRecord) {
        ContactUtils.message(
            context = activityContext,
            personCode = logRecord.personEntity.personCode,
            phone = logRecord.number
        )
    }

    private fun callContact(logRecord: LogRecord) {
        ContactUtils.dial(
            context = activityContext,
            personCode = logRecord.personEntity.personCode,
            phone = logRecord.number
        )
    }

    /**
     * This is invoked from inside toggleFavorite's withContext(Dispatchers.Main) block. It picks
     * the opposite of the server's current state: an isFavorite of "1" removes the person from
     * favorites, and any other value, such as "0", adds them. In both cases the call sends a
     * one-element list holding personCode.
     */
    private suspend fun requestToggle(person: PersonProfileResponseModel.Person) {
        val token = PreferenceManager.getInstance(activityContext).accessToken
        val userCode = PreferenceManager.getInstance(activityContext).userCode
        val personCode = person.personCode

        val arrayList = arrayListOf(personCode)

        val response = if (person.isFavorite == "1")
            WebServiceManager.deleteFavoriteGroupMembers(token, userCode, arrayList)
        else
            WebServiceManager.favoriteGroupMembers(token, userCode, arrayList)

        withContext(Dispatchers.Main) {

            when (response.status) {
                // On success the response's own message is shown, and FavoritePeopleUpdateEvent is
                // posted so that other subscribers can refresh their favorites.
                Status.SUCCESS -> {
                    showToast(response.data?.message)
                    FavoritePeopleUpdateEvent().post()
                }
                Status.ERROR -> {
                    showToast(response.message)
                }
                else -> {}
            }
        }
    }

    companion object {
        /**
         * Attaches an empty arguments bundle; the fragment reads no arguments.
         */
        fun newInstance(): AllLogsFragment {
            val fragment = AllLogsFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }

        const val PERMISSION_REQUEST_CODE = 123
    }

    /**
     * Here data is used as the person code. The profile is fetched only to pass the favorite flag
     * to ProfileActivity, which defaults to "0" when the response holds no person.
     */
    override fun onItem(data: String) {

        ProgressDialogManager.getInstance(activity!!).show()

        launch(Dispatchers.IO + exceptionHandler) {
            val token = PreferenceManager.getInstance(activityContext).accessToken

            val personProfileResponseModel = WebServiceManager.personProfile(token, data)

            withContext(Dispatchers.Main) {

                ProgressDialogManager.getInstance(activity!!).dismiss()

                when (personProfileResponseModel.status) {

                    Status.SUCCESS -> {
                        activity?.let {
                            ProfileActivity.start(
                                context = it,
                                personCode = data,
                                isFavorite = personProfileResponseModel.data?.result?.person?.get(0)?.isFavorite
                                    ?: "0"
                            )
                        }
                    }


                    Status.ERROR -> {
                        showToast(personProfileResponseModel.message)
                    }
                    else -> {}
                }
            }
        }
    }


    override fun onItemCallClick(logRecord: LogRecord) {
        callContact(logRecord)
    }

    override fun onItemMessageClick(logRecord: LogRecord) {
        messageContact(logRecord)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * The rows are removed from the adapter at once, and the same list is then handed to the view
     * model's markAsDeleted.
     */
    fun delete(logs: List<LogRecord>) {
        adapter?.removeLogs(logs)
        viewModel?.markAsDeleted(logs)
    }

}
