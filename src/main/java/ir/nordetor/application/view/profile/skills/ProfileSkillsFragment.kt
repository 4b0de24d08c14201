/*
 * Shows a profile's skill list and sends plus or minus ratings for single skills. The arguments
 * from newInstance pick the mode. With a non-blank userCode, skills come from an activity-scoped
 * UserProfileViewModel and fill a second list on userRecyclerView. Otherwise they come from a
 * PersonProfileViewModel and fill the PrimeAdapter-built SkillsAdapter. Rating clicks from rows
 * post the rating on Dispatchers.IO, switch to Main to toast the result, and on success ask
 * personViewModel to reload skills so its observer repaints the list.
 */
package ir.nordetor.application.view.profile.skills

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import ir.nordetor.application.R
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.skills.dataholder.SkillDataHolder
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.profile.BaseProfileViewModel
import ir.nordetor.application.view.profile.PersonProfileViewModel
import ir.nordetor.application.view.profile.UserProfileViewModel
import ir.nordetor.application.view.profile.skills.adapter.SkillsAdapter
import ir.nordetor.application.view.profile.skills.callback.ISkillViewHolderCallback
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Acts as its own ISkillViewHolderCallback, so rating clicks from skill rows land in
 * onPlusSkillClicked and onMinusSkillClicked.
 */
class ProfileSkillsFragment : BaseFragment(R.layout.fragment_profile_skills), ISkillViewHolderCallback {

    private lateinit var adapter: SkillsAdapter
    lateinit var viewModel: BaseProfileViewModel
    /**
     * Assigned in getPersonSkills; after a successful rating, the click handlers call retry on it.
     */
    lateinit var personViewModel: BaseProfileViewModel
    lateinit var userCode: String
    lateinit var personCode: String
    private lateinit var userViewModel: BaseProfileViewModel
    private lateinit var puProfileSkillsAdapter: PUProfileSkillsAdapter

    /**
     * Both are cancelled and reset to null by stopAutoUpdate whenever the fragment pauses.
     */
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null


    companion object {
        /**
         * Stores the codes under the keys userCode and personCode, the same keys onInitViews reads
         * back; a blank userCode yields the person mode.
         */
        fun newInstance(userCode: String, personCode: String): ProfileSkillsFragment {
            return ProfileSkillsFragment().also {
                it.arguments = Bundle().apply {
                    putString("userCode", userCode)
                    putString("personCode", personCode)
                }
            }
        }
    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // Builds the SkillsAdapter on the main recyclerView with a vertical LinearLayoutManager;
        // the person mode fills it, and the user mode hides it.
        adapter = PrimeAdapter.with(requireView().findViewById<RecyclerView>(R.id.recyclerView))
            .setLayoutManager(LinearLayoutManager(activity))
            .setHasFixedSize(true)
            .set()
            .build(SkillsAdapter::class.java)

        // Registered before any data arrives so that row clicks reach this fragment's handlers.
        adapter.iSkillViewHolderCallback = this

        // Missing arguments fall back to empty strings, so a fragment built without newInstance
        // takes the person branch with a blank personCode.
        userCode = arguments?.getString("userCode") ?: ""
        personCode = arguments?.getString("personCode") ?: ""

        // The signed-in person's own profile (a userCode is given, as the sibling tabs test) shows
        // the read-only skill list
        if (userCode.isNotBlank()) {
            getUserSkills()
        } else {
            getPersonSkills()
        }
        if (!userCode.isBlank()) {

        }
    }


    private fun getPersonSkills() {
        // Scoped to the activity, so fragments asking the same provider share one instance and its
        // skill data; the factory with personCode is used only when no instance exists yet.
        personViewModel =
            ViewModelProvider(
                activity!!,
                PersonProfileViewModel.Factory(activityContext, personCode)
            )[PersonProfileViewModel::class.java]
        personViewModel.skill.observe(this) {
            // A null payload becomes an empty list, so replaceDataList clears old rows instead of
            // keeping them.
            val data = it.data ?: arrayListOf()
            when (it.status) {
                // EMPTY is handled like SUCCESS, so an empty result leaves the list with no rows.
                Status.SUCCESS, Status.EMPTY -> {
                    hideProgress(data.isEmpty())
                    adapter.replaceDataList(data)
                }

                // On error the current rows stay as they are; only the progress bar fades and the
                // message, if there is one, is toasted.
                Status.ERROR -> {
                    hideProgress(data.isEmpty())
                    it.message?.let { it1 -> showLongToast(it1) }
                }

                Status.LOADING -> {
                    showProgress()
                }
            }


        }
    }


    private fun getUserSkills() {
        // Shown up front because the observer below only ever hides the bar, even for LOADING.
        showProgress()

        // Built from the userCode stored in PreferenceManager, not from the userCode argument,
        // which only selects this branch.
        userViewModel =
            ViewModelProvider(
                activity!!,
                UserProfileViewModel.Factory(
                    activityContext,
                    PreferenceManager.getInstance(activityContext).userCode.orEmpty()
                )
            )[UserProfileViewModel::class.java]

        userViewModel.skill.observe(this) { resource ->
            val data = resource.data ?: arrayListOf()
            // LOADING keeps the bar visible, and every other status fades it out.
            if (resource.status != Status.LOADING) hideProgress(data.isEmpty())

                // Runs on every emission, LOADING included: it hides the SkillsAdapter list and
                // puts a new PUProfileSkillsAdapter with the current data on userRecyclerView; a
                // LOADING emission with null data gives an empty list.
                context?.apply {
                    goneWidget(requireView().findViewById<RecyclerView>(R.id.recyclerView))
                }
                val recyclerView =
                    requireView().findViewById<RecyclerView>(R.id.userRecyclerView)
                recyclerView.layoutManager =
                    LinearLayoutManager(context, RecyclerView.VERTICAL, false)

                puProfileSkillsAdapter =
                    PUProfileSkillsAdapter(data)

                val userRecycle =
                    requireView().findViewById<RecyclerView>(R.id.userRecyclerView)
                userRecycle.adapter = puProfileSkillsAdapter
                userRecycle.setHasFixedSize(true)
                puProfileSkillsAdapter.notifyDataSetChanged()
            }


    }

