/*
 * Shows the province list bottom sheet. Its view model supplies the items, and a tap on an entry
 * goes to the host callback tagged as a province filter, after which the sheet closes.
 */
package ir.nordetor.application.view.filter.bottomsheet.province

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class ProvinceListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {

    /**
     * Clicks on holders other than ItemListDataHolder are ignored. If no callback is set, the
     * sheet still dismisses.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is ItemListDataHolder) {
            callback?.onBottomSheetItemClicked(FilterItem.PROVINCE, primeDataHolder)
            dismiss()
        }
    }

    override fun provideViewModel(): ItemListBottomSheetViewModel {
        // The view model is scoped to this fragment, so the same instance comes back for as long
        // as the fragment's ViewModelStore lives.
        return ViewModelProvider(this, ProvinceListBottomSheetViewModel.Factory()).get(
            ProvinceListBottomSheetViewModel::class.java
        )
    }

    companion object {

        /**
         * The arguments bundle stays empty, and the declared return type is the base fragment
         * class.
         */
        fun newInstance(): ItemListBottomSheetDialogFragment {
            val args = Bundle()

            val fragment = ProvinceListBottomSheetDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
