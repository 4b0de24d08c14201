/*
 * Binds one checkable skill row in a PrimeAdapter list, showing the skill name and showing or
 * hiding the check icon from the data holder's checked flag.
 */
package ir.nordetor.application.view.people.dialog.skillselection.viewholder

import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.aminography.primeadapter.callback.PrimeDelegate
import com.aminography.primeadapter.PrimeViewHolder
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.people.skillselection.dataholder.SkillItemDataHolder

class SkillItemViewHolder(delegate: PrimeDelegate) :
    PrimeViewHolder<SkillItemDataHolder>(delegate, R.layout.list_item_skill_checkable) {
    override fun bindDataToView(dataHolder: SkillItemDataHolder) {
        itemView.findViewById<AppCompatTextView>(R.id.textView).text = dataHolder.data.skillName

        // Visibility is set on every bind, so a recycled row never keeps a previous row's check
        // icon; GONE also frees the icon's space when unchecked.
        itemView.findViewById<ImageView>(R.id.checkboxImageView1).visibility = if (dataHolder.checked) VISIBLE else GONE
    }
}
