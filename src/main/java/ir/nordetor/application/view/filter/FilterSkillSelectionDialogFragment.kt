/*
 * Shows a bottom sheet of skill categories that the user can search and pick from, and records the
 * pick in the activity-scoped SharedViewModel under FilterItem.CATEGORY. onInitViews asks the
 * category view model for data and shows the host activity's progress dialog. Each catsLiveData
 * emission builds a new CategorySkillsAdapter, fills it, marks current selections from
 * SharedViewModel.dataList and attaches it. Text typed in the search field goes to whichever
 * adapter is current. The progress dialog is dismissed one second after data arrives and again in
 * onDestroy.
 */
package ir.nordetor.application.view.filter

import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Children
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Record
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.categorySkillsViewModel
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseBottomSheetDialogFragment
import ir.nordetor.application.view.component.progressdialog.ProgressDialogManager
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel
import ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills.CategorySkillsAdapter
import ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills.CategorySkillsViewModel

class FilterSkillSelectionDialogFragment :
    BaseBottomSheetDialogFragment(R.layout.fragment_filter_dialog_skill_selection) {
    private lateinit var categorySkillsViewModel: CategorySkillsViewModel
    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * Null until the first category emission, so anything that reaches it through ?. before then
     * is dropped.
     */
    private var categorySkillsAdapter: CategorySkillsAdapter? = null
    private val recordList: MutableList<Record> = mutableListOf()

    override fun onInitViews(rootView: View) {
        // Captured once so that showing and the delayed dismissal both pass the same activity to
        // ProgressDialogManager.getInstance.
        val host = requireActivity()
        rootView.findViewById<RecyclerView>(R.id.categoriesRecyc).apply {
            layoutManager = LinearLayoutManager(rootView.context, LinearLayoutManager.VERTICAL, false)
        }
        val recyclerView = rootView.findViewById<RecyclerView>(R.id.categoriesRecyc)
        recyclerView.setHasFixedSize(true)

        categorySkillsViewModel = requireContext().categorySkillsViewModel(
            PreferenceManager.getInstance(rootView.context)
        )

        categorySkillsViewModel.getCats()
        // The progress dialog belongs to the hosting activity.
        ProgressDialogManager.getInstance(host).show()
        // The fragment is the lifecycle owner, and every emission replaces the adapter, so a
        // search query set on the previous adapter is not carried over.
        categorySkillsViewModel.catsLiveData.observe(this) { it ->
            categorySkillsAdapter =
                CategorySkillsAdapter({ data: Children ->

                    sharedViewModel.addDataToMutableLiveData(data, FilterItem.CATEGORY)

                    // The skill label shows the chosen child's skill name when it carries one.
                    if (data.skill_name.isNotEmpty()) {
                        sharedViewModel.skillName.value = data.skill_name
                    }

                    // Closing right after the first pick allows one category choice each time the
                    // sheet opens.
                    dismiss()
                }, {}) { x ->
                    if (x) {
                        rootView.context?.let {
                            it.showWidget(rootView.findViewById<LottieAnimationView>(R.id.emptyState))
                        }
                    } else {
                        rootView.context?.let {
                            it.goneWidget(
                                rootView.findViewById<LottieAnimationView>(R.id.emptyState)
                            )
                        }
                    }
                }

            categorySkillsAdapter?.setItems(it)

            // Hide the progress dialog shortly after categories have arrived
            android.os.Handler(Looper.getMainLooper()).postDelayed({
                // Dismissal waits one second and happens for any result, empty or not.
                ProgressDialogManager.getInstance(host).dismiss()
            }, 1_000)

            recordList.addAll(it)

            // Selections already held in dataList are passed in, or an empty list when it is null,
            // so earlier picks can be marked.
            categorySkillsAdapter?.setCurrentData(
                sharedViewModel.dataList.value ?: arrayListOf())
            rootView.findViewById<RecyclerView>(R.id.categoriesRecyc).apply {
                adapter = categorySkillsAdapter
            }
        }
        val searchEditText = rootView.findViewById<AppCompatEditText>(R.id.searchEditText)
        searchEditText.adjustFontSize()
        rootView.findViewById<AppCompatEditText>(R.id.searchEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

                override fun afterTextChanged(p0: Editable?) {
                    // A null Editable becomes "", so the adapter always receives a String.
                    val searchPattern = p0?.toString().orEmpty()
                    onSearchPatternChanged(searchPattern)

                    // Blank means empty or whitespace only: "  " shows the search icon and hides
                    // the clear icon, yet "  " is still sent as the query. A null Editable takes
                    // the else branch.
                    if (p0 != null && p0.isBlank()) {
                        rootView.findViewById<AppCompatImageView>(R.id.searchImageView).visibility =
                            View.VISIBLE
                        rootView.findViewById<AppCompatImageView>(R.id.clearImageView).visibility =
                            View.GONE
                    } else {
                        rootView.findViewById<AppCompatImageView>(R.id.searchImageView).visibility =
                            View.GONE
                        rootView.findViewById<AppCompatImageView>(R.id.clearImageView).visibility =
                            View.VISIBLE
                    }

                }
            })

        rootView.findViewById<AppCompatImageView>(R.id.microphoneImageView).setOnClickListener {
            promptAudioSearch()
        }
        rootView.findViewById<AppCompatImageView>(R.id.clearImageView).setOnClickListener {
            // Setting "" fires afterTextChanged, which clears the query and restores the search
            // icon.
            rootView.findViewById<AppCompatEditText>(R.id.searchEditText).setText("")
        }

    }

    private fun onSearchPatternChanged(searchPattern: String) {
        categorySkillsAdapter?.setQueries(searchPattern)
    }

    override fun onDestroy() {
        // This covers a sheet closed before the one-second dismissal runs; activity may already be
        // null here, hence the let.
        activity?.let { ProgressDialogManager.getInstance(it).dismiss() }
        super.onDestroy()
    }

    companion object {
        fun newInstance() = FilterSkillSelectionDialogFragment()
    }

}
