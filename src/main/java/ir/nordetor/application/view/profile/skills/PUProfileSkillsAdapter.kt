/*
 * Shows a list of skill evaluations, one row per item, with the skill name and its total score.
 * Rows are built from one layout, and each holder looks up its two text views once when it is
 * made. Two kinds of listener can be set through setter methods and are kept in fields.
 */
package ir.nordetor.application.view.profile.skills

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.profile.skills.dataholder.SkillDataHolder
import ir.nordetor.application.model.remote.response.persons.ArzyabiScoreResponseModel

class PUProfileSkillsAdapter(private val data: List<SkillDataHolder>) :
    RecyclerView.Adapter<PUProfileSkillsAdapter.SkillViewHolder>() {
    var onClickListener: OnClickListener? = null
    private var iSkillViewHolderCallback: ISkillViewHolderCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillViewHolder {
        return SkillViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.list_item_user_profile_skill,
                parent, false
            )
        )
    }

    /**
     * The row count is the size of the list given to the constructor.
     */
    override fun getItemCount(): Int = data.size


    override fun onBindViewHolder(holder: SkillViewHolder, position: Int) {
        // The position indexes straight into the list, so it must stay below getItemCount.
        val skillDataHolder: SkillDataHolder = data[position]
        holder.text.text = skillDataHolder.data.arzyabiName
        holder.scoreTxt.text = skillDataHolder.data.arzyabiTotalScore

    }

    inner class SkillViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The views are found once per holder, so binding a row does not search the view tree
         * again.
         */
        val text = itemView.findViewById<TextView>(R.id.skillTextView)
        val scoreTxt = itemView.findViewById<TextView>(R.id.scoreTextView)

    }

    /**
     * This sets the click listener and replaces any one set before.
     */
    fun getData(onClickListener: OnClickListener) {
        this.onClickListener = onClickListener
    }

    /**
     * This stores the plus/minus callback and replaces any callback set before.
     */
    fun getData2(iSkillViewHolderCallback: ISkillViewHolderCallback) {
        this.iSkillViewHolderCallback = iSkillViewHolderCallback
    }

    interface OnClickListener {
        fun onClick(data: ArzyabiScoreResponseModel.Record)
    }

    /**
     * Both callbacks receive the whole data holder, not just its record.
     */
    interface ISkillViewHolderCallback {
        fun onMinusSkillClicked(dataHolder: SkillDataHolder)
        fun onPlusSkillClicked(dataHolder: SkillDataHolder)
    }
}
