/*
 * Shows a vertical list of category records from a view model, with a slide-in search box that
 * filters each record's children by skill name. The live data observer stores the latest non-empty
 * list in allData and switches between the progress bar, the empty-state animation and the list.
 * It then either shows the whole list or reapplies the current query. Every edit to the box reruns
 * searchInAllData over allData, which builds filtered copies and passes them to
 * updateRecyclerView. The vertical adapter calls back into sendDataToFrag to open a dialog listing
 * a record's children.
 */
package ir.nordetor.application.view.homeNewCategory.twoRV

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView

import ir.nordetor.application.R
import ir.nordetor.application.model.remote.homeNewCategory.HomeNewCategoryDataClass.Data
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.homeNewCategory.HomeNewCategoryFactory
import ir.nordetor.application.view.homeNewCategory.HomeNewCategoryViewModel
import ir.nordetor.application.view.homeNewCategory.seeMore.HomeNewCategoryDialogFragmentAllSkills

/**
 * Implementing the adapter's SendDataEvent lets each adapter built in updateRecyclerView hand a
 * child list back to this fragment.
 */
class TwoRVFragment : BaseFragment(R.layout.fragment_two_rv),
    HomeNewCategoryAdapterVertical.SendDataEvent {
    private lateinit var viewModel: HomeNewCategoryViewModel
    /**
     * Chooses the enter or exit path in visibileInvisibleEditText, which flips it on every call.
     */
    private var isEditTextVisible: Boolean = false
    /**
     * Searches always start from this full list and never from an earlier result, so changing the
     * query does not stack filters. An empty emission leaves the previous contents here.
     */
    var allData: ArrayList<Data.Record> = ArrayList()
    /**
     * Receives the result of the last search.
     */
    var filterData: ArrayList<Data.Record> = ArrayList()

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(
            this,
            HomeNewCategoryFactory(requireContext())
        )[HomeNewCategoryViewModel::class.java]
        // The progress bar stays up until the first emission from the live data hides it.
        context?.showWidget(requireView().findViewById(R.id.homeProgressBar))
        rootView.findViewById<LottieAnimationView>(R.id.homeEmptyState)
            .setOnLongClickListener {
                showToast("طراحی و کدنویسی توسط سارا نمونه و رضا آزمایشی")
                // Returning true consumes the long press, so no ordinary click follows it.
                return@setOnLongClickListener true
            }
        // Tying the observer to viewLifecycleOwner stops it when the view is destroyed, so a
        // recreated view does not get a second observer.
        viewModel.homeNewCategoryLiveData.observe(viewLifecycleOwner) { listOfHomeCategories ->
            if (listOfHomeCategories.isNullOrEmpty()) {
                showToast("اطلاعات سمت سرور یافت نشد")
                rootView.context?.showWidget(rootView.findViewById(R.id.homeEmptyState))
                if (rootView.findViewById<LottieAnimationView>(R.id.homeEmptyState).isVisible) {
                    rootView.context?.goneWidget(rootView.findViewById(R.id.homeProgressBar))
                }
            } else {
                allData = listOfHomeCategories
                rootView.context?.goneWidget(rootView.findViewById(R.id.homeProgressBar))
                rootView.context?.goneWidget(rootView.findViewById(R.id.homeEmptyState))
            }

            // This second check only decides whether the list is visible and what it shows.
            if (listOfHomeCategories.isNullOrEmpty()) {
                requireContext().goneWidget(rootView.findViewById(R.id.recyclerHomeCategoryVertical))
            } else {
                requireContext().showWidget(rootView.findViewById(R.id.recyclerHomeCategoryVertical))
                // While a query is in the box, it is applied to the fresh list instead of showing
                // the full list.
                if (rootView.findViewById<AppCompatEditText>(R.id.searchSkillEditText).length() > 0) {
                    searchInAllData(
                        rootView.findViewById<AppCompatEditText>(R.id.searchSkillEditText).text.toString(),
                        allData
                    )
                } else {
                    updateRecyclerView(allData)
                }
            }
        }
        rootView.findViewById<AppCompatEditText>(R.id.searchSkillEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Each edit, clearing included, filters allData again. An empty query keeps
                    // every child with a non-null skillName, because contains("") is true, so
                    // clearing brings back every record that has such a child.
                    searchInAllData(
                        s.toString(),
                        allData
                    )
                }
            })
        // The search icon and the label both toggle the box.
        rootView.findViewById<ImageView>(R.id.search).setOnClickListener {
            visibileInvisibleEditText()
        }
        rootView.findViewById<TextView>(R.id.search_skills_text).setOnClickListener {
            visibileInvisibleEditText()
        }
        // This second watcher on the same box only drives the clear button.
        rootView.findViewById<AppCompatEditText>(R.id.searchSkillEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // The clear button is shown only while there is text to clear
                    if (s != null && s.isBlank()) {
                        rootView.context?.goneWidget(rootView.findViewById(R.id.clearImageView))
                    } else {
                        rootView.context?.showWidget(rootView.findViewById(R.id.clearImageView))
                    }
                }
            })
        rootView.findViewById<AppCompatImageView>(R.id.clearImageView).setOnClickListener {
            // Setting empty text fires both watchers, which rerun the search with an empty query
            // and hide this button.
            rootView.findViewById<AppCompatEditText>(R.id.searchSkillEditText).setText("")

        }
    }

    override fun changeFragment(bool: Boolean) {}

    private fun visibileInvisibleEditText() {
        // Slides the box from 2000 pixels left of its laid-out position back to that position over
        // 200 ms.
        val anim = ObjectAnimator.ofFloat(
            requireView().findViewById<AppCompatEditText>(R.id.searchSkillEditText),
            "translationX", -2000f, 0f
        )
        anim.duration = 200

        // Inflated from resources on every call and cast to ObjectAnimator so that its target can
        // be set below.
        val animExit = AnimatorInflater.loadAnimator(context, R.animator.slide_left_exit) as ObjectAnimator
        if (!isEditTextVisible) {
            anim.start()
            context?.goneWidget(requireView().findViewById(R.id.searchSkillEditText))
            context?.showWidget(requireView().findViewById(R.id.searchSkillEditText))
            if (requireView().findViewById<AppCompatEditText>(R.id.searchSkillEditText).visibility == View.VISIBLE) {
                // The clear button appears and the label hides after 200 ms, the same length as
                // the enter animation.
                Handler(Looper.getMainLooper()).postDelayed({
                    context?.showWidget(requireView().findViewById(R.id.clearImageView))
                }, 200)
                Handler(Looper.getMainLooper()).postDelayed({
                    context?.goneWidget(requireView().findViewById(R.id.search_skills_text))
                }, 200)
            } else {
                context?.goneWidget(requireView().findViewById(R.id.clearImageView))
            }

            isEditTextVisible = !isEditTextVisible

        } else {
            // On exit the box is kept visible while the exit animator plays on it. The label comes
            // back and the clear button hides at once.
            context?.showWidget(requireView().findViewById(R.id.searchSkillEditText))
            animExit.target = requireView().findViewById<AppCompatEditText>(R.id.searchSkillEditText)
            animExit.start()

            context?.showWidget(requireView().findViewById(R.id.search_skills_text))

            context?.goneWidget(requireView().findViewById(R.id.clearImageView))

            isEditTextVisible = !isEditTextVisible
        }
    }


    /**
     * The adapter calls this with one record's children to show them in a dialog.
     */
    override fun sendDataToFrag(data: ArrayList<Data.Record.Children>) {
        val dialog = HomeNewCategoryDialogFragmentAllSkills.newInstance(
            data
        )
        val bundle = Bundle()
        bundle.putSerializable(
            "qqq",
            data
        )
        // Assigning arguments replaces any bundle set by newInstance, so the dialog gets the list
        // under the key "qqq".
        dialog.arguments = bundle
        dialog.show(childFragmentManager, "HomeNewCategoryDialogFragmentAllSkills")
    }

    /**
     * Keeps each record that has at least one child whose skillName contains the query, ignoring
     * case. For example, the query "ko" turns a record with children "Kotlin" and "Java" into a
     * copy holding only "Kotlin". Records with null or empty children, or with no match, are
     * dropped. The empty state is toggled for each record in turn, and updateRecyclerView then
     * sets the final visibility from the whole result.
     */
    private fun searchInAllData(
        edt: String, allData: ArrayList<Data.Record>,
    ) {
        val newList = ArrayList<Data.Record>()
        allData.forEach { inLoopOfListOfHomeCategories ->
            val filterChild = inLoopOfListOfHomeCategories?.children?.filter { inLoopOfChild ->
                inLoopOfChild?.skillName?.contains(edt, ignoreCase = true) ?: false
            }
            if (!filterChild.isNullOrEmpty()) {
                // The data-class copy keeps the record's other fields and swaps in the filtered
                // children.
                val fil: Data.Record = inLoopOfListOfHomeCategories.copy(
                    children = filterChild
                )
                newList.add(fil)
                context?.goneWidget(requireView().findViewById(R.id.homeEmptyState))
            } else {
                context?.showWidget(requireView().findViewById(R.id.homeEmptyState))
            }
        }
        filterData = newList
        updateRecyclerView(newList)
    }

    /**
     * Builds a new adapter and layout manager on every call instead of updating the existing ones.
     * An empty list shows the empty-state animation in place of the list.
     */
    fun updateRecyclerView(data: ArrayList<Data.Record>) {
        if (data.isEmpty()) {
            requireContext().showWidget(requireView().findViewById(R.id.homeEmptyState))
            requireContext().goneWidget(requireView().findViewById(R.id.recyclerHomeCategoryVertical))
        } else {
            requireContext().goneWidget(requireView().findViewById(R.id.homeEmptyState))
            requireContext().showWidget(requireView().findViewById(R.id.recyclerHomeCategoryVertical))
            val myAdapterCategoryVertical =
                HomeNewCategoryAdapterVertical(data, childFragmentManager)
            requireView().findViewById<RecyclerView>(R.id.recyclerHomeCategoryVertical).adapter =
                myAdapterCategoryVertical
            requireView().findViewById<RecyclerView>(R.id.recyclerHomeCategoryVertical).layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        }

    }


}
