/*
 * A RecyclerView adapter for a fixed list of medals. Each row shows a badge image and a name. The
 * row whose scoreMedalId equals medalId also shows an animation, and the connector lines are drawn
 * according to the item's positionState. A tap passes the medal description (or "") and its URL to
 * the medal callback. findPositionById finds the medal whose requireMedalId matches, passes its
 * requireScore to the requireScore callback, and returns a list position.
 */
package ir.nordetor.application.view.club.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import ir.nordetor.application.R
import ir.nordetor.application.model.db.club.dataholder.MedalProgressDataHolder
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.PositionState

class NewMedalProgressAdapter(
    private val data: List<MedalProgressDataHolder>,
    private val medalId: String,
    private val medal: (name: String, url: String) -> Unit,
    private val requireScore: (score: String) -> Unit,
) : RecyclerView.Adapter<NewMedalProgressAdapter.NewMedalProgressViewHolder>() {

    class NewMedalProgressViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val badgeImageView: ImageView = itemView.findViewById(R.id.badgeImageView)
        val text_score_name: TextView = itemView.findViewById(R.id.text_score_name)
        val anim = itemView.findViewById<LottieAnimationView>(ir.nordetor.bisimchi.R.id.animation)
        val startLineView: View = itemView.findViewById(R.id.startLineView)
        val endLineView: View = itemView.findViewById(R.id.endLineView)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewMedalProgressViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return NewMedalProgressViewHolder(
            inflater.inflate(
                R.layout.list_item_medal_progress, parent, false
            )
        )
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: NewMedalProgressViewHolder, position: Int) {

        val item = data[position]
        // The listener is replaced on each bind, so a recycled holder reports the item it now
        // shows rather than an older one.
        holder.itemView.setOnClickListener {
            // An empty description and a null description both send "", so the callback never
            // receives the text "null" for the description.
            if (item.data.medalDescription.isNullOrEmpty()) {
                medal.invoke("", item.data.url.toString())
            } else {
                medal.invoke(item.data.medalDescription.toString(), item.data.url.toString())

            }
        }
        holder.badgeImageView.loadImage(item.data.url, false, R.drawable.default_placeholder_circle)
        holder.text_score_name.text = item.data.scoreMedalName
        // A null id hides the animation. The else branch matters because recycled holders keep
        // their old visibility.
        if (item.data.scoreMedalId == medalId) {
            holder.itemView.context.showWidget(holder.anim)
        } else {
            holder.itemView.context.goneWidget(holder.anim)
        }
        // Every branch sets both lines, because recycled holders keep their old visibility. FIRST
        // hides the start line and shows the end line, so the connector begins at that badge. LAST
        // does the reverse, and SINGLE hides both lines.
        when (item.positionState) {
            PositionState.SINGLE -> {
                holder.startLineView.visibility = View.GONE
                holder.endLineView.visibility = View.GONE
            }

            PositionState.FIRST -> {
                holder.startLineView.visibility = View.GONE
                holder.endLineView.visibility = View.VISIBLE
            }

            PositionState.MIDDLE -> {
                holder.startLineView.visibility = View.VISIBLE
                holder.endLineView.visibility = View.VISIBLE
            }

            PositionState.LAST -> {
                holder.startLineView.visibility = View.VISIBLE
                holder.endLineView.visibility = View.GONE
            }
        }
    }

    // Reports the required score of the match and returns the position just before it.
    fun findPositionById(idToFind: String): Int? {
        // This is a linear scan. If several items share the same requireMedalId, only the first
        // one is used.
        for (i in data.indices) {
            val item = data[i]
            if (item.data.requireMedalId == idToFind) {
                requireScore.invoke(item.data.requireScore.toString())
                // A match at index 0 gives position 0.
                return (i - 1).coerceAtLeast(0)
            }
        }
        // With no match (the user holds the last medal), requireScore is not called.
        return null
    }
}
