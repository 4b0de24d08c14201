/*
 * Shows a dialog where the user picks skills from categories loaded by a CategorySkillsViewModel,
 * and keeps the chosen skills in an activity-scoped SharedViewModel. Both adapters route every
 * toggle through updateDataList, which writes a new list to sharedViewModel.dataList; each adapter
 * is then refreshed from that list. Search text, whether typed or from audio search, is passed to
 * the category adapter as a query. A keyboard listener hides a frame while the keyboard is open;
 * it is registered in onInitViews and released in onDestroyView. Pressing back posts a sticky
 * ToRemoveDataList(true) event on the default EventBus and then dismisses.
 */
package ir.nordetor.application.view.login.register

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.login.register.RegisterResponseDC
import ir.nordetor.application.model.remote.people.skillselection.categoriesAndSkills.Record
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.categorySkillsViewModel
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseDialogFragment
import ir.nordetor.application.view.component.MaxHeightRecyclerView
import ir.nordetor.application.view.login.register.adapter.NUniqueSkillsAdapter
import ir.nordetor.application.view.login.register.viewmodel.SharedViewModel
import ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills.CategorySkillsAdapter
import ir.nordetor.application.view.people.dialog.skillselection.categoriesAndSkills.CategorySkillsViewModel
import ir.nordetor.application.view.skillLimit.SkillLimitDialogFragment
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar
import org.greenrobot.eventbus.EventBus

