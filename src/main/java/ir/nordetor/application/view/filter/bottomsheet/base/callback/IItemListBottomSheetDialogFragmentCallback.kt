/*
 * Lets a host receive the row a user picked in a bottom-sheet list, tagged with the filter it
 * belongs to.
 */
package ir.nordetor.application.view.filter.bottomsheet.base.callback

import android.view.View
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

interface IItemListBottomSheetDialogFragmentCallback {

    fun onBottomSheetItemClicked(
        filterItem: FilterItem,
        dataHolder: ItemListDataHolder,
        hostView: View? = null
    )

}
