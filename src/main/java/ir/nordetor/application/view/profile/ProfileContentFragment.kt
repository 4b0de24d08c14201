/*
 * Runs a three-page profile pager for comments, collections and skills, driven by a hand-built tab
 * strip. Each tab's tag ("0" to "2") is its page index, and the badge observers look tabs up by
 * that tag. onInitViews builds the tabs. setUserPersonCode must then run to create the page
 * fragments, attach the adapter, pick the view model and wire the badge counts. Tab clicks move
 * the pager, while page changes, collapse clicks and reply clicks are forwarded to the registered
 * callback.
 */
package ir.nordetor.application.view.profile

import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.viewpager.NonSwipeableViewPager
import ir.nordetor.application.view.profile.callback.IProfileContentFragmentCallback
import ir.nordetor.application.view.profile.collections.ProfileCollectionsFragment
import ir.nordetor.application.view.profile.comments.ProfileCommentsFragment
import ir.nordetor.application.view.profile.comments.callback.IProfileCommentsFragmentCallback
import ir.nordetor.application.view.profile.skills.ProfileSkillsFragment

class ProfileContentFragment : BaseFragment(R.layout.fragment_profile_content), IProfileCommentsFragmentCallback {

    /**
     * These lateinit page fields are set by setUserPersonCode and replaced by instantiateItem when
     * the pager returns a restored page.
     */
    private lateinit var profileCommentsFragment: ProfileCommentsFragment
    private lateinit var profileCollectionsFragment: ProfileCollectionsFragment
    private lateinit var profileSkillsFragment: ProfileSkillsFragment
    private lateinit var sectionsPagerAdapter: SectionsPagerAdapter
    /**
     * Stays null until registerCallback runs, so every forwarded event before then is dropped.
     */
    private var callback: IProfileContentFragmentCallback? = null
    /**
     * Assigned only in setUserPersonCode, so a tap on tab 0 needs that call to have run first.
     */
    private lateinit var viewModel: BaseProfileViewModel

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        val listener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                val tabLayout = requireView().findViewById<LinearLayout>(R.id.tabLayout)
                // Clears every tab before marking the tapped one, so exactly one tab shows as
                // selected.
                for (i in 0 until tabLayout.childCount)
                    (tabLayout.getChildAt(i)).apply {
                        isSelected = false
                    }
                view?.isSelected = true

                // The tag is parsed as the page index, so a tag of "1" moves to page 1
                // (collections). Tags must stay numeric and match the adapter order.
                val s = view?.tag.toString()
                val tab = Integer.parseInt(s)

                requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(tab, true)
                // Tapping the comments tab asks the view model to retry comments, even when that
                // tab is already selected.
                if (tab == 0)
                    viewModel.retry(BaseProfileViewModel.RetryType.COMMENT)
            }
        }

        val tabLayout = requireView().findViewById<LinearLayout>(R.id.tabLayout)

        // The tab is inflated without a parent, so its layout params are set by hand below. A
        // weight of 1 on each of the three tabs splits the strip among them.
        val view0 = layoutInflater.inflate(R.layout.tab_item_profile, null)
        view0.findViewById<TextView>(ir.nordetor.bisimchi.R.id.textView).text = tabLayout.context.getString(R.string.comments)
        view0.findViewById<TextView>(R.id.badgeTextView).text = "0"
        // This tag is both the page index read by the click listener and the key the comment badge
        // observer searches for.
        view0.tag = "0"
        view0.setOnClickListener(listener)
        view0.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1F)
        tabLayout.addView(view0)


        val view1 = layoutInflater.inflate(R.layout.tab_item_profile, null)
        view1.findViewById<TextView>(ir.nordetor.bisimchi.R.id.textView).text = tabLayout.context.getString(R.string.collections)
        view1.findViewById<TextView>(R.id.badgeTextView).text = "0"
        view1.tag = "1"
        view1.setOnClickListener(listener)
        view1.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1F)
        tabLayout.addView(view1)

        val view2 = layoutInflater.inflate(R.layout.tab_item_profile, null)
        view2.findViewById<TextView>(ir.nordetor.bisimchi.R.id.textView).text = tabLayout.context.getString(R.string.skills)
        view2.findViewById<TextView>(R.id.badgeTextView).text = "0"
        view2.tag = "2"
        view2.setOnClickListener(listener)
        view2.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1F)
        tabLayout.addView(view2)

        // Skills is preselected to match the pager's start page of 2 in setUserPersonCode.
        view2.isSelected = true

        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).setScrollDurationFactor(2.5)
        // A limit of 3 covers every page, so no page is torn down when the user moves between
        // them.
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).offscreenPageLimit = 3


        requireView().findViewById<CardView>(R.id.collapseCardView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                callback?.onCollapseExpandClicked()
            }

        })
    }


    /**
     * Needs profileCommentsFragment to be set, either by setUserPersonCode or by the adapter
     * restoring the page.
     */
    fun setCommentListBottomPadding(bottomPadding: Int) {
        profileCommentsFragment.setCommentListBottomPadding(bottomPadding)
    }


    fun toggleCollapseIcon(isExpanded: Boolean) {
        // Expanded runs from 180 to 0 degrees and collapsed from 0 to 180, so the card flips back
        // and forth on each toggle.
        val animator: ValueAnimator = if (isExpanded)
            ValueAnimator.ofFloat(180f, 0f)
        else
            ValueAnimator.ofFloat(0f, 180f)
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {
                // The view is looked up on every frame of the 500 ms animation, so the fragment
                // must keep its view until the animation ends.
                requireView().findViewById<CardView>(R.id.collapseCardView).rotation = valueAnimator?.animatedValue as Float
            }
        })

        animator.duration = 500
        animator.start()
    }


    /**
     * Each call creates three new page fragments and adds another page listener and more
     * observers. It needs the view to exist, because requireView throws otherwise.
     */
    fun setUserPersonCode(userCode: String, personCode: String) {
        profileCommentsFragment = ProfileCommentsFragment.newInstance(userCode, personCode)
        profileCollectionsFragment = ProfileCollectionsFragment.newInstance(userCode, personCode)
        profileSkillsFragment = ProfileSkillsFragment.newInstance(userCode, personCode)

        profileCommentsFragment.registerCallback(this)

        // The !! throws if the fragment is not attached when this runs.
        sectionsPagerAdapter = SectionsPagerAdapter(fragmentManager!!)
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).adapter = sectionsPagerAdapter
        // Starts on the skills page without animation, in step with the preselected skills tab.
        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager).setCurrentItem(2, false)


        requireView().findViewById<NonSwipeableViewPager>(R.id.viewPager)
                .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                    override fun onPageScrollStateChanged(state: Int) {

                    }

                    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                    }

                    override fun onPageSelected(position: Int) {
                        // Reports true only when page 0, the comments page, becomes current.
                        callback?.onCommentTabChanged(position == 0)
                    }

                })

        // A non-blank userCode selects the user profile model; otherwise personCode keys a person
        // model. Both are scoped to the activity, so the factory is used only when no instance of
        // that class exists there yet.
        viewModel = if (userCode.isNotBlank())
            ViewModelProvider(activity!!, UserProfileViewModel.Factory(activityContext, userCode))[UserProfileViewModel::class.java]
        else
            ViewModelProvider(activity!!, PersonProfileViewModel.Factory(activityContext, personCode))[PersonProfileViewModel::class.java]

        // The skills badge shows the list size; for example, 4 skills reads "4". Null data leaves
        // the badge unchanged.
        viewModel.skill.observe(this, Observer {
            if (it.data != null) {
                val tabLayout = requireView().findViewById<LinearLayout>(R.id.tabLayout)
                tabLayout.findViewWithTag<ViewGroup>("2").findViewById<TextView>(R.id.badgeTextView).text = it.data.size.toString()

            }
        })
        // Writes the collection count into the tab tagged "1"; a null count keeps the old text.
        viewModel.collectionCount.observe(this, Observer {
            if (it != null) {
                val tabLayout = requireView().findViewById<LinearLayout>(R.id.tabLayout)
                tabLayout.findViewWithTag<ViewGroup>("1").findViewById<TextView>(R.id.badgeTextView).text = it.toString()

            }
        })
        // Writes the comment count into the tab tagged "0"; a null count keeps the old text.
        viewModel.commentCount.observe(this, Observer { it ->
            if (it != null) {
                val tabLayout = requireView().findViewById<LinearLayout>(R.id.tabLayout)
                tabLayout.findViewWithTag<ViewGroup>("0").findViewById<TextView>(R.id.badgeTextView).text = it.toString()

            }
        })

    }

    /**
     * Relays reply clicks from the comments page to this fragment's own callback.
     */
    override fun onReplyIconClicked(record: RelatedPpsResponseModel.Record) {
        callback?.onReplyIconClicked(record)
    }

    fun registerCallback(callback: IProfileContentFragmentCallback) {
        this.callback = callback
    }


    /**
     * With this behaviour only the current page reaches RESUMED; the other pages stay STARTED.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm,
            BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        // After a restore the pager shows the restored pages, so the fields point at those.
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also {
                // A restored comments page has this fragment registered on it again, so its reply
                // clicks still reach here.
                when (it) {
                    is ProfileCommentsFragment -> profileCommentsFragment = it.apply { registerCallback(this@ProfileContentFragment) }
                    is ProfileCollectionsFragment -> profileCollectionsFragment = it
                    is ProfileSkillsFragment -> profileSkillsFragment = it
                }
            }

        /**
         * Called only when the manager holds no saved fragment for this position, and it returns
         * the instances made in setUserPersonCode.
         */
        override fun getItem(position: Int): Fragment {

            return when (position) {
                0 -> profileCommentsFragment

                1 -> profileCollectionsFragment

                2 -> profileSkillsFragment

                else -> {
                    // Any position outside 0 to 2 throws, and getCount keeps the pager within that
                    // range.
                    throw  NullPointerException()
                }
            }
        }

        override fun getCount(): Int {
            return 3
        }

    }
}
