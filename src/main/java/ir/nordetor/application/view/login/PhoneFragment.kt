/*
 * Runs the phone-number step of sign-up. It gates the next button on a rules checkbox and checks
 * that the typed number is non-empty and shaped like "09…". It then adds a leading zero if one is
 * missing and passes the number to the registered ISignUpCallback. Tapping the rules text opens a
 * rules panel in place of the logo, and its agree button closes the panel and ticks the checkbox.
 * A text watcher keeps a length cap on the field that depends on whether the number starts with
 * zero.
 */
package ir.nordetor.application.view.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.google.android.material.button.MaterialButton

import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.hideSoftKeyboard
import ir.nordetor.application.tools.extension.hideWidget
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager

class PhoneFragment : BaseFragment(R.layout.fragment_signup_phone) {

    /**
     * Set only through registerCallback. Every confirm call uses a safe call, so if nothing is
     * registered a valid number is accepted but goes nowhere.
     */
    private var callback: ISignUpCallback? = null

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Pan mode scrolls the window so the focused phone field stays visible above the keyboard,
        // rather than resizing the layout.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        val progressDialogManager = ProgressDialogManager.getInstance(requireActivity())
        requireView().findViewById<MaterialButton>(R.id.nextButtonCardView).setOnClickListener {
            // Without the ticked checkbox, only the rules toast appears: no dialog is shown and no
            // validation runs.
            if (requireView().findViewById<CheckBox>(R.id.checkBoxRules).isChecked) {
                hideSoftInputFromWindow(activityContext,requireView().findViewById(R.id.checkBoxRules))
                // The dialog is shown before any check. It is dismissed on the empty and invalid
                // branches, but not on the path that reaches the callback.
                ProgressDialogManager.getInstance(requireActivity()).show()
                if (TextUtils.isEmpty(requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).text.toString())) {
                    showToast("شماره نمی تواند خالی باشد")
                    ProgressDialogManager.getInstance(requireActivity()).dismiss()
                } else {
                    val phoneNumber = requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).text.toString()
                    // A number passes only when, with a leading zero added if missing, it has at
                    // least 11 characters and a "09" prefix. Because the filter caps text at 11 with
                    // a leading zero and 10 without, an accepted number is exactly 11 characters long
                    // once the zero is added, as in "09123456789".
                    if ((if (phoneNumber.startsWith("0")) phoneNumber else "0$phoneNumber").let { it.length < 11 || !it.startsWith("09") }) {
                        showToast("شماره صحیح نمی باشد")
                        ProgressDialogManager.getInstance(requireActivity()).dismiss()
                    } else if (!requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).text.isNullOrBlank()) {
                        requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).hideSoftKeyboard(activity)
                        // Sends the number with its leading zero either way: typed "9123456789" is
                        // sent as "09123456789", while typed "09123456789" is sent unchanged. The
                        // second argument is true in both calls.
                        if (!requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).text.toString().startsWith("0")) callback?.onPhoneConfirmClicked("0" + requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).text, true) else callback?.onPhoneConfirmClicked(requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).text.toString(), true)
                    } else {
                        showToast(R.string.phone_number_can_t_be_empty)
                    }
                }
            } else {
                showToast("لطفا قوانین را تایید نمایید")
            }
        }
        // Shows the rules panel and hides the logo. The btnAgree1 handler below reverses both and
        // ticks the checkbox, so agreeing in the panel also satisfies the gate on the next button.
        requireView().findViewById<TextView>(R.id.txtShowRules).setOnClickListener {
            activity?.let {
                it.showWidget(requireView().findViewById(R.id.rootViewRegisterDialog2))
            }
            context?.let {
                it.hideWidget(requireView().findViewById(R.id.phone_image_logo))
            }
        }
        requireView().findViewById<MaterialButton>(R.id.btnAgree1).setOnClickListener {
            requireView().findViewById<CheckBox>(R.id.checkBoxRules).isChecked = true
            activity?.let {
                it.hideWidget(requireView().findViewById(R.id.rootViewRegisterDialog2))
            }
            context?.let {
                it.showWidget(requireView().findViewById(R.id.phone_image_logo))
            }

        }
        requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Allow one extra digit when the number is typed with its leading zero
            override fun afterTextChanged(s: Editable?) {
                // A fresh filter array replaces the previous one after every edit, so the cap
                // follows the current first character as the user types or deletes.
                if (s.toString().startsWith("0")) {
                    requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).filters =
                        arrayOf(InputFilter.LengthFilter(11))
                } else {
                    requireView().findViewById<AppCompatEditText>(R.id.phoneEditText).filters =
                        arrayOf(InputFilter.LengthFilter(10))
                }
            }
        })
    }

    /**
     * Asks the input method service to hide the keyboard attached to the given view's window, with
     * no extra flags.
     */
    private fun hideSoftInputFromWindow(context: Context, view: View) {

        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0);

    }

    /**
     * Returns the same fragment so the call can be chained, as in
     * PhoneFragment.newInstance().registerCallback(cb).
     */
    fun registerCallback(callback: ISignUpCallback): PhoneFragment {
        this.callback = callback
        return this
    }

    companion object {
        /**
         * The arguments bundle is empty. The callback lives only in a field, so it has to be
         * registered on each instance that is created.
         */
        fun newInstance(): PhoneFragment {
            val fragment = PhoneFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
