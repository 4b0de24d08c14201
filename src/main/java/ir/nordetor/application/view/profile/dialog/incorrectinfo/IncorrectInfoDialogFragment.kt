/*
 * Sends a correction report for the person code given to newInstance. On send, the five fields are
 * read into InformationErrorReportArgs and posted on the IO dispatcher, and the reply is handled
 * on the main thread. The dialog closes only on success.
 */
package ir.nordetor.application.view.profile.dialog.incorrectinfo

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText

import androidx.lifecycle.lifecycleScope

import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.logic.webservice.argument.persons.InformationErrorReportArgs
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Reports wrong information on a person's profile: the user writes the right name, province,
 * city, email or mobile and it is sent with informationErrorReport. Blank fields go as null.
 */
class IncorrectInfoDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_incorrect_info) {

    override fun onInitViews(rootView: View) {
        val personCode = arguments?.getString("personCode") ?: ""
        // Reads the field at click time; empty or whitespace-only text becomes null, while other
        // text is kept untrimmed, so " a " stays " a ".
        fun field(id: Int) = rootView.findViewById<EditText>(id).text.toString().takeIf { it.isNotBlank() }

        rootView.findViewById<Button>(R.id.cancelButton).setOnClickListener { dismiss() }
        rootView.findViewById<Button>(R.id.sendButton).setOnClickListener {
            val args = InformationErrorReportArgs(
                field(R.id.nameFamilyEditText), field(R.id.provinceEditText), field(R.id.cityEditText),
                field(R.id.emailEditText), field(R.id.mobileEditText)
            )
            // When all five fields are null, no request is made and a toast asks for at least one
            // entry.
            if (listOf(args.nameFamily, args.provinceName, args.cityName, args.email, args.mobile).all { it == null })
                showToast("حداقل یک مورد را وارد کنید")
            else lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
                // The stored access token and the person code from the arguments go with the
                // report.
                val response = WebServiceManager.informationErrorReport(
                    PreferenceManager.getInstance(requireContext()).accessToken, personCode, args
                )
                // The toasts and dismiss touch the UI, so the reply is handled on the main
                // dispatcher.
                withContext(Dispatchers.Main) {
                    when (response.status) {
                        Status.SUCCESS -> {
                            showToast(response.data?.message)
                            dismiss()
                        }
                        // On error the dialog stays open so send can be tapped again; any other
                        // status does nothing.
                        Status.ERROR -> showToast(response.message)
                        else -> {}
                    }
                }
            }
        }
    }

    companion object {
        fun newInstance(personCode: String) = IncorrectInfoDialogFragment().apply {
            arguments = Bundle().apply { putString("personCode", personCode) }
        }
    }
}
