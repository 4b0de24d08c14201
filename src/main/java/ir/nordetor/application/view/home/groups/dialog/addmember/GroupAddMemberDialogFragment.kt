/*
 * Shows a dialog in which the person given to newInstance is added to or removed from groups.
 * onInitViews sizes the window, reads personCode, builds the view model, registers with EventBus
 * and observes viewModel.groups. When groups load, the list is shown through
 * AddMemberIntoGroupAdapter, whose callback arms the confirm button to send one add or delete
 * request per group id, off the main thread, and to report the result on the main thread. Search
 * text and voice results reach viewModel.search through searchTimerWatchDog, while the progress
 * bar is faded in and out. A sticky AddGroupEvent with data true reloads the groups.
 */
package ir.nordetor.application.view.home.groups.dialog.addmember

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.logic.event.GroupUpdateEvent
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.home.dataholder.GroupAddMemberDataHolder
import ir.nordetor.application.model.remote.response.users.AddPersonGroupResponseModel
import ir.nordetor.application.model.remote.response.users.DeleteGroupMembersResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.component.MaxHeightRecyclerView
import ir.nordetor.application.view.component.TimerWatchDog
import ir.nordetor.application.view.home.groups.IsendGroupsId
import ir.nordetor.application.view.home.groups.dialog.AddMemberIntoGroupAdapter
import ir.nordetor.application.view.home.groups.dialog.addgroup.AddGroupDialogFragment
import ir.nordetor.application.view.home.groups.dialog.addgroup.AddGroupEvent
import ir.nordetor.application.view.home.groups.dialog.addgroup.IAddGroupDialogFragmentCallback
import ir.nordetor.application.view.home.groups.dialog.addmember.adapter.GroupAddMemberAdapter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GroupAddMemberDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_group_add_member),
    OnRecyclerViewItemClickListener, IsendGroupsId {

    /**
     * Built in onInitViews and later read only for its itemCount after a delete; the list on
     * screen is switched to addMemberIntoGroupAdapter once groups load.
     */
    lateinit var adapter: GroupAddMemberAdapter
    lateinit var addMemberIntoGroupAdapter: AddMemberIntoGroupAdapter
    /**
     * Read from the "personCode" argument; it is the single member id sent in every add or delete
     * request.
     */
    lateinit var personCode : String
    /**
     * View Model
     */
    private lateinit var viewModel: GroupAddMemberViewModel

    /**
     * Watch dog for search operation
     */
    private val searchTimerWatchDog = TimerWatchDog(500)
    private var groupId = ""

    companion object {
        /**
         * Stores personCode under the same "personCode" key that onInitViews reads, so a dialog
         * made without this method gets an empty string.
         */
        fun newInstance(personCode : String): GroupAddMemberDialogFragment {
            val dialog = GroupAddMemberDialogFragment()
            val bundle = Bundle()
            bundle.putString("personCode", personCode)
            dialog.arguments = bundle
            return dialog
        }
    }

    override fun onInitViews(rootView: View) {
        initWindow()

        personCode = arguments?.getString("personCode") ?: ""
        rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)

        val recyclerView = rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
        // Registers this fragment as the item click listener, so taps reach the onItemClick
        // overrides at the end of the class.
        adapter = PrimeAdapter.with(recyclerView).setLayoutManager(LinearLayoutManager(activity))
            .setHasFixedSize(true).setItemClickListener(this).set()
            .build(GroupAddMemberAdapter::class.java)

        viewModel = ViewModelProvider(
            this,
            GroupAddMemberViewModel.Factory(activityContext, "private")
        ).get(GroupAddMemberViewModel::class.java)

        // Registration must come after viewModel is assigned: EventBus delivers the latest sticky
        // AddGroupEvent to getData during register, and getData calls viewModel.retry.
        EventBus.getDefault().register(this)

        viewModel.groups.observe(this, Observer {
            // A null payload is treated as an empty list, so the adapter below is always built.
            val data = it.data ?: arrayListOf()
            when (it.status) {
                Status.SUCCESS, Status.EMPTY -> {
                    hideProgress(showEmptyState = data.isEmpty())
                   // A new adapter is built on every SUCCESS or EMPTY emission. Each time its
                   // callback fires, it replaces the confirm listener, so the arguments of the
                   // latest callback decide what confirm sends.
                   addMemberIntoGroupAdapter = AddMemberIntoGroupAdapter(data){ primeDataHolder, isAdd, list ->
                       // Each selected group is added or removed for this person on confirm
                       rootView.findViewById<MaterialButton>(R.id.confirm).setOnClickListener {
                           // One request is launched per entry in list, and every entry gets the
                           // same add or delete choice. For example, two group ids with isAdd true
                           // give two addPersonGroup calls, each carrying arrayListOf(personCode).
                           for (pri in list){
                               // If the holder is not a GroupAddMemberDataHolder, confirm sends
                               // nothing for any entry.
                               if (primeDataHolder is GroupAddMemberDataHolder) {
                                   if (isAdd) {
                                       // The network call runs on Dispatchers.IO with
                                       // exceptionHandler attached, and the token and user code
                                       // are read fresh from PreferenceManager on each launch.
                                       launch(Dispatchers.IO + exceptionHandler) {
                                           val token =
                                               PreferenceManager.getInstance(activityContext).accessToken
                                           val userCode =
                                               PreferenceManager.getInstance(activityContext).userCode
                                           val addPersonGroup =
                                               WebServiceManager.addPersonGroup(
                                                   token,
                                                   userCode,
                                                   pri,
                                                   arrayListOf(personCode)
                                               )

                                           // Toasts, dismiss and event posting run back on the
                                           // main thread.
                                           withContext(Dispatchers.Main) {
                                               when (addPersonGroup.status) {
                                                   Status.SUCCESS -> {
                                                       // On success the dialog closes and a
                                                       // GroupUpdateEvent is posted. With several groups,
                                                       // each successful request repeats this, so several
                                                       // toasts and events can follow.
                                                       dismiss()
                                                       // A null data payload leaves the toast message null.
                                                       val data = addPersonGroup.data as AddPersonGroupResponseModel?
                                                       showToast(data?.message)
                                                       GroupUpdateEvent().post()
                                                   }
                                                   Status.ERROR -> {
                                                       showToast(addPersonGroup.message)
                                                   }
                                                   else -> {}
                                               }
                                           }
                                       }
                                   } else {
                                       launch(Dispatchers.IO + exceptionHandler) {
                                           val token =
                                               PreferenceManager.getInstance(activityContext).accessToken
                                           val userCode =
                                               PreferenceManager.getInstance(activityContext).userCode
                                           val deletePersonGroup =
                                               WebServiceManager.deleteGroupMembers(
                                                   token,
                                                   userCode,
                                                   pri,
                                                   arrayListOf(personCode)
                                               )

                                           withContext(Dispatchers.Main) {
                                               // SUCCESS and ERROR are acted on here; any other status
                                               // leaves the dialog open with no message.
                                               when (deletePersonGroup.status) {
                                                   Status.SUCCESS -> {
                                                       val data = deletePersonGroup.data as DeleteGroupMembersResponseModel?
                                                       showToast(data?.message)
                                                       // A second, fixed toast is shown through the root
                                                       // view's context after the server's own message.
                                                       rootView.context?.showToast("حذف شد")
                                                       dismiss()
                                                       // Checked after dismiss; the progress bar fades out
                                                       // only when GroupAddMemberAdapter holds no items.
                                                       if (adapter.itemCount == 0)
                                                           hideProgress(showEmptyState = true)
                                                       GroupUpdateEvent().post()
                                                   }
                                                   Status.ERROR -> {
                                                       showToast(deletePersonGroup.message)
                                                   }
                                                   else -> {}
                                               }
                                           }
                                       }
                                   }
                               }

                           }
                       }
                   }

                    // Set inside the observer, so cancel only responds after the first SUCCESS or
                    // EMPTY result.
                    rootView.findViewById<MaterialButton>(R.id.cancel).setOnClickListener{
                        dismiss()
                    }

                    // Replaces the adapter built in onInitViews, so from here on the rows come
                    // from the loaded groups.
                    rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerView).adapter = addMemberIntoGroupAdapter
                }
                Status.LOADING -> {
                    showProgress()
                }
                Status.ERROR -> {
                    // On error, the list and the confirm listener from any earlier load stay as
                    // they were.
                    hideProgress(showEmptyState = data.isEmpty())
                }
            }
        })

        rootView.findViewById<CardView>(R.id.addGroupCardView).setOnClickListener {
            // The callback here is empty. The list is reloaded only if an AddGroupEvent with data
            // true reaches getData.
            val dialog = AddGroupDialogFragment.newInstance().registerCallback(object : IAddGroupDialogFragmentCallback{
                override fun onGroupAdded() {

                }
            })
            dialog.show(fragmentManager)
        }

        /* ------------------------------------------------- */
        /* ------------------ Search Events ---------------- */
        /* ------------------------------------------------- */

        rootView.findViewById<AppCompatEditText>(R.id.searchEditText).adjustFontSize()

        rootView.findViewById<AppCompatEditText>(R.id.searchEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable?) {
                    // A null Editable is searched as an empty string. It still falls into the else
                    // branch below, which shows the clear icon.
                    val pattern = editable?.toString() ?: ""
                    onSearchPatternChanged(pattern)
                    // Blank text shows the search icon and hides the clear icon; any other text
                    // does the reverse.
                    if (editable != null && editable.isBlank()) {
                        rootView.findViewById<AppCompatImageView>(R.id.searchImageView).visibility =
                            View.VISIBLE
                        rootView.findViewById<AppCompatImageView>(R.id.clearImageView).visibility =
                            View.GONE
                    } else {
                        rootView.findViewById<AppCompatImageView>(R.id.searchImageView).visibility =
                            View.GONE
                        rootView.findViewById<AppCompatImageView>(R.id.clearImageView).visibility =
                            View.VISIBLE
                    }
                }

                override fun beforeTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }

                override fun onTextChanged(
                    p0: CharSequence?,
                    p1: Int,
                    p2: Int,
                    p3: Int
                ) {
                }
            })
        // promptAudioSearch comes from the base class. Its result arrives in onAudioSearchResult,
        // which writes into the search field and so runs the watcher above.
        rootView.findViewById<AppCompatImageView>(R.id.microphoneImageView)
            .setOnClickListener { promptAudioSearch() }
        rootView.findViewById<AppCompatImageView>(R.id.clearImageView).setOnClickListener {
            // Setting empty text runs afterTextChanged, which starts an empty search and swaps the
            // icons back.
            rootView.findViewById<AppCompatEditText>(R.id.searchEditText).setText("")
        }

        // setOnClickListener replaces the earlier listener. This close-only handler and the one
        // set in the groups observer override each other in the order they are assigned.
        rootView.findViewById<MaterialButton>(R.id.confirm).setOnClickListener {
            dismiss()
        }
    }


    override fun onAudioSearchResult(result: String) {
        // Setting the text goes through the TextWatcher, so a voice result is searched like typed
        // text.
        rootView.findViewById<AppCompatEditText>(R.id.searchEditText).setText(result)
    }

    /**
     * Initialize window
     */
    private fun initWindow() {
        val size = activityContext.getScreenSize()
        val heightOffset = 0.8
        val widthOffset = 0.8
        // Height and width use the same base: the screen's x size in portrait and its y size
        // otherwise, times 0.8. For example, a portrait size.x of 1080 gives a width and a list
        // max height of 864 px each.
        val height = ((if (activityContext.isDisplayPortrait())
            size.x
        else size.y) * heightOffset).toInt()
        val width = ((if (activityContext.isDisplayPortrait())
            size.x
        else size.y) * widthOffset).toInt()
        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = width
        rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerView)
            .maxHeight = height
    }

    /**
     * Because the subscription is sticky, the last posted AddGroupEvent is handled right at
     * registration as well as on later posts, always on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun getData(data: AddGroupEvent) {
        // Only data equal to true reloads the groups; false or null is ignored.
        when (data.data) {
            true -> {
                viewModel.retry()
            }
            else -> {
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the register call in onInitViews, so no events are delivered to this fragment
        // after it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    fun showProgress() {
        // Fades the progress bar to full opacity over 500 ms; the end action is empty.
        rootView.findViewById<ProgressBar>(R.id.progressBar).animateCompat()
            .apply {
                duration = 500
                alpha(1.toFloat())
                withEndAction {
                }
            }.start()
    }

    fun hideProgress(showEmptyState: Boolean) {
        // Fades the progress bar to transparent over 500 ms. The end action is empty, and this
        // method does nothing else with showEmptyState.
        rootView.findViewById<ProgressBar>(R.id.progressBar).animateCompat()
            .apply {
                duration = 500
                alpha(0.toFloat())
                withEndAction {
                }
            }.start()
    }

    fun onSearchPatternChanged(searchPattern: String?) {
        // The bar is faded in only when it is fully transparent, so typing while it is already
        // visible does not restart the animation.
        if (rootView.findViewById<ProgressBar>(R.id.progressBar).alpha == 0f)
            rootView.findViewById<ProgressBar>(R.id.progressBar).animate().setDuration(500)
                .alpha(1F).withStartAction {
                }.start()
        // The search runs inside the block given to searchTimerWatchDog, which was created with
        // 500. A null pattern is sent as an empty string.
        searchTimerWatchDog.refresh {
            viewModel.search(searchPattern ?: "")
        }
    }

    override fun onItemClick(position: Int) {
        // A tap by position only shows the index as a toast; the holder-based click and long-click
        // overrides below do nothing.
        showToast(position)
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }

}