class UniqueSkillSelectionDialogFragment :
    BaseDialogFragment(R.layout.fragment_dialog_skill_selection) {

    /**
     * Scoped to the activity, so the selected skills stay available after this dialog is
     * dismissed.
     */
    private val sharedViewModel: SharedViewModel by activityViewModels()

    /**
     * Assigned in onInitViews, so reading it before then throws.
     */
    private lateinit var csViewModel: CategorySkillsViewModel

    var catAdapter: CategorySkillsAdapter? = null

    var nUniqueSkillsAdapter: NUniqueSkillsAdapter? = null

    /**
     * Each emission of catsLiveData appends its records here, and nothing in this class clears
     * them.
     */
    val recordList = mutableListOf<Record>()

    /**
     * Kept so the keyboard listener on the activity can be released, both before it is registered
     * again and in onDestroyView.
     */
    private var keyboardUnregistrar: Unregistrar? = null

    override fun onInitViews(rootView: View) {
        rootView.findViewById<MaxHeightRecyclerView>(R.id.skill_selection_recyclerView).layoutManager =
            LinearLayoutManager(rootView.context)
        rootView.findViewById<RecyclerView>(R.id.categoriesRecyc).layoutManager =
            LinearLayoutManager(rootView.context)
        rootView.findViewById<RecyclerView>(R.id.categoriesRecyc).setHasFixedSize(true)
        initWindow()

        csViewModel = requireContext().categorySkillsViewModel(PreferenceManager.getInstance(rootView.context))
        csViewModel.getCats()

        rootView.context?.let {
            it.showWidget(rootView.findViewById<ProgressBar>(R.id.progressBar))
        }

        // Every emission builds a new CategorySkillsAdapter and attaches it, so the click
        // callbacks always act on the latest records.
        csViewModel.catsLiveData.observe(this) {


            // A click toggles the skill, refreshes the selected list and scrolls it toward its
            // end. The non-null assertions hold because updateDataList always assigns a non-null
            // list.
            catAdapter = CategorySkillsAdapter(onItemClicked = {
                updateDataList(it.skill_id, it.skill_name)
                nUniqueSkillsAdapter?.setData(sharedViewModel.dataList.value!!)
                rootView.findViewById<MaxHeightRecyclerView>(R.id.skill_selection_recyclerView)
                    .smoothScrollToPosition(
                        sharedViewModel.dataList.value!!.size
                    )
            }, onLimit = {
                SkillLimitDialogFragment.newInstance().show(fragmentManager)
            }, onNotFoundEvent = {
                if (it) {
                    // When the callback receives true, the empty-state animation is shown; when it
                    // receives false, the animation is hidden.
                    rootView.context?.let {
                        it.showWidget(rootView.findViewById<LottieAnimationView>(R.id.emptyState))
                    }
                } else {
                    rootView.context?.let {
                        it.goneWidget(rootView.findViewById<LottieAnimationView>(R.id.emptyState))
                    }
                }
            })
            catAdapter?.setItems(it)
            // The spinner is hidden after 1000 ms, for any result, empty or not. The `it` here is
            // the context.
            Handler(Looper.getMainLooper()).postDelayed({
                rootView.context?.let {
                    it.goneWidget(rootView.findViewById<ProgressBar>(R.id.progressBar))
                }
            }, 1000)
            recordList.addAll(it)
            // Tells the adapter which skills are already chosen. If dataList was never set, an
            // empty list is used.
            catAdapter?.setCurrentData(sharedViewModel.dataList.value ?: arrayListOf())
            rootView.findViewById<RecyclerView>(R.id.categoriesRecyc).adapter = catAdapter
        }

        // Adapter for the list of selected skills
        nUniqueSkillsAdapter = NUniqueSkillsAdapter(itemRemoved = {
            updateDataList(it.arzyabiId.toString(), it.arzyabiName.toString())
            catAdapter?.childRemoved(it.arzyabiId.toString())
            catAdapter?.setCurrentData(sharedViewModel.dataList.value!!)
        }, getTotalItemCount = {
            if (it >= 15) catAdapter?.getSize()
        })
        // The itemRemoved callback above calls updateDataList with an id that is already in the
        // list, so the toggle removes it. The category adapter then clears that child and resyncs.
        // getTotalItemCount calls catAdapter.getSize only when the count is 15 or more.
        nUniqueSkillsAdapter?.setData(sharedViewModel.dataList.value ?: arrayListOf())
        rootView.findViewById<MaxHeightRecyclerView>(R.id.skill_selection_recyclerView).adapter =
            nUniqueSkillsAdapter


        rootView.findViewById<AppCompatEditText>(R.id.searchEditText).adjustFontSize()
        rootView.findViewById<AppCompatEditText>(R.id.searchEditText)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                }

                // A null Editable becomes an empty pattern. Blank text, including whitespace only,
                // shows the search icon and hides the clear icon; any other text swaps them.
                override fun afterTextChanged(s: Editable?) {
                    val text = s?.toString() ?: ""
                    onSearchPatternChanged(text)

                    if (s?.isBlank() == true) {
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

        // Drops any earlier registration so that a second run of onInitViews does not leave two
        // listeners on the activity.
        keyboardUnregistrar?.unregister()
        // The listener is attached to the activity, not to this view, so it stays active until it
        // is unregistered.
        keyboardUnregistrar = KeyboardVisibilityEvent.registerEventListener(requireActivity()) { isKeyboardOpen ->
            if (isKeyboardOpen) {
                rootView.findViewById<FrameLayout>(R.id.dialogFrameLayout).visibility =
                    View.GONE
            } else {
                rootView.findViewById<FrameLayout>(R.id.dialogFrameLayout).visibility =
                    View.VISIBLE
            }
        }
        rootView.findViewById<AppCompatImageView>(R.id.microphoneImageView).setOnClickListener {
            promptAudioSearch()
        }
        rootView.findViewById<AppCompatImageView>(R.id.clearImageView).setOnClickListener {
            // Setting the text to empty fires afterTextChanged, which resets the query to "" and
            // brings back the search icon.
            rootView.findViewById<AppCompatEditText>(R.id.searchEditText).setText("")
        }
        rootView.findViewById<MaterialButton>(R.id.addButton).setOnClickListener {
            // Only dismisses, because every toggle has already been written to
            // sharedViewModel.dataList.
            dismiss()
        }
    }

    override fun onDestroyView() {
        // Released before super.onDestroyView, so the callback no longer reaches views in
        // rootView.
        keyboardUnregistrar?.unregister()
        keyboardUnregistrar = null
        super.onDestroyView()
    }

    override fun onAudioSearchResult(result: String) {
        // setText fires the TextWatcher, so the spoken result becomes the search query just like
        // typed text.
        rootView.findViewById<AppCompatEditText>(R.id.searchEditText).setText(result)
    }

    fun onSearchPatternChanged(pattern: String) {
        catAdapter?.setQueries(pattern)
    }

    /**
     * Works as a toggle. For example, with [A, B], passing B gives [A] and passing C gives [A, B,
     * C]. The copy from toMutableList means a new list is assigned instead of changing the current
     * one in place. distinctBy keeps the first entry for each id.
     */
    fun updateDataList(skillId: String, skillName: String) {
        val list = sharedViewModel.dataList.value.orEmpty().toMutableList()
        val data = list.find { it.arzyabiId == skillId }
        if (data != null) {
            list.remove(data)
        } else {
            val newData = RegisterResponseDC.Data.Arzyabi(
                arzyabiId = skillId,
                arzyabiName = skillName
            )
            list.add(newData)
        }
        sharedViewModel.dataList.value = list.distinctBy { it.arzyabiId }
    }

    /**
     * Sizes the content to 80% of the screen width in portrait, or of size.y otherwise. For a
     * 1080×1920 portrait screen, that is 864 px. The window itself fills the whole screen, and
     * ADJUST_PAN pans it rather than resizing it when the keyboard opens.
     */
    private fun initWindow() {
        val size = activityContext.getScreenSize()
        rootView.findViewById<LinearLayout>(R.id.contentLayout).apply {
            layoutParams.width =
                ((if (activityContext.isDisplayPortrait()) size.x else size.y) * 0.8).toInt()
        }
        dialog?.window?.setLayout(size.x, size.y)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
    }

    /**
     * The event is sticky, so a subscriber that registers after this dismissal still receives it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        EventBus.getDefault().postSticky(ToRemoveDataList(true))
        dismiss()
    }

    companion object {

        /**
         * Takes no arguments; the dialog gets its state from the shared view model instead.
         */
        fun newInstance() = UniqueSkillSelectionDialogFragment()
    }

}
