/*
 * Shows the collection-category list in a bottom sheet. Its view model supplies the items, and
 * tapping one reports it to the callback under FilterItem.COLLECTION_CATEGORY, then closes the
 * sheet.
 */
package ir.nordetor.application.view.filter.bottomsheet.collectioncategory

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class CollectionCategoryListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {
    companion object {
        /**
         * Builds the fragment with an empty argument Bundle; nothing in this class reads from it.
         */
        fun newInstance(): ItemListBottomSheetDialogFragment {
            val fragment = CollectionCategoryListBottomSheetDialogFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun provideViewModel(): ItemListBottomSheetViewModel {
        return ViewModelProvider(
            this,
            CollectionCategoryListBottomSheetViewModel.Factory(getActivityContext())
        )[CollectionCategoryListBottomSheetViewModel::class.java]
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        // Any other holder type is ignored and the sheet stays open; a null callback skips the
        // report but the sheet is still dismissed.
        if (primeDataHolder is ItemListDataHolder) {
            callback?.onBottomSheetItemClicked(FilterItem.COLLECTION_CATEGORY, primeDataHolder)
            dismiss()
        }
    }
}
