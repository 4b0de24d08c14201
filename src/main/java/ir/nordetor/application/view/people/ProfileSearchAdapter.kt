/*
 * Shows saved profile search entries in a RecyclerView, one row per model, with the image loaded
 * by Glide from img and the family text beside it. Tapping a row's image passes that row's
 * personCode and fav to the listener set through sendData. Until a listener is set, taps do
 * nothing. The list is fixed when the adapter is built, and no method here replaces it.
 */
package ir.nordetor.application.view.people

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ir.nordetor.application.R
import ir.nordetor.application.model.db.people.ProfileSearchModel

class ProfileSearchAdapter (val data: List<ProfileSearchModel>) : RecyclerView.Adapter<ProfileSearchAdapter.ProfileSearchViewHolder>() {

    /**
     * Stays null until sendData is called; the safe call below ignores taps before that.
     */
    private var sendProfileData: SendProfileData? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProfileSearchViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_profile_search_history, parent, false)
        return ProfileSearchViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: ProfileSearchViewHolder, position: Int) {
        Glide.with(holder.itemView.context).load(data[position].img).into(holder.img)
        holder.txt.text = data[position].family
        holder.img.setOnClickListener {
            // The click looks up data[position] by the position captured when the row was bound,
            // so it reports that row's values.
            sendProfileData?.onClick(data[position].personCode,data[position].fav)
        }
    }

    class ProfileSearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img = itemView.findViewById<ImageView>(R.id.profile_image)
        val txt = itemView.findViewById<TextView>(R.id.txtProfileHis)
    }

    interface SendProfileData{
        fun onClick(personCode: String, fav: String)
    }

    fun sendData(sendProfileData: SendProfileData){
        this.sendProfileData = sendProfileData
    }
}
