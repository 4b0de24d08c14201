/*
 * Hosts child fragments in the containerShowData slot through the child fragment manager. On setup
 * it places TwoRVFragment there. changeFragment(true) replaces it with HNCFragmentSeeMore.
 * replaceFragment swaps in any fragment and adds the step to the back stack, so back returns to
 * the previous one. It also receives the vertical adapter's events but ignores sent data.
 */
package ir.nordetor.application.view.homeNewCategory.fragContainer

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.homeNewCategory.seeMore.HNCFragmentSeeMore
import ir.nordetor.application.view.homeNewCategory.twoRV.HomeNewCategoryAdapterVertical
import ir.nordetor.application.view.homeNewCategory.twoRV.TwoRVFragment

class HNCFragmentContainer :
    BaseFragment(R.layout.fragment_container_hnc), HomeNewCategoryAdapterVertical.SendDataEvent {

    /**
     * Set in onAttach and never reset, so replaceFragment does nothing only before the first
     * attach.
     */
    private var isAttached = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        isAttached = true
    }


    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Checking the slot first stops a second TwoRVFragment from being stacked when views are
        // set up again with the child fragments already restored.
        if (childFragmentManager.findFragmentById(R.id.containerShowData) == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.containerShowData, TwoRVFragment())
                .commit()
        }
    }

    override fun sendDataToFrag(data: ArrayList<HomeNewCategoryDataClass.Data.Record.Children>) {
    }

    override fun changeFragment(bool: Boolean) {
        if (bool){
            childFragmentManager.beginTransaction()
                .replace(R.id.containerShowData, HNCFragmentSeeMore())
                .commit()
        }
    }



    fun replaceFragment(fragment: Fragment, bundle: Bundle) {
        if (isAttached) {
            val transaction =
                childFragmentManager.beginTransaction()
                    .replace(R.id.containerShowData, fragment)
                    .addToBackStack(null)

            transaction.commit()
        }
    }

}
