/*
 * Reports a filter dialog's outcome: a confirmed map of one chosen entry per filter item, or
 * removal of the filter.
 */
package ir.nordetor.application.view.filter.callback

import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

interface IFilterDialogFragmentCallback {
    fun onFilterConfirmed(
        filter: Map<FilterItem, ItemListDataHolder>
    )
    fun onFilterRemoved()
}
