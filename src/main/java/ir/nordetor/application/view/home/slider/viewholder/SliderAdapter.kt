/*
 * Shows a list of slide records as full-size image pages. Each bound page loads its image with
 * Glide, plays the viewpager animation and reports taps to the OnItemClick passed in.
 */
package ir.nordetor.application.view.home.slider.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import io.armcha.elasticview.ElasticView

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.apps.SlidesResponseModel

class SliderAdapter(val data: List<SlidesResponseModel.Record>, val onItemClick: OnItemClick) :
    RecyclerView.Adapter<SliderAdapter.MySliderViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MySliderViewHolder {
        val v =
            LayoutInflater.from(parent.context).inflate(R.layout.slider_viewpager_home_fragment, parent, false)
        // The inflated page is forced to fill its parent in both directions, whatever the layout
        // file sets.
        v.layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        return MySliderViewHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Each bind replaces the click listener on the reused ElasticView, so a recycled holder
     * reports the record it is bound to now.
     */
    override fun onBindViewHolder(holder: MySliderViewHolder, position: Int) {
        holder.setImg(data[position])
        holder.parent.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If a field is null, toString() passes the literal text "null" rather than null.
                onItemClick.onClick(data[position].url.toString(),data[position].type.toString(),data[position].page.toString())
            }
        })
        // The animation is loaded again on every bind, so it replays each time a page is bound.
        holder.parent.animation = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.viewpager)
    }

    class MySliderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img: ImageView = itemView.findViewById(R.id.img_viewpager_slider)
        val parent: ElasticView = itemView.findViewById(R.id.parent_img)

        fun setImg(slides: SlidesResponseModel.Record) {
            // Loads the record's imagelink into the page image.
            Glide.with(itemView.context).load(slides.imagelink).into(img)
        }
    }
}
