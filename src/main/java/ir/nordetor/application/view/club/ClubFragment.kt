/*
 * Shows the user's club standing: total score, current medal, activation date and a horizontal
 * strip of medals with progress toward the next one. onInitViews subscribes to two ClubViewModel
 * LiveData streams. The club-state observer fills currentScore, currentMedal and the header views.
 * The medals observer stores a lambda in rebuildMedals that builds a NewMedalProgressAdapter from
 * those fields. Both observers invoke that lambda, so the strip ends up using both results
 * whichever arrives first. Three buttons open the spend-score, gifts and activities screens.
 */
package ir.nordetor.application.view.club

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import ir.nordetor.application.R
import ir.nordetor.application.model.remote.response.users.ClubStateResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.findViewByIdExt
import ir.nordetor.application.tools.extension.hideWidget
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.club.adapter.MedalProgressAdapter
import ir.nordetor.application.view.club.adapter.NewMedalProgressAdapter
import ir.nordetor.application.view.club.spendscore.SpendScoreActivity
import ir.nordetor.application.view.profile.instructions.InstractionVipDialogFragment
import ir.nordetor.application.view.profile.myactivities.MyActivitiesActivity
import ir.nordetor.application.view.profile.mygifts.MyGiftsActivity

class ClubFragment :
    BaseFragment(R.layout.fragment_club),
    OnRecyclerViewItemClickListener {


    private var adapter: MedalProgressAdapter? = null

    private lateinit var viewModel: ClubViewModel

    /**
     * First entry of the current-medal list in the latest club state. It is null until club state
     * arrives, or when that list is missing or empty. Both initViews and the rebuild lambda read
     * it.
     */
    var currentMedal: ClubStateResponseModel.Medal? = null
    /**
     * Total score as an Int, 0 when it is missing. The progress callback subtracts it from the
     * next medal's score.
     */
    var currentScore = 0

    lateinit var newMedalProgressAdapter: NewMedalProgressAdapter

    /**
     * Null until the first medals emission. After that it holds the latest adapter builder, so a
     * later club-state emission rebuilds the strip with the updated currentMedal.
     */
    private var rebuildMedals: (() -> Unit)? = null


    companion object {
        /**
         * The arguments Bundle stays empty; onInitViews reads nothing from it.
         */
        fun newInstance() = ClubFragment().apply {
            arguments = Bundle()
        }
    }

    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The layout is horizontal with reverseLayout set to true, so the first item sits at the
        // far end from a left-to-right start.
        recyclerView.layoutManager = LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, true)

        val text = view?.findViewByIdExt<AppCompatTextView>(R.id.toNextBadgeTextView)
        val recyc = view?.findViewByIdExt<RecyclerView>(ir.nordetor.bisimchi.R.id.recyclerView)

        // The medals observer later assigns its own NewMedalProgressAdapter to the RecyclerView
        // with the same id, replacing whatever is shown here.
        adapter = PrimeAdapter
            .with(recyclerView)
            .setLayoutManager(
                LinearLayoutManager(
                    activityContext,
                    RecyclerView.HORIZONTAL, true
                )
            )
            .setHasFixedSize(true)
            .set()
            .build(MedalProgressAdapter::class.java)

        viewModel =
            ViewModelProvider(this, ClubViewModel.Factory(activityContext)).get(ClubViewModel::class.java)


        viewModel.clubState.observe(this, Observer { resource ->
            when (resource.status) {
                // SUCCESS and EMPTY are handled alike. A resource with null data leaves the score,
                // medal and views unchanged.
                Status.SUCCESS, Status.EMPTY -> {
                    resource.data?.let { response ->
                        currentScore = response.result?.totalScore?.toInt() ?: 0
                        currentMedal = response.result?.currentMedal?.firstOrNull()
                        initViews(response)
                        rebuildMedals?.invoke()
                    }
                }
                Status.ERROR -> {
                    resource.message?.let { showLongToast(it) }
                }
                else -> {}
            }
        })

        viewModel.medals.observe(this, Observer { resource ->
            val list = resource.data ?: arrayListOf()
            when (resource.status) {
                Status.SUCCESS, Status.EMPTY -> {
                    // A new adapter is built on every emission. The current medal id is read now,
                    // so if club state has not arrived yet, the adapter is built again once it does.
                    rebuildMedals = {
                    newMedalProgressAdapter =
                        NewMedalProgressAdapter(
                            list,
                            currentMedal?.medalId.toString(),
                            { description, url ->
                                InstractionVipDialogFragment.newInstance(url, description)
                                    .show(childFragmentManager)
                            },
                            { score ->
                                if (score.toInt() == 0) {
                                    // A next-medal score of 0 hides the progress text instead of
                                    // showing a countdown.
                                    text?.let { textView ->
                                        context?.hideWidget(textView)
                                    }
                                } else {
                                    // currentScore is read when the callback runs, not when the
                                    // adapter is built. For example, a next medal at 500 with
                                    // currentScore 320 shows 180.
                                    val remaining = score.toInt() - currentScore
                                    text?.let {
                                        it.text = "تا رسیدن به نشان بعدی $remaining امتیاز"
                                    }
                                }
                            }
                        )
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = newMedalProgressAdapter
                    try {
                        // After a delay, show the animation and scroll to the current medal
                        Handler(Looper.getMainLooper()).postDelayed({
                            // Runs 2000 ms later. The animation shows and the list scrolls only if
                            // a current medal with an id exists and the adapter finds its
                            // position; otherwise nothing changes.
                            currentMedal?.medalId?.let {
                                val position = newMedalProgressAdapter.findPositionById(currentMedal?.medalId.toString())
                                position?.let{
                                    context?.showWidget(requireView().findViewById<LottieAnimationView>(R.id.animation))
                                    recyc?.smoothScrollToPosition(it)}
                            }

                        }, 2000)
                    }catch (e:Exception){

                    }
                    }
                    // Builds the adapter right away with whatever currentMedal holds now. The
                    // club-state observer repeats the build when its data comes.
                    rebuildMedals?.invoke()
                }

                Status.ERROR -> {
                    resource.message?.let { showLongToast(it) }
                }
                else -> {}
            }
        })

        requireView().findViewById<MaterialButton>(R.id.payScoreButton).setOnClickListener {
            SpendScoreActivity.start(activityContext)
        }

        requireView().findViewById<MaterialButton>(R.id.earnedGiftsButton).setOnClickListener {
            MyGiftsActivity.start(activityContext)
        }

        requireView().findViewById<MaterialButton>(R.id.scoreDetailsButton).setOnClickListener {
            MyActivitiesActivity.start(activityContext)
        }
    }


    /**
     * Called only after currentScore and currentMedal are updated, so the header matches the
     * values the medal strip uses.
     */
    private fun initViews(response: ClubStateResponseModel) {
        requireView().findViewById<AppCompatTextView>(R.id.startActivityTextView).text =
            "شروع فعالیت\n${response.result?.activationDate}"

        currentMedal?.let {

            // The image loads only when a current medal exists; otherwise the view keeps what it
            // already showed.
            requireView().findViewById<AppCompatImageView>(R.id.yourBadgeImageView).loadImage(it.medalLogo, false,
                R.drawable.default_placeholder_circle
            )
        }


        // With no current medal the title is set to null, which clears the text.
        requireView().findViewById<AppCompatTextView>(R.id.badgeTitleTextView).text =
            currentMedal?.medalName

        requireView().findViewById<AppCompatTextView>(R.id.yourScoreTextView).text =
            "دریافتی شما $currentScore امتیاز"
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {

    }

    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {

    }
}
