/*
 * Shows each entry of a filter map as one row of text holding the entry's title. Rows follow the
 * iteration order of the map's keys, and every row after the first starts with a dash separator.
 */
package ir.nordetor.application.view.homeNewCategory.showPeople

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.view.filter.FilterItem
import ir.nordetor.application.view.filter.bottomsheet.base.dataholder.ItemListDataHolder

class FilterBaseAdapter(private val filterData: Map<FilterItem, ItemListDataHolder>) :
    RecyclerView.Adapter<FilterBaseAdapter.FilterBaseViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterBaseViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.filter_base_list_item, parent, false)
        return FilterBaseViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return filterData.size
    }

    override fun onBindViewHolder(holder: FilterBaseViewHolder, position: Int) {
        // elementAt walks the key set from its start on every bind, so position n gives the n-th
        // key in the map's iteration order; position 2, for example, steps through keys 0, 1 and
        // 2.
        val filterItem = filterData.keys.elementAt(position)
        val itemListDataHolder = filterData[filterItem]

        itemListDataHolder?.let {
            // Only the first row has no separator, so titles A, B and C show as "A", " - B" and "
            // - C".
            if (position == 0) {
                holder.textView.text = it.title
            } else {
                holder.textView.text = " - " + it.title
            }
        }
    }

    class FilterBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The id is resolved from the ir.nordetor.bisimchi R class, not this module's R.
         */
        val textView: TextView = itemView.findViewById(ir.nordetor.bisimchi.R.id.txtSkillName)
    }
}
