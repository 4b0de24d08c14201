/*
 * Hosts the new-category home screen. On first creation it puts HNCFragmentContainer into
 * frameContainerHNC. When a SendDataEvent delivers child skills, it stacks the all-skills fragment
 * in the same frame.
 */
package ir.nordetor.application.view.homeNewCategory

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.homeNewCategory.fragContainer.HNCFragmentContainer
import ir.nordetor.application.view.homeNewCategory.twoRV.HomeNewCategoryAdapterVertical.SendDataEvent

class HomeNewCategoryFragment : BaseFragment(R.layout.fragment_home_new_category), SendDataEvent {

    private lateinit var viewModel: HomeNewCategoryViewModel

    companion object {
        fun newInstance() = HomeNewCategoryFragment().apply {
            arguments = Bundle()
        }

        /**
         * This companion var is shared by every instance of the fragment and starts at 100.
         */
        var itemDimension = 100
    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, HomeNewCategoryFactory(requireContext())).get(HomeNewCategoryViewModel::class.java)

        // After a recreation the fragment manager restores the child itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.frameContainerHNC, HNCFragmentContainer()).commit()
        }
    }

    /**
     * Uses add, not replace, so the container fragment stays underneath. The back-stack entry lets
     * Back remove only the all-skills fragment.
     */
    override fun sendDataToFrag(data: ArrayList<HomeNewCategoryDataClass.Data.Record.Children>) {
        requireContext().showToast("data send")
        val allSkillsFragment = HomeNewCategoryFragmentAllSkills.newInstance(data)
        childFragmentManager
            .beginTransaction()
            .add(R.id.frameContainerHNC, allSkillsFragment)
            .addToBackStack(null)
            .commit()

    }

    override fun changeFragment(bool: Boolean) {

    }
}
