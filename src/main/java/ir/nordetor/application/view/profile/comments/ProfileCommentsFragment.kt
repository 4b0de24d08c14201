/*
 * Shows a profile's comments in a RecyclerView and lets the user vote on, reply to or report each
 * comment. The fragment reads a user code and a person code from its arguments and picks a user or
 * person profile view model scoped to the activity. It then renders that view model's comment
 * stream, switching between a progress bar and an empty-state label. A vote calls the web service
 * on the IO dispatcher, then shows a toast on the main thread and, on success, asks the view model
 * to reload the comments. Replies go out through a registered callback, and the list's bottom
 * padding can be changed from outside once the view exists.
 */
package ir.nordetor.application.view.profile.comments

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primeadapter.PrimeAdapter

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.comments.dataholder.CommentDataHolder
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.profile.BaseProfileViewModel
import ir.nordetor.application.view.profile.PersonProfileViewModel
import ir.nordetor.application.view.profile.UserProfileViewModel
import ir.nordetor.application.view.profile.comments.adapter.CommentsAdapter
import ir.nordetor.application.view.profile.comments.callback.ICommentViewHolderCallback
import ir.nordetor.application.view.profile.comments.callback.IProfileCommentsFragmentCallback
import ir.nordetor.application.view.profile.dialog.report.ReportCommentDialogFragment

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ProfileCommentsFragment : BaseFragment(R.layout.fragment_profile_comments),
    ICommentViewHolderCallback {

    /**
     * Filled from the arguments in onInitViews, where a missing key becomes an empty string; a
     * non-blank userCode takes precedence over personCode when the view model is chosen.
     */
    private lateinit var userCode: String
    private lateinit var personCode: String

    /**
     * Stays null until registerCallback runs, so reply taps are silently dropped before that.
     */
    private var callback: IProfileCommentsFragmentCallback? = null

    private lateinit var adapter: CommentsAdapter

    private lateinit var viewModel: BaseProfileViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // The adapter is built before the observer below is attached, because the observer reads
        // its itemCount and replaces its data; divider insets are 16 dp on the left and 66 dp on
        // the right, converted to pixels.
        adapter = PrimeAdapter.with(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(LinearLayoutManager(activity))
            .setHasFixedSize(true)
            .setDivider(
                ContextCompat.getColor(activityContext, R.color.colorDivider),
                insetLeft = dp2px(activityContext, 16f).toInt(),
                insetRight = dp2px(activityContext, 66f).toInt()
            )
            .set()
            .build(CommentsAdapter::class.java).apply {
                // Routes row taps back to this fragment's vote, reply and report handlers.
                iCommentViewHolderCallback = this@ProfileCommentsFragment
            }

        userCode = arguments?.getString(KEY_USER_CODE) ?: ""
        personCode = arguments?.getString(KEY_PERSON_CODE) ?: ""

        // Both branches go through the activity's ViewModelProvider, so the instance outlives this
        // fragment and is shared with others asking for the same class; for example, userCode ""
        // and personCode "p1" yield a PersonProfileViewModel.
        viewModel = if (userCode.isNotBlank())
            ViewModelProvider(activity!!, UserProfileViewModel.Factory(
                activityContext, userCode
            )).get(UserProfileViewModel::class.java)
        else
            ViewModelProvider(activity!!, PersonProfileViewModel.Factory(
                activityContext, personCode
            )).get(PersonProfileViewModel::class.java)

        viewModel.comment.observe(this, Observer {
            // A null payload is treated as an empty list, so a success or empty state without data
            // still shows the empty state.
            val data: List<CommentDataHolder> = it.data ?: ArrayList()
            when (it.status) {
                Status.SUCCESS,
                Status.EMPTY -> {
                    hideProgress(data.isEmpty())
                    adapter.replaceDataList(data)
                }

                Status.ERROR -> {
                    // On error the empty label appears only if the list holds no rows yet, so a
                    // failed refresh keeps earlier comments on screen.
                    hideProgress(adapter.itemCount == 0)
                    it.message?.also { message ->
                        showLongToast(message)
                    }
                }

                Status.LOADING -> showProgress()
            }
        })
    }

    /**
     * Fades the progress bar in over 500 ms and hides the empty label both at once and again when
     * the fade ends.
     */
    private fun showProgress() {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility =
            View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar)
            .animateCompat()
            .setDuration(500L)
            .alpha(1f)
            .withEndAction {
                view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility =
                    View.INVISIBLE
            }
            .start()
    }

    /**
     * Fades the bar out over 500 ms and only decides the empty label at the end; the end action
     * uses the nullable view, so it does nothing if the view was destroyed during the fade.
     */
    private fun hideProgress(showEmptyState: Boolean) {
        requireView().findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility =
            View.INVISIBLE
        requireView().findViewById<ProgressBar>(R.id.progressBar)
            .animateCompat()
            .setDuration(500L)
            .alpha(0f)
            .withEndAction {
                view?.findViewById<AppCompatTextView>(R.id.listEmptyTextView)?.visibility =
                    if (showEmptyState) View.VISIBLE else View.INVISIBLE
            }
            .start()
    }

    override fun onPlusCommentClicked(record: RelatedPpsResponseModel.Record) {
        voteOnComment(record, true)
    }

    override fun onMinusCommentClicked(record: RelatedPpsResponseModel.Record) {
        voteOnComment(record, false)
    }

    private fun voteOnComment(record: RelatedPpsResponseModel.Record, isPlus: Boolean) {
        // The request runs on the IO dispatcher with exceptionHandler attached, then switches to
        // Main because the result touches toasts and the view model.
        launch(Dispatchers.IO + exceptionHandler) {
            val
                    // The vote is sent as "like" when isPlus is true and "dislike" otherwise,
                    // together with the comment's person code and id.
                    response = WebServiceManager.ppsLike(
                PreferenceManager.getInstance(activityContext).accessToken,
                record.personCode,
                record.id,
                if (isPlus) "like" else "dislike"
            )

            withContext(Dispatchers.Main) {
                when (response.status) {
                    Status.SUCCESS -> {
                        showToast(response.data?.message)
                        // The whole comment list is reloaded through the view model instead of
                        // changing the voted row in the adapter.
                        viewModel.retry(BaseProfileViewModel.RetryType.COMMENT)
                    }

                    Status.ERROR ->
                        showToast(response.message)
                    else -> {}
                }
            }
        }
    }

    override fun onReplyIconClicked(record: RelatedPpsResponseModel.Record) {
        callback?.onReplyIconClicked(record)
    }

    override fun onSpeakerIconClicked(record: RelatedPpsResponseModel.Record) {
        // Reporting opens a dialog for the tapped comment on this fragment's fragmentManager.
        ReportCommentDialogFragment
            .newInstance(record)
            .show(fragmentManager)
    }

    fun registerCallback(callback: IProfileCommentsFragmentCallback) {
        this.callback = callback
    }

    fun setCommentListBottomPadding(bottomPadding: Int) {
        // Only the bottom padding changes; requireView throws if this runs before the view exists.
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .let { it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, bottomPadding) }
    }

    companion object {
        private const val KEY_USER_CODE = "userCode"
        private const val KEY_PERSON_CODE = "personCode"

        /**
         * Both codes are stored as given; pass a blank userCode to show a person's comments
         * instead of a user's.
         */
        fun newInstance(userCode: String, personCode: String): ProfileCommentsFragment =
            ProfileCommentsFragment()
                .also {
                    val bundle = Bundle()
                    bundle.putString(KEY_USER_CODE, userCode)
                    bundle.putString(KEY_PERSON_CODE, personCode)
                    it.arguments = bundle
                }
    }
}
