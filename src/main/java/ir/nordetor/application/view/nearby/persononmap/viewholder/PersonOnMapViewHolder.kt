/*
 * Shows one person as a fixed-width card. Construction sets the width and wires the call button
 * once. Each bind fills in the name, first phone, optional distance and avatar.
 */
package ir.nordetor.application.view.nearby.persononmap.viewholder

import android.view.View
import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.nearby.dataholder.PersonOnMapDataHolder
import ir.nordetor.application.tools.extension.firstPhoneOccurrence
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.nearby.NearbyFragment
import ir.nordetor.application.view.nearby.persononmap.IPersonOnMapCallback
import kotlinx.android.synthetic.main.list_item_person_on_map.view.*

class PersonOnMapViewHolder(delegate: PrimeDelegate, private val callback: IPersonOnMapCallback?) :
    PrimeViewHolder<PersonOnMapDataHolder>(delegate, R.layout.list_item_person_on_map) {

    init {
        itemView.apply {
            // The width is read from NearbyFragment.cardWidth when the holder is created, so cards
            // built earlier keep the old width.
            cardView.layoutParams.width = NearbyFragment.cardWidth

            callView.setOnClickListener {
                callback?.onCallClicked(dataHolder as PersonOnMapDataHolder)
            }

            // Returning false after forwarding the touch to the row view leaves the event
            // unconsumed, so the card's own handling still runs.
            cardView.setOnTouchListener { view, motionEvent ->
                itemView.onTouchEvent(motionEvent)
                false
            }
        }
    }

    override fun bindDataToView(dataHolder: PersonOnMapDataHolder) {
        itemView.apply {
            nameTextView.text = "${dataHolder.data.name}" + " " + "${dataHolder.data.family}"

            phoneTextView.text = dataHolder.data.mobile.firstPhoneOccurrence()

            // Without a distance the view becomes INVISIBLE rather than GONE, so it keeps its
            // space and the layout does not shift.
            if (dataHolder.distance != null) {
                // Distance is shown with two decimals in the default locale, then the km string;
                // for example, 1.2345 becomes 1.23.
                distanceTextView.text = String.format(
                    "%.2f",
                    dataHolder.distance
                ) + " " + context.getString(R.string.km)
                distanceTextView.visibility = View.VISIBLE
            } else
                distanceTextView.visibility = View.INVISIBLE

            avatarImageView.loadImage(
                dataHolder.data.avatarLink,
                circleCrop = true,
                placeholderResId = R.drawable.default_placeholder_circle
            )
        }
    }
}
