/*
 * Bottom sheet that lists filter categories, taking its data from a FilterCategoryViewModel built
 * through its factory. When an item-list entry is tapped, it passes that entry to the callback
 * tagged as the category filter and then closes.
 */
package ir.nordetor.application.view.filter.filterCategory

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class FilterCategoryDialogFragment: ItemListBottomSheetDialogFragment() {
    override fun provideViewModel(): ItemListBottomSheetViewModel =
      ViewModelProvider(this, FilterCategoryViewModel.Factory(activityContext)).get(FilterCategoryViewModel::class.java)

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        // Clicks on any other holder type are ignored and leave the sheet open.
        if (primeDataHolder is ItemListDataHolder) {
            // The callback is nullable, so with no listener attached the choice is dropped but the
            // sheet still dismisses.
            callback?.onBottomSheetItemClicked(FilterItem.CATEGORY,primeDataHolder)
            dismiss()
        }
    }


       companion object {
           /**
            * The arguments bundle carries no values, and the fragment is returned as the base
            * bottom-sheet type.
            */
           fun newInstance(): ItemListBottomSheetDialogFragment {
               val args = Bundle()
               val fragment = FilterCategoryDialogFragment()
               fragment.arguments = args
               return fragment
           }

       }
}
