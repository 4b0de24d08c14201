/*
 * Sends a comment for the given user code when clicked, unless the comment field is blank. While
 * the request runs on the IO dispatcher, the send card is disabled and dimmed and a progress bar
 * is shown. The controls are restored on the main dispatcher. Success then clears the field, hides
 * the comment pane and retries the view model's comments; an error shows its message.
 */
package ir.nordetor.application.view.profile

import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.hideKeyboard
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ReplyClickListener(
    private val fragment: UserProfileFragment,
    private val userCode : String,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val commentText = fragment.requireView()
            .findViewById<AppCompatEditText>(R.id.commentEditText).text
        // Null, empty or whitespace-only text never reaches the network; the else branch shows a
        // toast instead.
        if (!commentText.isNullOrBlank()){
            // Disabling the card blocks a second send while one is pending; it is re-enabled on
            // the main dispatcher whatever status comes back.
            fragment.requireView().findViewById<CardView>(R.id.sendCardView).isEnabled = false
            fragment.requireView().findViewById<CardView>(R.id.sendCardView).alpha = 0.5f
            fragment.requireView().findViewById<ProgressBar>(R.id.sendProgressBar).visibility = View.VISIBLE
            fragment.activity?.hideKeyboard()
            // The text is copied to a String here, before the coroutine starts, and that copy is
            // what gets sent.
            val commentEditText = fragment.requireView()
                .findViewById<AppCompatEditText>(R.id.commentEditText).text.toString()
            fragment.launch(Dispatchers.IO + exceptionHandler) {
                val token =
                    PreferenceManager.getInstance(fragment.activityContext)
                        .accessToken
                // An Int tag on the reply text view is sent as the comment id; a missing or
                // non-Int tag gives null.
                val commentId =
                    fragment.requireView()
                        .findViewById<AppCompatTextView>(R.id.commentReplyTextView)
                        .tag as? Int
                val result =
                    WebServiceManager.requestRegisterUserPps(
                        token,
                        userCode,
                        "comment",
                        commentEditText,
                        commentId,
                    )
                // View changes need the main thread, so the reset and the result handling switch
                // back from IO.
                withContext(Dispatchers.Main) {
                    fragment.requireView().findViewById<CardView>(R.id.sendCardView).isEnabled = true
                    fragment.requireView().findViewById<CardView>(R.id.sendCardView).alpha = 1F
                    fragment.requireView().findViewById<ProgressBar>(R.id.sendProgressBar).visibility = View.GONE
                    when (result.status){
                        Status.SUCCESS ->{
                            fragment.showToast(result.data?.message)
                            fragment.requireView()
                                .findViewById<AppCompatEditText>(R.id.commentEditText).setText("")
                            fragment.commentPaneLayoutVisibility(false)
                            // Runs only after the field is cleared and the pane hidden, asking the
                            // view model to retry the COMMENT request.
                            fragment.viewModel.retry(BaseProfileViewModel.RetryType.COMMENT)
                        }
                        Status.ERROR ->{
                            fragment.showToast(result.message)
                        }
                        else -> {}
                    }
                }
            }
        }else{
            fragment.showToast("متن نظر خالی است!")
        }
    }
}
