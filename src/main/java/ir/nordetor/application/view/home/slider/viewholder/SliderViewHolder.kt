/*
 * Draws one slider row from the list_item_slider layout for SliderListAdapter.
 */
package ir.nordetor.application.view.home.slider.viewholder

import androidx.appcompat.widget.AppCompatImageView

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.home.dataholder.SliderDataHolder
import ir.nordetor.application.tools.extension.loadImage

class SliderViewHolder(delegate: PrimeDelegate) : PrimeViewHolder<SliderDataHolder>(delegate, R.layout.list_item_slider) {

    override fun bindDataToView(dataHolder: SliderDataHolder) {
        // The safe call skips loading when the layout has no view with this id.
        itemView.findViewById<AppCompatImageView>(R.id.imageView)?.loadImage(dataHolder.record.imagelink)

    }

}
