/*
 * Shows the chosen Arzyabi entries as rows, each with its name and a delete icon. setData swaps in
 * a new list and reports its size through getTotalItemCount. Tapping delete removes that row in
 * place, reports the smaller count, animates the removal, then passes the removed entry to
 * itemRemoved. Both callbacks are optional and skipped when null.
 */
package ir.nordetor.application.view.login.register.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC

class NUniqueSkillsAdapter(
    private val itemRemoved: ((arzyabi: RegisterResponseDC.Data.Arzyabi) -> Unit)? = null,
    private val getTotalItemCount: ((count: Int) -> Unit)? = null,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items = ArrayList<RegisterResponseDC.Data.Arzyabi>()

    fun setData(items: List<RegisterResponseDC.Data.Arzyabi>) {
        // Copying into a new ArrayList means later deletions never change the caller's list.
        this.items = ArrayList(items)
        getTotalItemCount?.invoke(itemCount)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.skill_selected_items, parent, false)
        return SkillDataHolderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SkillDataHolderViewHolder).bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }


    inner class SkillDataHolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.skillstxt)
        val delete: ImageView = itemView.findViewById(R.id.delete)

        fun bind(data: RegisterResponseDC.Data.Arzyabi) {
            this.text.text = data.arzyabiName.toString()
            this.delete.setOnClickListener {
                // The position is read at click time because earlier deletions shift rows;
                // NO_POSITION during a pending layout is ignored.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val arzyabi = items[position]
                    items.removeAt(position)
                    // The count is sent after removal, so deleting the last remaining row reports
                    // 0.
                    getTotalItemCount?.invoke(itemCount)
                    notifyItemRemoved(position)
                    // Notify the removal
                    itemRemoved?.invoke(arzyabi)
                }
            }
        }
    }
}
