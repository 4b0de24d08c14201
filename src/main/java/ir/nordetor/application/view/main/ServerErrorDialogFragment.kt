/*
 * Full-screen dialog for a failed server request, offering retry or exit. Retry posts
 * SendEventFromServerErrorToSplash(true) on the default EventBus and then dismisses the dialog.
 * Exit dismisses the dialog and then calls finishAffinity, which finishes this activity and those
 * below it that share its affinity. newInstance puts an optional flag in the arguments, and
 * onInitViews reads that flag to show a connection error message instead.
 */
package ir.nordetor.application.view.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.view.base.BaseDialogFragment
import org.greenrobot.eventbus.EventBus

class ServerErrorDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_server_error) {

    private val onClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {

            when (view.id) {
                ir.nordetor.bisimchi.R.id.retryButton -> {

                    EventBus.getDefault().post(SendEventFromServerErrorToSplash(true))
                    dismiss()
                }

                ir.nordetor.bisimchi.R.id.exit -> {
                    dismiss()
                    requireActivity().finishAffinity()
                }
            }
        }
    }

    override fun onInitViews(rootView: View) {
        rootView.findViewById<MaterialButton>(R.id.retryButton).setOnClickListener(onClickListener)

        rootView.findViewById<MaterialButton>(R.id.exit).setOnClickListener(onClickListener)

        val point = activityContext.getScreenSize()


        // Only an explicit true changes the text. A null flag never stores the key, so getBoolean
        // returns false and the layout's default message stays.
        if (arguments?.getBoolean("boolean") == true) {
            rootView.findViewById<AppCompatTextView>(R.id.messageTextView).text = "خطای اتصال به اینترنت!"
        }
        //set view size
        rootView.findViewById<CoordinatorLayout>(R.id.dialogRootView).layoutParams.width = point.x
        // The width fills the screen and the height is one dp short of it. For example, if
        // dp2px(1f) gives 3, a 1920-pixel screen height becomes 1917.
        rootView.findViewById<CoordinatorLayout>(R.id.dialogRootView).layoutParams.height = point.y - activityContext.dp2px(1f).toInt()

    }


    /**
     * This is called on an existing instance but returns a separate new fragment. The flag is
     * stored under "boolean" only when it is not null.
     */
    fun newInstance(b: Boolean? = null): ServerErrorDialogFragment {
        val serverErrorDialogFragment = ServerErrorDialogFragment()

        serverErrorDialogFragment.arguments = Bundle().apply {
            b?.let { putBoolean("boolean", it) }
        }


        return serverErrorDialogFragment
    }


}
