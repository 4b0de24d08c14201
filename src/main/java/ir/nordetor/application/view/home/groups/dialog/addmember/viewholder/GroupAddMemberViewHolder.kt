/*
 * Binds one GroupAddMemberDataHolder to a row of list_item_group_add_member, showing the group's
 * name, member count and avatar, and sends touches on the card to the row itself.
 */
package ir.nordetor.application.view.home.groups.dialog.addmember.viewholder

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import com.google.android.material.card.MaterialCardView

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.home.dataholder.GroupAddMemberDataHolder
import ir.nordetor.application.tools.extension.loadImage
import kotlinx.android.synthetic.main.list_item_group_add_member.view.*

class GroupAddMemberViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<GroupAddMemberDataHolder>(delegate, R.layout.list_item_group_add_member) {

    init {
        // Forward touches on the card to the item view
        itemView.findViewById<MaterialCardView>(R.id.itemGroupCardView).setOnTouchListener { _, moe ->
            itemView.onTouchEvent(moe)
            // Returning true marks the touch as consumed, so the card's own touch handling does
            // not run after the item view has taken the event.
            true
        }
    }

    override fun bindDataToView(dataHolder: GroupAddMemberDataHolder) {
        with(itemView) {
            // The name and member count are shown exactly as the data holds them, with no
            // formatting.
            nameTextView.text = dataHolder.data.groupName
            membersCountTextView.text = dataHolder.data.memberCount


            // The avatar is loaded from avatarUrl through the loadImage extension, with the circle
            // placeholder drawable passed in.
            avatarImageView.loadImage(dataHolder.data.avatarUrl, true, R.drawable.default_placeholder_circle)

        }
    }
}
