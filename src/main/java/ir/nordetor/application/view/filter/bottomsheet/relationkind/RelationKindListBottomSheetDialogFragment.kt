/*
 * Shows the relation kind list bottom sheet, backed by its own view model. Choosing an entry
 * passes it to the host callback, tagged as a relation kind filter and together with hostView, and
 * then closes the sheet.
 */
package ir.nordetor.application.view.filter.bottomsheet.relationkind

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.aminography.primeadapter.PrimeDataHolder
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class RelationKindListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {

    /**
     * Only ItemListDataHolder clicks are handled. The sheet dismisses even when no callback is
     * set.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        if (primeDataHolder is ItemListDataHolder) {
            callback?.onBottomSheetItemClicked(FilterItem.RELATION_KIND, primeDataHolder, hostView)
            dismiss()
        }
    }

    override fun provideViewModel(): ItemListBottomSheetViewModel {
        // The view model is scoped to this fragment through its own Factory.
        return ViewModelProvider(this, RelationKindListBottomSheetViewModel.Factory()).get(
            RelationKindListBottomSheetViewModel::class.java
        )
    }

    companion object {

        /**
         * Unlike the province sheet, this returns the concrete fragment type; the arguments bundle
         * stays empty.
         */
        fun newInstance(): RelationKindListBottomSheetDialogFragment {
            val args = Bundle()

            val fragment = RelationKindListBottomSheetDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