    /**
     * Cancels the Timer and the TimerTask and drops both references; any field that is already
     * null is skipped.
     */
    private fun stopAutoUpdate() {
        timer?.cancel()
        timerTask?.cancel()
        timer = null
        timerTask = null
    }

    /**
     * Stops the timers on every pause, so no task keeps running while the fragment is not in the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        stopAutoUpdate()
    }


    /**
     * Fades the bar to alpha 1 over 500 ms; only alpha changes, not visibility.
     */
    private fun showProgress() {
        requireView().findViewById<ProgressBar>(R.id.progressBar)
            .animateCompat()
            .setDuration(500)
            .alpha(1f)
            .withEndAction {

            }
            .start()

    }

    /**
     * Fades the bar to alpha 0 over the same 500 ms and leaves the view in the layout; both
     * observers pass data.isEmpty() as showEmptyState.
     */
    private fun hideProgress(showEmptyState: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar)
            .animateCompat()
            .setDuration(500)
            .alpha(0f)
            .withEndAction {

            }
            .start()

    }

    /**
     * Uses the same userCode test as onInitViews. User mode calls userArzyabiRate with userCode,
     * and person mode calls arzyabiRate with personCode. Both send the stored accessToken, the
     * row's arzyabiId and the value 1.
     */
    override fun onPlusSkillClicked(dataHolder: SkillDataHolder) {

        if (userCode.isNotBlank()) {
            // The request runs on Dispatchers.IO with exceptionHandler in its context, and the
            // result is handled on Main because showToast touches the UI.
            launch(Dispatchers.IO + exceptionHandler) {
                val res = WebServiceManager.userArzyabiRate(
                    PreferenceManager.getInstance(activityContext).accessToken,
                    userCode,
                    dataHolder.data.arzyabiId,
                    1
                )
                withContext(Dispatchers.Main) {
                    when (res.status) {
                        Status.SUCCESS -> {
                            showToast(res.data?.message)
                            // A successful rating reloads skills through personViewModel, whose
                            // observer in getPersonSkills then replaces the adapter data.
                            personViewModel.retry(BaseProfileViewModel.RetryType.SKILL)
                            if (viewModel is UserProfileViewModel) {

                            }
                        }
                        // Only SUCCESS and ERROR produce a toast; LOADING and any other status
                        // fall into the empty else branch.
                        Status.ERROR -> {
                            showToast(res.message)
                        }
                        else -> {}
                    }
                }
            }


        } else {

            // Person mode: the rating goes to arzyabiRate against the viewed personCode, not the
            // user's own code.
            launch(Dispatchers.IO + exceptionHandler) {
                val res = WebServiceManager.arzyabiRate(
                    PreferenceManager.getInstance(activityContext).accessToken,
                    personCode,
                    dataHolder.data.arzyabiId,
                    1
                )
                withContext(Dispatchers.Main) {
                    when (res.status) {
                        Status.SUCCESS -> {
                            showToast(res.data?.message)
                            personViewModel.retry(BaseProfileViewModel.RetryType.SKILL)
                            // The isInitialized check keeps viewModel from being read before it
                            // has been assigned.
                            if (::viewModel.isInitialized && viewModel is UserProfileViewModel) {

                            }
                        }

                        Status.ERROR -> {
                            showToast(res.message)
                        }
                        else -> {}
                    }
                }
            }
        }


    }

    /**
     * Mirrors onPlusSkillClicked with the same endpoints, token and arzyabiId, but sends 0 where
     * the plus handler sends 1.
     */
    override fun onMinusSkillClicked(dataHolder: SkillDataHolder) {

        if (userCode.isNotBlank()) {
            launch(Dispatchers.IO + exceptionHandler) {
                val res = WebServiceManager.userArzyabiRate(
                    PreferenceManager.getInstance(activityContext).accessToken,
                    userCode,
                    dataHolder.data.arzyabiId,
                    0
                )
                withContext(Dispatchers.Main) {
                    when (res.status) {
                        Status.SUCCESS -> {
                            showToast(res.data?.message)
                            // As in the plus handler, success triggers a SKILL retry on
                            // personViewModel so the list reflects the new rating.
                            personViewModel.retry(BaseProfileViewModel.RetryType.SKILL)
                            if (viewModel is UserProfileViewModel) {

                            }
                        }
                        Status.ERROR -> {
                            showToast(res.message)
                        }
                        else -> {}
                    }
                }
            }


        } else {

            launch(Dispatchers.IO + exceptionHandler) {
                val res = WebServiceManager.arzyabiRate(
                    PreferenceManager.getInstance(activityContext).accessToken,
                    personCode,
                    dataHolder.data.arzyabiId,
                    0
                )
                // The response is read on Main, and res.data?.message may be null; it is passed to
                // showToast as it is.
                withContext(Dispatchers.Main) {
                    when (res.status) {
                        Status.SUCCESS -> {
                            showToast(res.data?.message)
                            personViewModel.retry(BaseProfileViewModel.RetryType.SKILL)
                            if (::viewModel.isInitialized && viewModel is UserProfileViewModel) {

                            }
                        }

                        Status.ERROR -> {
                            // On failure, only the response message is shown, and the list is not
                            // reloaded.
                            showToast(res.message)
                        }
                        else -> {}
                    }
                }
            }
        }
    }


}
