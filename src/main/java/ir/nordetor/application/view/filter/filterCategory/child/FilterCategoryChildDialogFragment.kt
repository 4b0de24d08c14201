/*
 * Shows a bottom sheet listing category children and reports the chosen one as a category filter.
 * The view model comes from FilterCategoryChildViewModel's Factory, which hands it the activity
 * context. A click goes to the inherited callback and then closes the sheet.
 */
package ir.nordetor.application.view.filter.filterCategory.child

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class FilterCategoryChildDialogFragment : ItemListBottomSheetDialogFragment() {

    companion object {
        fun newInstance(

            ): ItemListBottomSheetDialogFragment {
            return FilterCategoryChildDialogFragment().also {
                it.arguments = Bundle()
            }
        }
    }

    /**
     * The factory is needed because the view model takes a Context in its constructor, which the
     * default provider cannot supply.
     */
    override fun provideViewModel(): ItemListBottomSheetViewModel {
        return ViewModelProvider(this, FilterCategoryChildViewModel.Factory(activityContext))
            .get(FilterCategoryChildViewModel::class.java)
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        // Clicks on any other holder type are ignored, and the sheet stays open.
        if (primeDataHolder is ItemListDataHolder) {
            callback?.onBottomSheetItemClicked(
                filterItem = FilterItem.CATEGORY,
                dataHolder = primeDataHolder
            )
            // Dismissing only after the callback returns means the listener gets the item before
            // the sheet goes away.
            dismiss()
        }
    }


}
