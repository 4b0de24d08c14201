/*
 * Builds a checklist with one row per ShareContactItemEnum value. On send it fetches the profile
 * and passes the checked parts to ContactUtils.share as one text. The checked states live in
 * dataList, which the adapter shows and shareText reads. loadProfile is the only fetch point and
 * is open, so a subclass can fetch another profile with the same code. A fetch without a result
 * shows the message and keeps the dialog open.
 */
package ir.nordetor.application.view.people.dialog.sharecontact

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.sharecontact.dataholder.ShareContactDataHolder
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.people.dialog.sharecontact.adapter.ShareContactAdapter
import ir.nordetor.application.view.profile.ContactType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lets the user tick which parts of a person's profile to share, then shares them as text.
 */
open class ShareContactDialogFragment : BaseDialogFragment(R.layout.fragment_dialog_share_contact) {

    /**
     * Holders follow the enum's declaration order, which is also the order of the blocks in the
     * shared text; only the name and mobile rows start checked.
     */
    private val dataList = ShareContactItemEnum.values().map { ShareContactDataHolder(it, it == ShareContactItemEnum.FIRST_LAST_NAME || it == ShareContactItemEnum.MOBILE_NUMBER) }

    /**
     * By default the code from the arguments is looked up with personProfile.
     */
    protected open suspend fun loadProfile(token: String?, code: String): Resource<PersonProfileResponseModel> =
        WebServiceManager.personProfile(token, code)

    override fun onInitViews(rootView: View) {
        val code = arguments?.getString("code") ?: ""
        PrimeAdapter.with(rootView.findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(LinearLayoutManager(context))
            .set()
            .build(ShareContactAdapter::class.java)
            .replaceDataList(dataList)
        rootView.findViewById<Button>(R.id.cancelButton).setOnClickListener { dismiss() }
        rootView.findViewById<Button>(R.id.sendButton).setOnClickListener {
            lifecycleScope.launch(Dispatchers.IO + exceptionHandler) {
                val result = loadProfile(PreferenceManager.getInstance(requireContext()).accessToken, code)
                withContext(Dispatchers.Main) {
                    val profile = result.data?.result
                    // A null body and a null result both count as failure and show the response
                    // message.
                    if (profile == null) showToast(result.message)
                    else {
                        ContactUtils.share(requireActivity(), getString(R.string.share_contact), shareText(profile))
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Each checked item becomes a block headed by its title and a colon, with one value per line,
     * and blocks are separated by a blank line. For example, name checked plus two mobiles gives
     * "name title:\nA B\n\nmobile title:\nm1\nm2".
     */
    private fun shareText(profile: PersonProfileResponseModel.Result): String = dataList.filter { it.isChecked }.mapNotNull {
        // Takes the values of the contacts whose typeId equals the type's code, skipping null
        // values.
        val contacts = { type: ContactType -> profile.contacts?.filter { c -> c.typeId == type.code }?.mapNotNull { c -> c.value } }
        // This when is an expression over the enum, so every new ShareContactItemEnum entry needs
        // its own branch here.
        val lines: List<String?>? = when (it.shareContactItem) {
            ShareContactItemEnum.FIRST_LAST_NAME -> listOf("${profile.person?.firstOrNull()?.name} ${profile.person?.firstOrNull()?.family}")
            ShareContactItemEnum.MOBILE_NUMBER -> contacts(ContactType.MOBILE)
            ShareContactItemEnum.EMAIL -> contacts(ContactType.EMAIL)
            ShareContactItemEnum.GEO_LOCATION -> profile.addresses?.map { a -> a.geoPoint }
            ShareContactItemEnum.SOCIAL_NETWORKS -> contacts(ContactType.SOCIAL)
            ShareContactItemEnum.COLLECTIONS -> profile.relation?.map { r -> r.name }
            ShareContactItemEnum.SKILLS -> profile.arzyabi?.map { s -> s.arzyabiName }
        }
        // Null and blank lines are dropped, and an item left with none yields null, so mapNotNull
        // leaves it out with no empty heading.
        lines?.filterNotNull()?.filter { l -> l.isNotBlank() }?.takeIf { l -> l.isNotEmpty() }
            ?.joinToString("\n", "${it.shareContactItem.title}:\n")
    }.joinToString("\n\n")

    companion object {
        fun newInstance(personCode: String) = ShareContactDialogFragment().apply {
            arguments = Bundle().apply { putString("code", personCode) }
        }
    }
}
