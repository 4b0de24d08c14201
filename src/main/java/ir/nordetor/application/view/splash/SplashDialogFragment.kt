/*
 * Shows a full-screen splash dialog that cannot be cancelled and asks the registered callback to
 * start initialization when the network is available. With no network it shows a network layout
 * with retry and finish buttons instead. A true SendEventFromServerErrorToSplash event received
 * through EventBus also calls the callback again. The callback must be set with registerCallback
 * before the views are initialized, or the first start request does nothing. The dialog fades in
 * over one second and fades out before the base dismiss handling runs.
 */
package ir.nordetor.application.view.splash

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat

import ir.nordetor.application.tools.NetworkUtils
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.findViewByIdExt
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.main.SendEventFromServerErrorToSplash

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SplashDialogFragment :
    BaseDialogFragment(ir.nordetor.application.R.layout.fragment_dialog_splash) {
    private var callback: ISplashDialogFragmentCallback? = null
    val progress = view?.findViewByIdExt<ProgressBar>(ir.nordetor.bisimchi.R.id.progressBar)
    override fun onInitViews(rootView: View) {
        val retryInNotNetwork = view?.findViewByIdExt<Button>(ir.nordetor.bisimchi.R.id.retryButton)
        val networkLayout =
            rootView.findViewByIdExt<CoordinatorLayout>(ir.nordetor.application.R.id.networkLayout)
        val retry =
            rootView.findViewByIdExt<Button>(ir.nordetor.application.R.id.retryInNetworkLayout)
        val finish =
            rootView.findViewByIdExt<Button>(ir.nordetor.application.R.id.finishButtonInSplashDialog)!!
        val txtLoading = rootView.findViewByIdExt<TextView>(ir.nordetor.application.R.id.txtLoading)!!
        val progressBar = rootView.findViewByIdExt<ProgressBar>(ir.nordetor.bisimchi.R.id.progressBar)!!

        // Paired with the unregister in onDestroy. EventBus throws if the same subscriber
        // registers twice, so this must run once per instance.
        EventBus.getDefault().register(this)
        // Back presses and outside taps no longer dismiss the dialog, so the finish button is the
        // user's only way out.
        isCancelable = false
        initWindow()
        //set retry icon drawable
        if (retryInNotNetwork != null) {
            // If the drawable cannot be loaded, the trace is printed and the button stays without
            // its icon.
            try {
                retryInNotNetwork.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(
                        activityContext!!,
                        ir.nordetor.application.R.drawable.ic_autorenew_black_24dp
                    ),
                    null
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //check retry button is click
        retry?.setOnClickListener {
            // Connectivity is checked again at click time. Only on success are the loading views
            // restored and initialization retried. Otherwise the network layout stays visible.
            val networkAvailable = NetworkUtils.isNetworkAvailable(activityContext!!)
            if (networkAvailable) {
                networkLayout?.visibility = View.GONE
                txtLoading.visibility = View.VISIBLE
                progressBar.visibility = View.VISIBLE
                callback?.onRetryInit()
            } else {
                showToast("اتصال برقرار نیست")
            }
        }
        finish.setOnClickListener {
            requireActivity().finish()
        }
        //check for first load
        if (NetworkUtils.isNetworkAvailable(activityContext!!)) {
            callback?.onRetryInit()
        } else {
            networkLayout?.visibility = View.VISIBLE
            txtLoading.visibility = View.GONE
            progressBar.visibility = View.GONE
        }
        //first start animation
        rootView.alpha = 0f
        val startLoadDialogAnim = rootView.animateCompat()
        startLoadDialogAnim.duration = 1000
        startLoadDialogAnim.alpha(1f)
        startLoadDialogAnim.start()
    }

    private fun initWindow() {
        // size.x and size.y are used as the screen width and height in pixels.
        val size = requireContext().getScreenSize()
        dialog?.apply {
            window?.let {
                it.setLayout(size.x, size.y)
                it.attributes?.width = size.x
                // Replaces the screen height set by setLayout, so the window fills its parent
                // vertically.
                it.attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
                // A transparent background and zero decor padding remove the default dialog frame,
                // so the content reaches the edges.
                it.setBackgroundDrawableResource(android.R.color.transparent)
                it.decorView.setPadding(0, 0, 0, 0)
                // Reassigning attributes applies the changed width, height, gravity and offset to
                // the window.
                it.attributes = it.attributes.apply {
                    gravity = Gravity.CENTER
                    y = 0
                }
            }
        }
    }

    companion object {
        /**
         * Gives the fragment an empty arguments bundle. Chain registerCallback onto the result.
         */
        fun newInstance(): SplashDialogFragment {
            return SplashDialogFragment().apply {
                arguments = Bundle()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Holds back the base dismiss until a 10000 ms fade to transparent has finished.
        val exitDialog = rootView.animateCompat()
        exitDialog.duration = 10000
        exitDialog.alpha(0f)
        exitDialog.withEndAction {
            super.onDismiss(dialog)
        }
        exitDialog.start()
    }

    /**
     * With the default thread mode, this runs on whichever thread posted the event, and the
     * callback is invoked there too.
     */
    @Subscribe
    fun getEvent(event: SendEventFromServerErrorToSplash) {
        if (event.event)
            callback?.onRetryInit()
    }

    /**
     * Replaces any earlier callback and returns this fragment so the call can be chained after
     * newInstance.
     */
    fun registerCallback(callback: ISplashDialogFragmentCallback): SplashDialogFragment {
        this.callback = callback
        return this
    }
}
