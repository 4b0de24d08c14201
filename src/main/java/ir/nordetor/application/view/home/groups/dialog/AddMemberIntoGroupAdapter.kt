/*
 * Binds group rows to a RecyclerView and lets the user toggle each row on or off. Selected group
 * ids live in one mutable list shared by all rows. Each bind reads that list to show or hide the
 * highlight image, so the selection survives view recycling. Each click updates the list and the
 * highlight, then passes the row, its new state and that same list to the optional callback.
 */
package ir.nordetor.application.view.home.groups.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.aminography.primeadapter.PrimeDataHolder

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.home.dataholder.GroupAddMemberDataHolder
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showWidget

class AddMemberIntoGroupAdapter(
    private val data: List<GroupAddMemberDataHolder>,
    private val callBack: ((PrimeDataHolder, Boolean, MutableList<String>) -> Unit)? = null
) : RecyclerView.Adapter<AddMemberIntoGroupAdapter.AddMemberIntoGroupViewHolder>() {
    /**
     * Ids of the selected groups. The callback receives this same instance, so a receiver that
     * keeps it also sees later toggles.
     */
    val list = mutableListOf<String>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddMemberIntoGroupViewHolder {
        return AddMemberIntoGroupViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.list_item_group_add_member, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: AddMemberIntoGroupViewHolder, position: Int) {
        val obj = data[position]
        // The selected state of this listener is taken from list on each bind.
        var isClick = list.contains(obj.data.groupId)
        if (isClick) holder.itemView.context?.showWidget(holder.img_bg)
        else holder.itemView.context?.goneWidget(holder.img_bg)
        // The listener flips its own captured isClick. The next bind rereads the state from list,
        // so the highlight and the list stay in step.
        holder.items_parent.setOnClickListener {
            when{
                !isClick->{
                    // Adds the id; isClick is false here only while the id is not in list.
                    list.add(obj.data.groupId)
                    holder.itemView.context?.showWidget(holder.img_bg)
                    // The id is added before the callback runs, so the list the callback receives
                    // already contains it.
                    callBack?.invoke(obj, true, list)
                    isClick = true
                }
                else->{
                    // The reverse of the branch above: the id is removed before the callback runs,
                    // so the callback sees a list without it.
                    holder.itemView.context?.goneWidget(holder.img_bg)
                    list.remove(obj.data.groupId)
                    callBack?.invoke(obj, false, list)
                    isClick = false
                }
            }
        }
        // Forward touches on the card to the item view and always consume them
        holder.itemGroupCardView.setOnTouchListener { _, event ->
            holder.itemView.onTouchEvent(event)
            // Returning true marks the touch as handled, so the card's own touch handling does not
            // run.
            true
        }
        holder.nameTextView.text = obj.data.groupName
        holder.membersCountTextView.text = obj.data.memberCount
        holder.avatarImageView.loadImage(obj.data.avatarUrl, true, R.drawable.default_placeholder_circle)
    }

    /**
     * Holds the row's child views, each looked up once by id when the holder is created.
     */
    class AddMemberIntoGroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTextView: TextView = itemView.findViewById(R.id.nameTextView)
        val membersCountTextView: TextView = itemView.findViewById(R.id.membersCountTextView)
        val avatarImageView: ImageView = itemView.findViewById(R.id.avatarImageView)
        val itemGroupCardView: CardView = itemView.findViewById(R.id.itemGroupCardView)
        val items_parent: FrameLayout = itemView.findViewById(R.id.items_parent)
        val img_bg: ImageView = itemView.findViewById(R.id.img_bg)
    }

}
