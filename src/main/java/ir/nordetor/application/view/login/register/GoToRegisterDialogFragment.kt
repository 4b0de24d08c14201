/*
 * Shows an informational dialog whose OK button only dismisses it and leaves the hosting activity
 * running. Its content width is 80 percent of the screen's x size in portrait, or of its y size
 * otherwise. registerCallback stores a listener and returns the fragment so calls can be chained.
 */
package ir.nordetor.application.view.login.register

import android.view.View
import android.widget.LinearLayout

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.login.ISignUpCallback

class GoToRegisterDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_go_to_register){


    private var callback: ISignUpCallback? = null

    companion object {
        fun newInstance(): GoToRegisterDialogFragment {
            return GoToRegisterDialogFragment()
        }
    }

    override fun onInitViews(rootView: View) {

        initWindow()

        rootView.findViewById<MaterialButton>(R.id.okButtonInDialogGoToRegister).setOnClickListener {
            dismiss()
        }
    }

    private fun initWindow() {

        val metrics = activityContext.getScreenSize()

        // The product is a Double, so toInt truncates it: 1081 * 0.8 = 864.8 becomes 864.
        val width =
            (if (activityContext.isDisplayPortrait()) metrics.x else metrics.y) * 0.8

        rootView.findViewById<LinearLayout>(R.id.contentLayout).layoutParams.width = width.toInt()
    }


    fun registerCallback(callback: ISignUpCallback): GoToRegisterDialogFragment {
        this.callback = callback
        return this
    }

}
