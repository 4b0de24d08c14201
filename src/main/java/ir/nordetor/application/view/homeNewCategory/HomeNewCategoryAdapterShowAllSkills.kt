/*
 * Lists child skills as a grid of name and icon. A tap opens ShowPeopleActivity filtered by that
 * skill's id.
 */
package ir.nordetor.application.view.homeNewCategory

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity

/**
 * Entries may be null. The bind code then shows the text "null" and sends no skill_id.
 */
class HomeNewCategoryAdapterShowAllSkills(internal val data: List<HomeNewCategoryDataClass.Data.Record.Children?>) :
    RecyclerView.Adapter<HomeNewCategoryAdapterShowAllSkills.HomeNewCategoryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeNewCategoryViewHolder {
        val v = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.list_item_home_category_show_all_skills, parent, false)
        return HomeNewCategoryViewHolder(v)
    }

    override fun onBindViewHolder(holder: HomeNewCategoryViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    inner class HomeNewCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both lookups use !!, so a layout without these ids throws when the holder is built.
         */
        val txtChildName: TextView = itemView.findViewById<TextView>(R.id.txtNameGridRV)!!
        val imgChild: ImageView = itemView.findViewById<ImageView>(R.id.imgGridRV)!!

        fun bindData(position: Int) {
            // Child name shown without its parent's name prefix
            val x = data[position]?.skillName.toString().replace(
                data[position]?.skillParentName.toString(),
                ""
            )
            // For example, skillName "Sport Football" with skillParentName "Sport" gives "
            // Football" with a leading space. Every match is removed, not just a prefix, and a
            // null parent removes the text "null".
            txtChildName.text = x
            val urlIcon = data[position]?.iconName
            Glide.with(itemView.context).load(urlIcon).into(imgChild)

            // params stays empty when skillId is null, so the activity starts with no skill
            // filter.
            val params = HashMap<String, String>()
            if (data[position]?.skillId != null)
                params["skill_id"] = data[position]?.skillId.toString()

            // The listener captures x and params as they were at bind time.
            itemView.setOnClickListener {
                Log.v("HomeNewCategoryAdapterShowAllSkills",data[position]?.skillId.toString())
                // It starts from the application context rather than an activity context.
                ShowPeopleActivity.start(itemView.context.applicationContext, params, false, x, false)
            }
        }
    }
}
