/*
 * Serializable pair of a FilterItem and its string options; serializing it also requires
 * FilterItem to be serializable.
 */
package ir.nordetor.application.model.remote.bottomsheet

import ir.nordetor.application.view.filter.FilterItem
import java.io.Serializable

data class ItemListBottomSheetDialogFragmentStartData(
    val filterItem: FilterItem,
    val dataList: List<String>
) :
    Serializable
