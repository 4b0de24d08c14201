/*
 * Bottom-sheet-free placeholder fragment that inflates its layout and sets up nothing else.
 */
package ir.nordetor.application.view.homeNewCategory.seeMore

import android.os.Bundle
import android.view.View

import ir.nordetor.application.R
import ir.nordetor.application.view.base.BaseFragment

class HNCFragmentSeeMore : BaseFragment(R.layout.fragment_see_more_hnc)
{
    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
    }
}
