package ir.nordetor.application.view.profile

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout
import ir.nordetor.application.R
import ir.nordetor.application.logic.notification.NotificationManager
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.copyTextToClipBoard
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.withRole
import ir.nordetor.application.tools.hideKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PersonProfileFragment : Fragment() {

    private inner class ResourceObserver(
        private val personCode: String,
        private val isFromNotification: Boolean,
    ) : Observer<Resource<PersonProfileResponseModel.Result>> {
        override fun onChanged(resource: Resource<PersonProfileResponseModel.Result>) {
            when (resource.status) {
                Status.SUCCESS, Status.EMPTY -> {
                    // EMPTY is handled like SUCCESS, but nothing happens unless data is present.
                    resource.data?.let { result ->
                        initViews(personCode, result)
                        // This listener is set again on every emission, replacing the old one, so
                        // edit always opens the latest result.
                        requireView().findViewById<CardView>(R.id.editCardView).setOnClickListener {
                            withRole(Role.EDITOR_ACCESS) {
                                getEditProfilePerson(result)
                            }
                        }
                        // The person-info notification is cleared only after a successful load
                        // that was opened from that notification.
                        if (isFromNotification) NotificationManager.getInstance(activityContext)
                            .cancelPersonInfoNotification()
                    }
                }
                Status.ERROR -> {
                    resource.message?.let { showLongToast(it) }
                    // A failed load shows the message, if any, and closes the host activity.
                    activity?.finish()
                }
                else -> Unit
            }
        }
    }

    private inner class SendReplyClickListener(private val personCode: String) : View.OnClickListener {
        override fun onClick(view: View) {
            // The Editable is only checked for blank input here. The text is read again as a
            // String just before sending.
            val enteredCommentText = requireView().findViewById<EditText>(R.id.commentEditText).text
            if (enteredCommentText.isNullOrBlank().not()) {
                // The send button is disabled and dimmed to half alpha while the request runs, so
                // repeated taps cannot send the same comment twice.
                requireView().findViewById<CardView>(R.id.sendCardView).isEnabled = false
                requireView().findViewById<CardView>(R.id.sendCardView).alpha = 0.5f
                requireView().findViewById<ProgressBar>(R.id.sendProgressBar).visibility = View.VISIBLE

                activity?.let {
                    hideKeyboard(it)
                }

                val commentText = requireView().findViewById<EditText>(R.id.commentEditText).text.toString()

                // Sends the comment on the IO dispatcher. A reply target is taken from the reply
                // text view's tag, and any tag that is not an Int gives a null commentId, which
                // sends a top-level comment.
                launch(Dispatchers.IO + exceptionHandler) {
                    val apiResource = WebServiceManager.requestRegisterPersonPps(
                        accToken = PreferenceManager.getInstance(activityContext).getAccessToken(),
                        personCode = personCode,
                        type = "comment",
                        title = commentText,
                        commentId = requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).tag as? Int
                    )
                    // Views may only be touched on the main thread. The button and progress bar
                    // are restored before the status check, so they recover on both success and
                    // error.
                    withContext(Dispatchers.Main) {
                        requireView().findViewById<CardView>(R.id.sendCardView).isEnabled = true
                        requireView().findViewById<CardView>(R.id.sendCardView).alpha = 1f
                        requireView().findViewById<ProgressBar>(R.id.sendProgressBar).visibility =
                            View.GONE
                        when (apiResource.status) {
                            Status.SUCCESS -> {
                                showToast(apiResource.data?.message)
                                requireView().findViewById<EditText>(R.id.commentEditText).setText("")
                                commentPaneLayoutVisibility(false)
                                // On success the input is cleared, the pane is closed and only the
                                // comment list is reloaded.
                                viewModel.retry(BaseProfileViewModel.RetryType.COMMENT)
                            }
                            Status.ERROR -> {
                                showToast(apiResource.message)
                            }
                            else -> Unit
                        }
                    }
                }
            } else
                showToast("متن نظر خالی است!")
        }
    }

    private inner class PhoneDropDownListener(private val list: List<String>) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            showDropDown(
                list,
                requireView().findViewById(R.id.phoneNumberTextView)
            )
        }
    }

    private inner class EmailDropDownListener(private val list: List<String>) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            showDropDown(
                list,
                requireView().findViewById(R.id.emailTextView)
            )
        }
    }

    private inner class PhoneCopyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView)
                .copyTextToClipBoard(requireContext())
            requireView().findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_phone)
                .startRippleAnimation()
            // Stops the ripple after 500 ms, so the copy gives a short pulse of feedback.
            Handler(Looper.getMainLooper()).postDelayed({
                requireView().findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_phone)
                    .stopRippleAnimation()
            }, 500)
        }
    }

    private inner class EmailCopyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            requireView().findViewById<AppCompatTextView>(R.id.emailTextView)
                .copyTextToClipBoard(requireContext())
            requireView().findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_email)
                .startRippleAnimation()
            Handler(Looper.getMainLooper()).postDelayed({
                requireView().findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_email)
                    .stopRippleAnimation()
            }, 500)
        }
    }
}
