/*
 * Shows a ranked list in a RecyclerView, fed by a Top100ViewModel built through its factory with
 * the context. Each resume starts a coroutine that shows the progress widget on the main thread
 * and then asks the view model to load, and pause cancels that job. Two LiveData observers react
 * to the results: one builds the list adapter from the response, and the other opens either the
 * lock dialog or the profile screen depending on a status code.
 */
package ir.nordetor.application.view.top100

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.top100.Top100ScoreModel
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.profile.ProfileActivity
import ir.nordetor.application.view.top100.viewmodel.Top100ViewModel
import ir.nordetor.application.view.top100.viewmodel.Top100ViewModelFactory
import kotlinx.android.synthetic.main.fragment_top_100.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class Top100Fragment : BaseFragment(R.layout.fragment_top_100) {

    /**
     * PreferenceManager is referenced as an object, and getInstance(context) is called on it for
     * each response to read the user code.
     */
    val pre = PreferenceManager

    private lateinit var viewModel: Top100ViewModel

    /**
     * Holds the coroutine started in onResume so onPause can cancel it, and each resume replaces
     * it with a new job.
     */
    private var resumeJob: Job? = null

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        viewModel = ViewModelProvider(this, Top100ViewModelFactory(requireContext())).get(Top100ViewModel::class.java)

        // An empty or missing record list is treated as a connection failure. Otherwise a new
        // adapter is built over the whole response, with the view model passed along. Any
        // exception inside this block only shows a generic toast.
        viewModel.top100LiveDataAllData.observe(this, Observer<Top100ScoreModel> { response->
            val userCode = pre.getInstance(requireContext()).userCode
            try {
                Log.v("Top100Fragment", userCode)
                if (response.data?.records.isNullOrEmpty()) {
                    showToast(rootView.context.getString(R.string.couldntConnectToServer))
                } else {
                    val adapter = Top100Adapter(response, viewModel)
                    rootView.recyclerViewTop100.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
                    rootView.recyclerViewTop100.adapter = adapter
                    // The progress widget is hidden only on this branch, after the adapter is
                    // attached.
                    requireContext().goneWidget(rootView.progressTop100)
                }
            } catch (e: Exception){
                requireContext().showToast("error")
            }
        })

        // Any status other than 200 opens the lock dialog with the message as its text. On 200 the
        // first record supplies the code and favorite flag, falling back to an empty code and
        // "false".
        viewModel.canUserShowProfileLiveData.observe(this, Observer { (data, message, statusCode) ->
            if (statusCode != 200) {
                Top100LockDialogFragment.newInstance(message.toString()).show(childFragmentManager)
            } else {
                val userCode = data?.result?.records?.firstOrNull()?.personCode ?: ""
                val favorite = data?.result?.records?.firstOrNull()?.isFavorite ?: "false"
                ProfileActivity.start(requireContext(), userCode, favorite)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // The scope is not bound to the fragment lifecycle, so stopping it relies on the cancel in
        // onPause. The widget call is switched to Main because it touches views, and view!! throws
        // if the view is gone by the time that block runs.
        resumeJob = CoroutineScope(Dispatchers.IO).launch {
            withContext(Dispatchers.Main){ requireContext().showWidget(view!!.progressTop100) }
            viewModel.showDataAutomatically()
        }
    }

    override fun onPause() {
        resumeJob?.cancel()
        super.onPause()
    }

    companion object {

        /**
         * Arguments are set to an empty Bundle, so no parameters are passed.
         */
        fun newInstance() = Top100Fragment().apply {
            arguments = Bundle()
        }
    }
}
