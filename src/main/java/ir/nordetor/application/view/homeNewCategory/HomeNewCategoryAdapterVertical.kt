/*
 * Shows five category sections. Each has a title from list and its own horizontal row of cards.
 */
package ir.nordetor.application.view.homeNewCategory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.nordetor.application.R

class HomeNewCategoryAdapterVertical(private val list: List<String>) : RecyclerView.Adapter<HomeNewCategoryAdapterVertical.HomeNewCategoryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeNewCategoryViewHolder {
        val v = LayoutInflater
            .from(parent.context).inflate(R.layout.list_item_home_category_vertical, parent, false)
        return HomeNewCategoryViewHolder(v)
    }

    override fun onBindViewHolder(holder: HomeNewCategoryViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun getItemCount(): Int {
        // The count is fixed at five, so list must hold at least five titles, or the title lookup
        // throws IndexOutOfBoundsException.
        return 5
    }

    inner class HomeNewCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bindData(position: Int) {

            // The list is always empty. The inner adapter still shows ten cards because its count
            // ignores the list.
            val list = ArrayList<String>()
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerHomeCategoryHorizontal)!!
            val textView = itemView.findViewById<TextView>(R.id.txtNameHoze)!!
            val layoutSeeMore = itemView.findViewById<ConstraintLayout>(R.id.layoutSeeMore)!!

            // A new adapter and layout manager are made on every bind, so recycled sections start
            // fresh.
            val adapter = HomeNewCategoryAdapterHorizontal(list)
            recyclerView.adapter = adapter
            recyclerView.layoutManager =
                LinearLayoutManager(itemView.rootView.context, LinearLayoutManager.HORIZONTAL, true)

            textView.text = this@HomeNewCategoryAdapterVertical.list[position]

        }
    }
}
