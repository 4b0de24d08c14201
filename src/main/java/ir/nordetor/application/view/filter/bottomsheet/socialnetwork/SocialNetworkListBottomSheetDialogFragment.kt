/*
 * Bottom sheet that lists social network values, giving the base list fragment its own view model
 * and reporting a picked item to the host callback under FilterItem.SOCIAL_NETWORK.
 */
package ir.nordetor.application.view.filter.bottomsheet.socialnetwork

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class SocialNetworkListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {

    companion object {
        fun newInstance() =
            SocialNetworkListBottomSheetDialogFragment().apply {
                arguments = Bundle()
            }
    }

    override fun provideViewModel(): ItemListBottomSheetViewModel {
        // The view model is scoped to this fragment, so it survives configuration changes of the
        // sheet.
        return ViewModelProvider(this, SocialNetworkListBottomSheetViewModel.Factory()).get(SocialNetworkListBottomSheetViewModel::class.java)
    }

    /**
     * Clicks on holders of any other type are ignored, and the sheet dismisses even when no
     * callback is set.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        (primeDataHolder as? ItemListDataHolder)?.let {
            callback?.onBottomSheetItemClicked(FilterItem.SOCIAL_NETWORK, it, hostView)
            dismiss()
        }

    }

}
