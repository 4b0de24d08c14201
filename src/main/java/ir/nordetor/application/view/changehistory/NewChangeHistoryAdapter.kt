/*
 * Shows a fixed list of change history entries in a RecyclerView, one inflated
 * list_item_change_history row per entry, with the version as the title and the release notes as a
 * dashed list.
 */
package ir.nordetor.application.view.changehistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ir.nordetor.application.R
import ir.nordetor.application.view.changehistory.dataholder.ChangeHistoryDataHolder

class NewChangeHistoryAdapter(val data: List<ChangeHistoryDataHolder>) :
    RecyclerView.Adapter<NewChangeHistoryAdapter.ChangeHistoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChangeHistoryViewHolder {
        return ChangeHistoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_change_history, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ChangeHistoryViewHolder, position: Int) {
        val element = data[position]
        holder.titleTextView.apply {
            text = "نسخه " + element.record.version
        }
        holder.contentTextView.apply {
           // Each description entry's release_note list is joined with newline-dash separators,
           // then the entries are joined by newlines with a leading dash. So notes [a, b] and [c]
           // show as lines "- a", "- b", "- c". A null description leaves the text null.
           text = element.record.description?.map { obj ->  obj.release_note?.joinToString(separator = "\n- ") }
                ?.joinToString("\n") { "- $it" }
        }
    }

    /**
     * Looks up both TextViews once when the holder is created, so binding only sets text.
     */
    class ChangeHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleTextView: TextView = itemView.findViewById(R.id.historyTitleTextView)
        val contentTextView: TextView = itemView.findViewById(ir.nordetor.bisimchi.R.id.contentTextView)
    }

}
