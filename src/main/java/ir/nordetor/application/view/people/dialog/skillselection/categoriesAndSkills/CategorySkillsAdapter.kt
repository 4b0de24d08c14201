/*
 * Shows skills grouped by category as expandable category rows, each holding an inner list of
 * selectable skills. originalItems keeps the full data while items holds what is displayed, which
 * setQueries swaps for filtered copies during a search. Selection lives in each child's isSelected
 * flag: setCurrentData seeds it from the user's existing skills, a tap in the inner list flips it
 * and reports the child, and childRemoved clears it from outside before reapplying any active
 * search.
 */
package ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Children
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Record
import ir.nordetor.application.tools.extension.hideWidget
import ir.nordetor.application.tools.extension.showWidget

/**
 * All three callbacks are optional; onItemClicked receives a child after its flag has changed,
 * onLimit fires when a pick is refused at the cap, and onNotFoundEvent gets true or false after
 * every setQueries call.
 */
class CategorySkillsAdapter(
    private var onItemClicked: ((Children) -> Unit)? = null,
    private val onLimit: (() -> Unit)? = null,
    private val onNotFoundEvent: ((Boolean) -> Unit)? = null
) : RecyclerView.Adapter<CategorySkillsAdapter.CatViewHolder>() {

    /**
     * Unfiltered categories; items is rebuilt from copies of these when a search is cleared or a
     * removal happens during a search.
     */
    private var originalItems: MutableList<Record> = mutableListOf()
    private var items: MutableList<Record> = mutableListOf()
    private var searchPattern: String = ""
    private var currentData: List<RegisterResponseDC.Data.Arzyabi> = listOf()
    var isSearchResultEmpty = false

    /**
     * Both lists get their own list objects but share the same Record instances, so a search can
     * later replace items without touching originalItems.
     */
    fun setItems(items: List<Record>) {
        this.items = items.toMutableList()
        originalItems = items.toMutableList()
        notifyDataSetChanged()
    }

    fun setCurrentData(currentData: List<RegisterResponseDC.Data.Arzyabi>) {
        this.currentData = currentData

        //check the users skill exists in the list or not!
        val allChildren:MutableList<Children>? = arrayListOf()
        this.items.forEach{allChildren?.addAll(it.children)}

        // A skill ends up selected exactly when its skill_id equals some arzyabiId in currentData;
        // every other visited skill is cleared, so an empty list deselects them all.
        allChildren?.forEach {skill ->
            skill.isSelected = currentData.any{current ->
                skill.skill_id == current.arzyabiId
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Counts selected skills over every category; during a search items holds only matches, e.g.
     * with 4 picks of which 1 matches the pattern, items would yield 1, so originalItems is
     * counted instead.
     */
    fun getSize() =  if(searchPattern.isEmpty()){
        (items.flatMap { it.children }.filter { it.isSelected }.size)
    } else{
        (originalItems.flatMap { it.children }.filter { it.isSelected }.toList().size)
    }

    fun setQueries(searchPattern: String) {
        this.searchPattern = searchPattern
        // Matching is a case-insensitive substring test on skill_name, so the pattern "ja" keeps
        // "Java" and "JavaScript"; categories left with no skills are dropped.
        if (searchPattern.isNotEmpty()) {
            // Filtering works on copies, and children is reassigned on each copy, so the records
            // in originalItems keep their full skill lists for later restores.
            val cloned = originalItems.map { it.copy() }
            val filteredCloned = cloned.map { category ->
                category.apply {
                    children =
                        children.filter { it.skill_name.lowercase().contains(searchPattern.lowercase()) } as ArrayList<Children>
                }
            }.filter { it.children.isNotEmpty() }

            items = filteredCloned.toMutableList()
            isSearchResultEmpty = items.isEmpty()

            //after finding the items
            items.forEach {
                it.isExpanded = true
            }
        } else {
            //clear the filter
            this.searchPattern = ""
            // Clearing rebuilds items from fresh copies of originalItems, which discards the
            // filtered copies and the expansion forced on them.
            this.items.clear()
            originalItems.forEach {
                this.items.add(it.copy())
            }
            isSearchResultEmpty = false
        }

        if (isSearchResultEmpty) onNotFoundEvent?.let {
            it(true)
        } else {
            onNotFoundEvent?.let {
                it(false)
            }
        }

        notifyDataSetChanged()
    }

    /**
     * Deselects the skill with skillId after it is removed elsewhere; during a search items is
     * first rebuilt from originalItems so the lookup covers every category, then the filter is
     * applied again.
     */
    fun childRemoved(skillId: String) {
        if (searchPattern.isNotEmpty()) {
            this.items.clear()
            originalItems.forEach {
                this.items.add(it.copy())
            }
        }

        items.forEachIndexed { index, category ->
            val touchedItem = category.children.indexOfFirst { item -> item.skill_id == skillId }
            if (touchedItem != -1) {
                category.children[touchedItem].isSelected = false
                notifyItemChanged(index)
            }
        }
        if (searchPattern.isNotEmpty()) {
            setQueries(searchPattern)
        }
    }

    inner class CatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.catText)
        val skillsrecyc: RecyclerView = itemView.findViewById(R.id.skillsRecyc)
        val up: ImageView = itemView.findViewById(R.id.up)
        val down: ImageView = itemView.findViewById(R.id.down)
        val parent: CardView = itemView.findViewById(R.id.parentElas)

        /**
         * A new ChildAdapter is built on every bind, so the inner list always shows the record's
         * current children and their flags.
         */
        fun bind(data: Record) {
            text.text = data.name
            val childAdapter = ChildAdapter()
            childAdapter.setItems(data.children)

            skillsrecyc.setHasFixedSize(true)
            skillsrecyc.layoutManager = LinearLayoutManager(itemView.context)
            skillsrecyc.adapter = childAdapter

            // Tapping the card flips isExpanded on the record and rebinds this row, which switches
            // the skill list and the up and down arrows below.
            parent.setOnClickListener {
                data.isExpanded = !data.isExpanded
                notifyItemChanged(adapterPosition)
            }

            if (data.isExpanded) {
                skillsrecyc.visibility = View.VISIBLE
                down.visibility = View.GONE
                up.visibility = View.VISIBLE
            } else {
                skillsrecyc.visibility = View.GONE
                up.visibility = View.GONE
                down.visibility = View.VISIBLE
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CatViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.cat_items, parent, false)
        return CatViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CatViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ChildAdapter : RecyclerView.Adapter<ChildAdapter.ChildViewHolder>() {
        private var childList: List<Children> = emptyList()

        fun setItems(items: List<Children>) {
            this.childList = items
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.skills_items, parent, false)
            return ChildViewHolder(view)
        }

        override fun getItemCount(): Int {
            return childList.size
        }

        inner class ChildViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val text: TextView = itemView.findViewById(R.id.skills)
            val tick: ImageView = itemView.findViewById(R.id.tickConfirm)
        }

        override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {

        //change the color of tick to primary color
            holder.tick.setColorFilter(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.colorPrimary
                ), PorterDuff.Mode.SRC_IN
            )
            val currentItem = childList[position]
            holder.text.text = currentItem.skill_name

            if (currentItem.isSelected) {
                holder.itemView.context.showWidget(holder.tick)
            } else {
                holder.itemView.context.hideWidget(holder.tick)
            }

            // A tap on a selected skill always deselects it; an unselected one is selected only
            // while getSize() is below 15, e.g. with 15 picks onLimit fires and nothing changes.
            holder.itemView.setOnClickListener {
                if (currentItem.isSelected) {
                    currentItem.isSelected = false
                    // The callback runs after the flag is cleared, so it can read isSelected to
                    // tell a removal from an addition.
                    onItemClicked?.invoke(currentItem)
                    notifyItemChanged(position)
                } else {
                    if (getSize() >= 15) {
                        onLimit?.invoke()
                    } else {
                        currentItem.isSelected = !currentItem.isSelected
                        onItemClicked?.invoke(currentItem)
                        notifyItemChanged(position)
                    }

                }

            }

        }


    }
}
