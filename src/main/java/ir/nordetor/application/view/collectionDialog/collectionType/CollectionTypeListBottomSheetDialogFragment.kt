/*
 * Shows a bottom-sheet item list backed by CollectionTypeListBottomSheetViewModel and reports the
 * chosen entry to the host callback, tagged as FilterItem.COLLECTION_TYPE, before closing itself.
 */
package ir.nordetor.application.view.collectionDialog.collectionType

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class CollectionTypeListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {

    companion object {
        /**
         * The arguments are an empty Bundle, so the fragment is created without any parameters.
         */
        fun newInstance(): ItemListBottomSheetDialogFragment {
            val fragment = CollectionTypeListBottomSheetDialogFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun provideViewModel(): ItemListBottomSheetViewModel {
        return ViewModelProvider(
            this,
            CollectionTypeListBottomSheetViewModel.Factory()
        ).get(CollectionTypeListBottomSheetViewModel::class.java)
    }

    /**
     * Clicks on holders that are not ItemListDataHolder are ignored. A matching click is
     * forwarded, or skipped if callback is null, and the sheet is then dismissed.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is ItemListDataHolder) {
            callback?.onBottomSheetItemClicked(
                FilterItem.COLLECTION_TYPE,
                primeDataHolder
            )
            dismiss()
        }
    }


}
