package ir.nordetor.application.view.login.register

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import ir.nordetor.application.R
import ir.nordetor.application.tools.extension.showToast

class RegisterFragmentDialogSocialNetworkIdWatcher(
    private val view: View,
    private val registerDialog: RegisterFragmentDialog,
    private val socialNetwork: String,
    private val id: String
) : TextWatcher {

    override fun afterTextChanged(editable: Editable?) {
        // A null editable becomes the text "null", which never matches the regex.
        val inputText = editable.toString()
        // Persian letters are not allowed in the id; remove them wherever they appear
        val persianKeyboardRegex = Regex("[\u0627-\u06cc]+")
        if (inputText.isNotEmpty() && persianKeyboardRegex.containsMatchIn(inputText)) {
            val newInput = persianKeyboardRegex.replace(inputText, "")
            // setText calls this watcher again, but the new text no longer matches, so it stops
            // there.
            view.findViewById<EditText>(R.id.idEdiText).setText(newInput)
            // setText moves the caret to the start; this puts it back at the end.
            view.findViewById<EditText>(R.id.idEdiText).setSelection(newInput.length)
            registerDialog.showToast("استفاده از کارکتر فارسی مجاز نیست")
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

    }
}
