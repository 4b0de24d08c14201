/*
 * Binds each child skill record to a row of a horizontal list, showing its name as text and its
 * icon loaded with Glide. A click on a row opens ShowPeopleActivity with three things: a map that
 * holds the skill id under "skill_id" when there is one, the displayed name, and two false flags.
 * Views are looked up on every bind instead of being kept in the holder.
 */
package ir.nordetor.application.view.homeNewCategory.twoRV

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
 * Entries may be null, and getItemCount counts null entries as rows too.
 */
class HomeNewCategoryAdapterHorizontal(
    private val data: List<HomeNewCategoryDataClass.Data.Record.Children?>
) : RecyclerView.Adapter<HomeNewCategoryAdapterHorizontal.HomeNewCategoryViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeNewCategoryViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_home_category_horizontal, parent, false)
        return HomeNewCategoryViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: HomeNewCategoryViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * The holder is an inner class, so bindData reads the adapter's data list directly by
     * position.
     */
    inner class HomeNewCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindData(position: Int) {
            val txtNameHorizontalRV: TextView = itemView.findViewById(R.id.txtNameHorizontalRV)
            val imgHorizontalRV: ImageView = itemView.findViewById(R.id.imgHorizontalRV)

            // A new map is built on each bind; it stays empty when skillId is null, so the
            // activity then gets no skill_id entry.
            val map = HashMap<String, String>()
            if (data[position]?.skillId != null) {
                map["skill_id"] = data[position]?.skillId.toString()
            }
            // Shown name is the skill name without its parent's name
            val skillName = data[position]?.skillName?.replace(
                data[position]?.skillParentName.toString(),
                ""
            )!!
            // replace removes every occurrence of the parent name, so "Music Piano" with parent
            // "Music " shows "Piano"; a null parent name turns into the text "null", and only that
            // literal is removed.
            txtNameHorizontalRV.text = skillName

            Glide.with(itemView.context)
                .load(data[position]?.iconName)
                .into(imgHorizontalRV)

            // The listener keeps this bind's map and skillName, and starts the activity from the
            // application context.
            itemView.setOnClickListener {
                ShowPeopleActivity.start(
                    itemView.context.applicationContext,
                    map,
                    false,
                    skillName,
                    false
                )
            }
        }
    }
}
