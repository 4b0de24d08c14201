/*
 * Serves a fixed list of fragments to a ViewPager2 by index, with the page count equal to the list
 * size.
 */
package ir.nordetor.application.view.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class TablayoutAdapter(fragmentActivity: FragmentActivity,private val fragmentlist: List<Fragment>):FragmentStateAdapter(fragmentActivity){
    override fun getItemCount(): Int  =  fragmentlist.size

    override fun createFragment(position: Int): Fragment  = fragmentlist[position]
}
