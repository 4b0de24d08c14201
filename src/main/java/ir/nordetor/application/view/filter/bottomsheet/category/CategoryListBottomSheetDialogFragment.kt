/*
 * Specializes the generic item-list bottom sheet for categories: it supplies the category view
 * model and, on a tap, reports the chosen row as a CATEGORY filter and closes.
 */
package ir.nordetor.application.view.filter.bottomsheet.category

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class CategoryListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {

    /**
     * Scoped to this fragment, so the view model outlives configuration changes; the factory
     * receives activityContext.
     */
    override fun provideViewModel(): ItemListBottomSheetViewModel {
        return ViewModelProvider(this, CategoryListBottomSheetViewModel.Factory(activityContext))
            .get(CategoryListBottomSheetViewModel::class.java)
    }

    /**
     * Taps on anything but an ItemListDataHolder are ignored, and with no callback set the sheet
     * still closes.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        primeDataHolder.let {
            if (it is ItemListDataHolder) {
                callback?.onBottomSheetItemClicked(FilterItem.CATEGORY, it)
                dismiss()
            }
        }
    }

    companion object {
        /**
         * Returns the base type, so callers do not depend on the category subclass.
         */
        fun newInstance(): ItemListBottomSheetDialogFragment {
            return CategoryListBottomSheetDialogFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
