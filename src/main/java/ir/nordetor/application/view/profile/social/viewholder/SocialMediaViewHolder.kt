/*
 * Shows one social network logo per row. It loads the logo from the CDN base address joined with
 * the item's logo path and uses a circular placeholder.
 */
package ir.nordetor.application.view.profile.social.viewholder

import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.social.dataholder.SocialMediaDataHolder
import ir.nordetor.application.tools.extension.BuildConfigUtils
import ir.nordetor.application.tools.extension.loadImage

class SocialMediaViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<SocialMediaDataHolder>(delegate, R.layout.list_item_social_media) {

    override fun bindDataToView(dataHolder: SocialMediaDataHolder) {

        // A null logo path hides the image view, and the load call below runs in either case.
        itemView.findViewById<AppCompatImageView>(R.id.imageView).visibility =
            if (dataHolder.data.socialNetworkLogo == null) View.GONE else View.VISIBLE

        // The URL is the CDN base from BuildConfigUtils for this view's context followed directly
        // by the logo path, with no separator added here.
        itemView.findViewById<AppCompatImageView>(R.id.imageView)
            .loadImage(
                BuildConfigUtils.getCDN(itemView.context) + dataHolder.data.socialNetworkLogo,
                false,
                R.drawable.default_placeholder_circle
            )
    }
}
