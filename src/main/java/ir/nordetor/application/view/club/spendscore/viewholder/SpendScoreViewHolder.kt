/*
 * Renders one spend-score gift cell as a square sized from SpendScoreFragment.itemDimension.
 * Binding then fills the gift title, gift logo, required score and next-badge image from the bound
 * data holder.
 */
package ir.nordetor.application.view.club.spendscore.viewholder

import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.db.club.dataholder.SpendScoreDataHolder
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.club.spendscore.SpendScoreFragment

class SpendScoreViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<SpendScoreDataHolder>(delegate, R.layout.list_item_spend_score) {

    /**
     * Sizing runs once per created holder, so every recycled cell keeps the same square width and
     * height taken from the fragment's shared dimension.
     */
    init {
        val rootLayout = itemView.findViewById<FrameLayout>(R.id.rootLayout)
        rootLayout.layoutParams.width = SpendScoreFragment.itemDimension
        rootLayout.layoutParams.height = SpendScoreFragment.itemDimension
    }

    override fun bindDataToView(dataHolder: SpendScoreDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.giftTitleTextView).apply {
            text = dataHolder.data.giftName
        }

        itemView.findViewById<AppCompatImageView>(R.id.giftLogoImageView).apply {
            loadImage(dataHolder.data.url)
        }

        itemView.findViewById<AppCompatTextView>(R.id.nextScoreTextView).apply {
            text = dataHolder.data.requireScore
        }

        // The badge image gets a circular placeholder, while the gift logo call above passes no
        // placeholder argument.
        itemView.findViewById<AppCompatImageView>(R.id.nextBadgeImageView).loadImage(dataHolder.data.requireMedalLogo, placeholderResId = R.drawable.default_placeholder_circle)
    }
}
