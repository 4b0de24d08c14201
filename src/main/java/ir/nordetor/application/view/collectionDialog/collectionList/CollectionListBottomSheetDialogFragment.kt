/*
 * Specializes the shared item-list bottom sheet for picking a collection. It plugs in
 * CollectionListBottomSheetViewModel as the list source. When an ItemListDataHolder row is
 * clicked, it reports that row under FilterItem.COLLECTION_LIST and closes the sheet.
 */
package ir.nordetor.application.view.collectionDialog.collectionList

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class CollectionListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {

    /**
     * The ViewModel is scoped to this fragment, so the same instance survives configuration
     * changes of the sheet.
     */
    override fun provideViewModel(): ItemListBottomSheetViewModel {
        return ViewModelProvider(this, CollectionListBottomSheetViewModel.Factory()).get(
            CollectionListBottomSheetViewModel::class.java
        )
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        when(primeDataHolder){
            is ItemListDataHolder -> {
                // The callback is notified before dismiss; with no callback attached the click
                // still closes the sheet, and other holder types are ignored.
                callback?.onBottomSheetItemClicked(FilterItem.COLLECTION_LIST,primeDataHolder)
                dismiss()
            }
        }
    }
    companion object {
        fun newInstance(): ItemListBottomSheetDialogFragment =
            CollectionListBottomSheetDialogFragment().apply {
                arguments = Bundle().apply {
                }
            }
    }
}
