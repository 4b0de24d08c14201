/*
 * Shows one row per category record, and each row holds its own horizontal list of child skills
 * plus a "see more" control. A listener registered through getData receives lists of children and
 * fragment-change requests. When that listener is a TwoRVFragment, it at once receives every
 * record's children flattened into one list. Tapping "see more" sends that row's children to the
 * listener, asks it to change fragment with true, then shows
 * HomeNewCategoryDialogFragmentAllSkills through the given FragmentManager.
 */
package ir.nordetor.application.view.homeNewCategory.twoRV

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.view.homeNewCategory.fragContainer.HNCFragmentContainer
import ir.nordetor.application.view.homeNewCategory.seeMore.HomeNewCategoryDialogFragmentAllSkills

class HomeNewCategoryAdapterVertical(
    private val responseList: List<HomeNewCategoryDataClass.Data.Record?>,
    private val fragmentManager: FragmentManager
) :
    RecyclerView.Adapter<HomeNewCategoryAdapterVertical.HomeNewCategoryViewHolder>() {


    /**
     * This stays null until getData runs; every use goes through ?., so a click before
     * registration only opens the dialog.
     */
    private var sendDataEvent: SendDataEvent? = null


    /**
     * Callbacks through which the adapter hands children lists to its host and asks it to switch
     * fragments.
     */
    interface SendDataEvent{
        fun sendDataToFrag(data:ArrayList<HomeNewCategoryDataClass.Data.Record.Children>)

        fun changeFragment(bool: Boolean)
    }

    fun getData(data: SendDataEvent) {
        sendDataEvent = data

        // Only a TwoRVFragment listener gets this first push; records with 2 and 3 children give
        // one list of 5, and null records or null children lists add nothing.
        if (data is TwoRVFragment) {
            sendDataEvent?.sendDataToFrag(responseList.flatMap { it?.children ?: listOf() }
                as ArrayList<HomeNewCategoryDataClass.Data.Record.Children>)
        }
    }




    inner class HomeNewCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * The three views are found once per holder and reused on every later bind.
         */
        private val horizontalRecycler: RecyclerView = itemView.findViewById(R.id.recyclerHomeCategoryHorizontal)
        private val txtNameOfHoze: TextView = itemView.findViewById(R.id.txtNameHoze)
        private val txtSeeMore: ConstraintLayout = itemView.findViewById(R.id.layoutSeeMore)
        var parentFragment:HNCFragmentContainer? = null


        init {
            val context = itemView.rootView.context
            // The third argument reverses the layout, so the first child is placed at the end side
            // of the row.
            horizontalRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        }

        fun bindData(position: Int) {
            val myList = responseList[position]?.children


            // Each bind sets a new horizontal adapter, replacing the one left on a recycled
            // holder.
            horizontalRecycler.adapter =
                HomeNewCategoryAdapterHorizontal(responseList[position]?.children!!)
            txtNameOfHoze.text = responseList[position]?.name



            txtSeeMore.setOnClickListener {
                // The children are read again at click time from responseList, using the position
                // captured at bind.
                val children = responseList[position]?.children

                if (children != null) {
                    val mybundle = Bundle()
                    mybundle.putSerializable("qqq", ArrayList(children))
                    sendDataEvent?.sendDataToFrag(children as ArrayList<HomeNewCategoryDataClass.Data.Record.Children>)

                    sendDataEvent?.changeFragment(true)

                    // filterNotNull drops null entries only for the dialog; the listener above
                    // gets the list as it is.
                    HomeNewCategoryDialogFragmentAllSkills.newInstance(ArrayList(children.filterNotNull()))
                        .show(fragmentManager)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeNewCategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_home_category_vertical, parent, false)
        val temp = HomeNewCategoryViewHolder(view)

        // Each created holder gets its own new HNCFragmentContainer instance.
        temp.parentFragment = HNCFragmentContainer()

        return temp
    }

    /**
     * All binding work is done in the holder's bindData, which reads responseList by position.
     */
    override fun onBindViewHolder(holder: HomeNewCategoryViewHolder, position: Int) {
        holder.bindData(position)
    }

    override fun getItemCount(): Int = responseList.size
}
