/*
 * Shows one category row. The image is sized once when the holder is created, and each bind fills
 * in the skill name and icon.
 */
package ir.nordetor.application.view.home.categories.viewholder

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.home.dataholder.CategoryDataHolder
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.home.categories.HomeCategoriesFragment

class CategoryViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<CategoryDataHolder>(delegate, R.layout.list_item_category) {

    /**
     * Width and height both use HomeCategoriesFragment.itemDimension, so the icon is square and
     * every row shares one size. This runs once per holder, not on every bind.
     */
    init {
        //setup dimension
        itemView.findViewById<AppCompatImageView>(R.id.imageView).run {
            layoutParams.width = HomeCategoriesFragment.itemDimension
            layoutParams.height = HomeCategoriesFragment.itemDimension
        }
    }

    override fun bindDataToView(dataHolder: CategoryDataHolder) {
        itemView.run {
            findViewById<AppCompatTextView>(R.id.textView).invalidate()
            findViewById<AppCompatTextView>(R.id.textView).text = dataHolder.data.skillName
            // Loads the icon named by iconName, with default_placeholder_circle passed as the
            // placeholder drawable.
            findViewById<AppCompatImageView>(R.id.imageView)
                .loadImage(dataHolder.data.iconName, false, R.drawable.default_placeholder_circle)
        }
    }


}
