/*
 * Shows one club gift and lets the user buy it. onInitViews watches the view model's club state
 * and writes the user's total score. initData fills in the gift's name, image and needed score,
 * and wires the buy button. A tap on the button sends the buy request off the main thread, then
 * returns to the main thread to show the server's message. Only a successful buy calls the view
 * model's retry.
 */
package ir.nordetor.application.view.club.giftbuy

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.response.datavalues.ClubHelpResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One gift of the club: what it needs, the user's score, and the button that asks for it.
 */
class GiftBuyFragment : BaseFragment(R.layout.fragment_gift_buy) {

    /**
     * Set in onInitViews; the buy button's handler reads it later, so initData's click must come
     * after onInitViews.
     */
    private lateinit var viewModel: GiftBuyViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, GiftBuyViewModel.Factory(activityContext))[GiftBuyViewModel::class.java]
        // The score line is written on SUCCESS and EMPTY; an error with no message shows nothing.
        viewModel.clubState.observe(this) {
            when (it.status) {
                Status.SUCCESS, Status.EMPTY -> rootView.findViewById<AppCompatTextView>(R.id.yourScoreTextView).text =
                    "امتیاز شما ${it.data?.result?.totalScore}"
                Status.ERROR -> it.message?.let { message -> showLongToast(message) }
                else -> {}
            }
        }
    }

    /**
     * Needs the fragment's view to exist already, since requireView throws before onCreateView or
     * after the view is destroyed.
     */
    fun initData(gift: ClubHelpResponseModel.Gift) {
        requireView().findViewById<AppCompatTextView>(R.id.giftTitleTextView).text = gift.giftName
        requireView().findViewById<AppCompatImageView>(R.id.giftLogoImageView).loadImage(gift.url)
        requireView().findViewById<AppCompatTextView>(R.id.requireScoreTextView).text = "${gift.requireScore} امتیاز"
        requireView().findViewById<MaterialButton>(R.id.buyButton).setOnClickListener {
            launch(Dispatchers.IO + exceptionHandler) {
                val pref = PreferenceManager.getInstance(activityContext)
                // A gift with no id is sent as id 0.
                val response = WebServiceManager.requestBuyGift(pref.accessToken, pref.userCode, gift.giftId?.toInt() ?: 0)
                // The request runs on the IO dispatcher; the toast and the view model call are
                // moved back to the main thread.
                withContext(Dispatchers.Main) {
                    // Prefers the message inside the response data, then the resource's own
                    // message, and otherwise shows an empty toast.
                    showLongToast(response.data?.message ?: response.message ?: "")
                    if (response.status == Status.SUCCESS) viewModel.retry()
                }
            }
        }
    }
}
