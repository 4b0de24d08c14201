/*
 * Shows the management list inside a bottom sheet and backs it with its own view model. A tap on a
 * list item passes it to the host callback, tagged as FilterItem.MANAGEMENT, and then closes the
 * sheet.
 */
package ir.nordetor.application.view.collectionDialog.management

import android.os.Bundle

import androidx.lifecycle.ViewModelProvider

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetDialogFragment
import ir.nordetor.application.view.filter.bottomsheet.base.ItemListBottomSheetViewModel
import ir.nordetor.application.view.filter.bottomsheet.base.callback.IItemListBottomSheetDialogFragmentCallback
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class ManagementListBottomSheetDialogFragment : ItemListBottomSheetDialogFragment() {
  override fun provideViewModel(): ItemListBottomSheetViewModel {
    // The view model is scoped to this fragment, so the loaded list survives configuration changes
    // for as long as the sheet lives.
    return ViewModelProvider(
      this,
      ManagementListBottomSheetViewModel.Factory()
    ).get(ManagementListBottomSheetViewModel::class.java)
  }

  override fun onItemClick(primeDataHolder: PrimeDataHolder) {
    // Holders of any other type are ignored, and the sheet stays open.
    if (primeDataHolder is ItemListDataHolder) {
      callback?.onBottomSheetItemClicked(
        FilterItem.MANAGEMENT,
        primeDataHolder
      )
      // The sheet closes even when no callback is attached, in which case the click is dropped.
      dismiss()
    }
  }

  companion object {
    fun newInstance(): ItemListBottomSheetDialogFragment {
      return ManagementListBottomSheetDialogFragment().apply {
        // An empty bundle is attached so that arguments is never null for the base class.
        arguments = Bundle()
      }
    }
  }
}
