/*
 * Shows horizontal category cards from the list_item_home_category_horizontal layout.
 */
package ir.nordetor.application.view.homeNewCategory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import ir.nordetor.application.R

class HomeNewCategoryAdapterHorizontal ( private val list: List<String>) : RecyclerView.Adapter
<HomeNewCategoryAdapterHorizontal.HomeNewCategoryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeNewCategoryViewHolder {
        val v = LayoutInflater
            .from(parent.context).inflate(R.layout.list_item_home_category_horizontal, parent, false)
        return HomeNewCategoryViewHolder(v)
    }

    override fun onBindViewHolder(holder: HomeNewCategoryViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun getItemCount(): Int {
        // The count is fixed at ten, so ten cards show whatever the size of list, even when it is
        // empty.
        return 10
    }

    inner class HomeNewCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The card is left as inflated, and no per-position data is applied.
         */
        fun bindData(position: Int) {}
    }
}
