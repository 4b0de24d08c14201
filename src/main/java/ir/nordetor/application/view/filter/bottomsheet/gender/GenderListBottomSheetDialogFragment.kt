/*
 * Shows a bottom sheet list of gender choices backed by GenderListBottomSheetViewModel; tapping a
 * row reports it to the host callback tagged as FilterItem.GENDER and then closes the sheet.
 */
package ir.nordetor.application.view.filter.bottomsheet.gender

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class GenderListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {
    override fun provideViewModel(): ItemListBottomSheetViewModel {
        // The ViewModel is scoped to this fragment, so the list and query survive configuration
        // changes while the sheet exists.
        return ViewModelProvider(this, GenderListBottomSheetViewModel.Factory())
            .get(GenderListBottomSheetViewModel::class.java)
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        // Rows that are not ItemListDataHolder are ignored and leave the sheet open; if no
        // callback is set, the choice is dropped but the sheet still closes.
        val itemListDataHolder = primeDataHolder as? ItemListDataHolder
        if (itemListDataHolder != null) {
            callback?.onBottomSheetItemClicked(FilterItem.GENDER, itemListDataHolder)
            dismiss()
        }
    }

    companion object {
        /**
         * New instance of gender bottom sheet
         */
        fun newInstance(): ItemListBottomSheetDialogFragment {
            return GenderListBottomSheetDialogFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
