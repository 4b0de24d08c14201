/*
 * Shows a list of child skill records in a three-column grid, with the parent's name as a title.
 * newInstance stores the list under the "zzz" key, and onInitViews reads it back under the same
 * key, so the two must stay in sync. onInitViews receives the inflated root view. When the list is
 * present, it also hides the vertical category list in the fragment's view. A toast follows either
 * way.
 */
package ir.nordetor.application.view.homeNewCategory

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.MaxHeightRecyclerView

class HomeNewCategoryFragmentAllSkills:
    BaseFragment(R.layout.fragment_dialog_home_new_category_all_skills) {

    companion object {
        fun newInstance(data: ArrayList<HomeNewCategoryDataClass.Data.Record.Children>): HomeNewCategoryFragmentAllSkills {
            val fragment = HomeNewCategoryFragmentAllSkills()
            val args = Bundle()
            args.putSerializable("zzz", data)
            fragment.arguments = args
            return fragment
        }
    }



    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {

        // The cast is unchecked. A missing argument gives null and takes the logging branch, so
        // nothing is bound.
        val data = arguments?.getSerializable("zzz") as ArrayList<HomeNewCategoryDataClass.Data.Record.Children>?
        if (data != null){

            rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerHomeCategoryShowAllSkills).apply {
                adapter = HomeNewCategoryAdapterShowAllSkills(data.toList())
            }

            rootView.findViewById<MaxHeightRecyclerView>(R.id.recyclerHomeCategoryShowAllSkills).apply {
                layoutManager = GridLayoutManager(requireContext(), 3)
            }

            // The title comes only from the first record, so the records are taken to share one
            // parent.
            rootView.findViewById<TextView>(R.id.txtParentName).text = data[0]?.skillParentName

            requireContext().goneWidget(view!!.findViewById<RecyclerView>(R.id.recyclerHomeCategoryVertical))

        }
        else{
            Log.v("HomeNewCategoryFragmentAllSkills", "data is null")
        }
        showToast("ok")

    }


}
