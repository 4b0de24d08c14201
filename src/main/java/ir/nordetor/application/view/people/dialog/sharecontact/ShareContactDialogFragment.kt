package ir.nordetor.application.view.people.dialog.sharecontact

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.sharecontact.dataholder.ShareContactDataHolder
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.adapter.ShareContactAdapter
import kotlinx.coroutines.launch

/**
 * Shares the chosen parts of a person's profile as text.
 */
class ShareContactDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_share_contact) {

    companion object {
        fun newInstance(personCode: String): ShareContactDialogFragment {
            return ShareContactDialogFragment().apply {
                arguments = Bundle().apply { putString("personCode", personCode) }
            }
        }
    }

    private val items = ShareContactItemEnum.values().map { ShareContactDataHolder(it, it == ShareContactItemEnum.FIRST_LAST_NAME || it == ShareContactItemEnum.MOBILE_NUMBER) }

    override fun onInitViews(rootView: View) {
        val adapter = PrimeAdapter.with(rootView.findViewById(R.id.recyclerView) as RecyclerView)
            .setLayoutManager(LinearLayoutManager(activityContext))
            .set()
            .build(ShareContactAdapter::class.java)
        adapter.replaceDataList(items)

        rootView.findViewById<MaterialButton>(R.id.shareButton).setOnClickListener {
            val pref = PreferenceManager.getInstance(activityContext)
            lifecycleScope.launch {
                val response = WebServiceManager.personProfile(pref.accessToken, requireArguments().getString("personCode")!!)
                if (response.status == Status.SUCCESS && response.data?.result != null) {
                    ContactUtils.share(activityContext as Activity, getString(R.string.share_contact_subject), body(response.data.result))
                    dismiss()
                } else showToast(response.message)
            }
        }
    }

    private fun body(result: PersonProfileResponseModel.Result): String {
        val person = result.person?.firstOrNull()
        val contacts = result.contacts.orEmpty()
        return items.filter { it.isChecked }.mapNotNull {
            when (it.shareContactItem) {
                ShareContactItemEnum.FIRST_LAST_NAME -> "${person?.name.orEmpty()} ${person?.family.orEmpty()}"
                ShareContactItemEnum.MOBILE_NUMBER -> contacts.filter { c -> c.typeId == "1" }.mapNotNull { c -> c.value }.joinToString("\n")
                ShareContactItemEnum.EMAIL -> contacts.filter { c -> c.typeId == "3" }.mapNotNull { c -> c.value }.joinToString("\n")
                ShareContactItemEnum.GEO_LOCATION -> result.addresses.orEmpty().mapNotNull { a -> a.geoPoint }.joinToString("\n")
                ShareContactItemEnum.SOCIAL_NETWORKS -> contacts.filter { c -> c.socialNetworkLogo != null }.mapNotNull { c -> c.value }.joinToString("\n")
                ShareContactItemEnum.SKILLS -> result.arzyabi.orEmpty().joinToString("، ") { a -> a.arzyabiName }
                else -> null
            }?.takeIf { text -> text.isNotBlank() }
        }.joinToString("\n")
    }
}
