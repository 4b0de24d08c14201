/*
 * Moves the main view pager to the page picked in the bottom navigation, using the menu item id as
 * the page index. When the EDIT_PROFILE build flag is true and the user leaves page 3 for another
 * item, it first clears the introduce-people fragment's fields. Item 1 retries the profile load.
 * Item 2 runs the nearby fragment's GPS check and, while isFirstShow is true, launches
 * FirstShowCoroutine on the main dispatcher.
 */
package ir.nordetor.application.view.main

import android.view.MenuItem
import com.google.android.material.bottomnavigation.BottomNavigationView
import ir.nordetor.application.BuildConfig
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.view.component.viewpager.NonSwipeableViewPager
import ir.nordetor.application.view.nearby.NearbyFragment
import ir.nordetor.application.view.profile.BaseProfileViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NavigationItemSelectedListener(val activity: MainActivity) : BottomNavigationView.OnNavigationItemSelectedListener {
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (activity.findViewById<NonSwipeableViewPager>(R.id.viewPager).currentItem == 3 && item.itemId != 3
                && BuildConfig.EDIT_PROFILE == true) {
            activity.introducePeopleFragment?.clearFields()
        }
        activity.findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(item.itemId, true)
        when (item.itemId) {
            1 -> activity.userProfileViewModel.retry(BaseProfileViewModel.RetryType.PROFILE)
            2 -> {
                // The nearby page starts its GPS, role and permission checks each time it is chosen.
                activity.supportFragmentManager.fragments.filterIsInstance<NearbyFragment>().firstOrNull()?.checkGps()
                if (PreferenceManager.getInstance(this.activity.baseContext).isFirstShow == true) activity.launch(Dispatchers.Main, block = FirstShowCoroutine(this))
            }
        }

        // Returning true tells the navigation view to mark the item as selected.
        return true
    }
}
