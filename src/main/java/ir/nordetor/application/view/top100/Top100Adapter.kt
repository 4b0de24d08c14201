/*
 * Shows the records of one Top100ScoreModel as rows with rank, name, skill, score and avatar.
 * Tapping a row asks the view model, in a coroutine, whether that person's profile can be shown.
 * Both the item count and the binding read data.data.records, which is fixed at construction.
 */
package ir.nordetor.application.view.top100

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.top100.Top100ScoreModel
import ir.nordetor.application.view.top100.viewmodel.Top100ViewModel

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Top100Adapter(
    val data: Top100ScoreModel,
    val viewModel: Top100ViewModel
) : RecyclerView.Adapter<Top100Adapter.Top100ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Top100ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item_top_100_rv_simple, parent, false)
        return Top100ViewHolder(view)
    }

    override fun onBindViewHolder(holder: Top100ViewHolder, position: Int) {
        holder.bindData(position)
    }

    /**
     * Throws if data or records is null, so the model must hold a records list before the list is
     * shown.
     */
    override fun getItemCount(): Int = data.data!!.records!!.size


    inner class Top100ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            Log.v("top100List", "$data")
            val currentItemData = data.data?.records?.get(position)
            val txtRank = itemView.findViewById<TextView>(R.id.txtRank)
            val txtName = itemView.findViewById<TextView>(R.id.txtName)
            val txtSkill = itemView.findViewById<TextView>(R.id.txtSkill)
            val txtScore = itemView.findViewById<TextView>(R.id.txtScore)
            val imgAvatar = itemView.findViewById<ImageView>(R.id.avatarTop100)
            val imgShapeNumber = itemView.findViewById<ConstraintLayout>(R.id.itemViewTop100)
            // Rank is 1-based: adapter position 0 shows 1, and position 99 shows 100.
            txtRank.text = "${this.adapterPosition + 1}"
            // String templates turn a null field into the text null.
            txtName.text = "${currentItemData?.name} ${currentItemData?.family}"
            txtSkill.text = "${currentItemData?.maharatSathe2Name}"
            txtScore.text = "${currentItemData?.score}"
            // Glide ties the avatar load to the context of the view passed in.
            Glide.with(itemView.rootView).load(currentItemData?.avatarLink).into(imgAvatar)
            itemView.rootView.setOnClickListener {
                Log.v("Top100Adapter","${currentItemData?.personCode}")
                // GlobalScope is not tied to the adapter's or screen's lifetime, and a null
                // personCode throws inside this coroutine.
                GlobalScope.launch { viewModel.canUserShowProfile(data.data?.records?.get(position)?.personCode!!) }
            }

        }

    }
}
