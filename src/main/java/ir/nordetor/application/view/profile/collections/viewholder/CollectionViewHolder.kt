/*
 * Binds one collection to a list row and shows the state of the item's PostponeOperation in that
 * row. Each bind attaches a listener to the operation. That listener updates the row only while
 * this holder still shows the same data holder, so a recycled row is never redrawn for an item it
 * no longer displays. The choice buttons and the cancel icon report to the optional callback. The
 * operation's state then picks the overlays: none for NOT_STARTED, a mask with a progress ring and
 * cancel icon for WAITING, and a dimmed, unclickable row for FINISHED.
 */
package ir.nordetor.application.view.profile.collections.viewholder

import android.view.View
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator

import com.aminography.primeadapter.PrimeViewHolder
import com.aminography.primeadapter.callback.PrimeDelegate

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.collections.dataholder.CollectionDataHolder
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.view.base.PostponeOperation
import ir.nordetor.application.view.profile.collections.callback.ICollectionViewHolderCallback

class CollectionViewHolder(
    delegate: PrimeDelegate,
    private val callback: ICollectionViewHolderCallback?
) :
    PrimeViewHolder<CollectionDataHolder>(
        delegate, R.layout.list_item_profile_collection
    ), PostponeOperation.PostponeOperationListener {

    override fun bindDataToView(dataHolder: CollectionDataHolder) {
        val v = itemView

        // This is captured so the listener keeps pointing at this item even after the holder is
        // rebound to another one.
        val bound = dataHolder
        dataHolder.actionOperation.setListener(object : PostponeOperation.PostponeOperationListener {
            override fun onTick(millisUntilFinished: Long) {
                // The identity check drops ticks for an item whose row has since been reused for a
                // different item.
                if (this@CollectionViewHolder.dataHolder === bound) {
                    this@CollectionViewHolder.onTick(millisUntilFinished)
                }
            }

            override fun onStart() {
                this@CollectionViewHolder.onStart()
            }

            override fun onFinish() {
                // The callback hears about every finish, even after the row was recycled. Only the
                // visual refresh is skipped in that case.
                callback?.onActionFinished(bound)
                if (this@CollectionViewHolder.dataHolder === bound) {
                    // Rebinding reads the new state and switches the row to its FINISHED look.
                    bindDataToView(bound)
                }
            }

            override fun onCancel() {
                this@CollectionViewHolder.onCancel()
            }
        })

        v.findViewById<AppCompatTextView>(R.id.titleTextView).text = dataHolder.data.name

        v.findViewById<AppCompatTextView>(R.id.provinceTextView).text =
            dataHolder.data.provinceName
        v.findViewById<AppCompatTextView>(R.id.cityTextView).text = dataHolder.data.cityName

        v.findViewById<AppCompatTextView>(R.id.roleTextView).text = dataHolder.data.relationKind

        v.findViewById<AppCompatImageView>(R.id.imageView)
            .loadImage(
                dataHolder.data.avatar,
                true,
                R.drawable.default_placeholder_circle
            )

        // Both choice buttons show the same long toast and pass the item on. With a null callback,
        // the toast is all that happens.
        v.findViewById<AppCompatTextView>(R.id.notNowTextView).setOnClickListener {
            Toast.makeText(
                v.context,
                "در حال حذف مجموعه مورد نظر...",
                Toast.LENGTH_LONG
            ).show()
            callback?.onCollectionNotNowClicked(dataHolder)
        }

        v.findViewById<AppCompatTextView>(R.id.neverBeTextView)
            .setOnClickListener {
                Toast.makeText(
                    v.context,
                    "در حال حذف مجموعه مورد نظر...",
                    Toast.LENGTH_LONG
                ).show()
                callback?.onCollectionNeverBeClicked(dataHolder)
            }

        v.findViewById<AppCompatImageView>(R.id.cancelActionImageView)
            .setOnClickListener {
                callback?.onCancelAction(dataHolder)
            }

        // Any state other than these three leaves visibility and alpha as a previous bind set
        // them.
        when (dataHolder.actionOperation.state()) {
            // The overlays and alpha are reset explicitly because a recycled row may still show
            // another item's WAITING or FINISHED look.
            PostponeOperation.State.NOT_STARTED -> {
                v.findViewById<AppCompatImageView>(R.id.maskImageView).visibility =
                    View.GONE

                v.findViewById<CircularProgressIndicator>(R.id.circularProgress).visibility =
                    View.GONE
                v.findViewById<AppCompatImageView>(R.id.cancelActionImageView).visibility =
                    View.GONE

                itemView.setAlpha(1f)
            }

            // While the action is pending, the mask, progress ring and cancel icon cover the row
            // at full opacity.
            PostponeOperation.State.WAITING -> {
                v.findViewById<AppCompatImageView>(R.id.maskImageView).visibility =
                    View.VISIBLE

                v.findViewById<CircularProgressIndicator>(R.id.circularProgress).visibility =
                    View.VISIBLE
                v.findViewById<AppCompatImageView>(R.id.cancelActionImageView).visibility =
                    View.VISIBLE

                itemView.setAlpha(1f)
            }

            PostponeOperation.State.FINISHED -> {
                v.findViewById<AppCompatImageView>(R.id.maskImageView).visibility =
                    View.GONE

                v.findViewById<CircularProgressIndicator>(R.id.circularProgress).visibility =
                    View.GONE
                v.findViewById<AppCompatImageView>(R.id.cancelActionImageView).visibility =
                    View.GONE

                // Finished items are dimmed and no longer react to clicks
                itemView.setAlpha(0.4f)

                // This must come after the listeners are set earlier in the same bind. Otherwise
                // those listeners would make finished rows clickable again.
                v.findViewById<AppCompatTextView>(R.id.notNowTextView)
                    .setOnClickListener(null)
                v.findViewById<AppCompatTextView>(R.id.neverBeTextView)
                    .setOnClickListener(null)
                v.findViewById<AppCompatImageView>(R.id.cancelActionImageView)
                    .setOnClickListener(null)
            }

            else -> {
            }
        }
    }

    /**
     * The ring shows the remaining time against dueTime: 1500 ms left of a 3000 ms dueTime draws
     * it half full. Nothing is drawn if the row lacks the ring or no item is bound.
     */
    override fun onTick(millisUntilFinished: Long) {
        val v = itemView
        val cp = v.findViewById<CircularProgressIndicator>(R.id.circularProgress)
        if (cp != null) {
            dataHolder?.let {
                cp.setProgress(
                    millisUntilFinished.toDouble(),
                    it.actionOperation.dueTime.toDouble()
                )
            }
        }
    }

    /**
     * The row's look does not change on start or cancel here. The WAITING and NOT_STARTED looks
     * come from bindDataToView.
     */
    override fun onStart() {

    }

    /**
     * This has the same effect as the per-bind listener's finish, but without the identity check:
     * it acts on whatever item the holder currently holds.
     */
    override fun onFinish() {
        dataHolder?.let {
            callback?.onActionFinished(it)
            bindDataToView(it)
        }
    }

    override fun onCancel() {

    }

    /**
     * Runs once per holder and raises the image, progress ring, cancel icon and mask by 2.1 dp
     * converted to pixels, so they are drawn above the row's unraised content.
     */
    init {
        val v = itemView
        ViewCompat.setElevation(
            v.findViewById(R.id.imageView),
            dp2px(v.context, 2.1f)
        )
        ViewCompat.setElevation(
            v.findViewById(R.id.circularProgress),
            dp2px(v.context, 2.1f)
        )
        ViewCompat.setElevation(
            v.findViewById(R.id.cancelActionImageView),
            dp2px(v.context, 2.1f)
        )
        ViewCompat.setElevation(
            v.findViewById(R.id.maskImageView),
            dp2px(v.context, 2.1f)
        )


    }
}
