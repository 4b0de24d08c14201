/*
 * Builds the profile screen for the user whose code is stored in PreferenceManager: avatar over an
 * arc image, contact rows, medal name, skills list, social links and a slide-up comment pane
 * shared with a child ProfileContentFragment. onInitViews reads the stored code and avatar,
 * obtains the ViewModels, wires listeners and the child fragment, and starts observing profile,
 * club state and skills data; initViews then fills the views from a profile result. Header
 * geometry is worked out after layout in posted runnables: initTopMargins places the cards along
 * the arc, then reCalculateAppBarLayoutHeight stores the two heights that collapseExpand animates
 * between. The child fragment reaches this class through IProfileContentFragmentCallback to
 * collapse the header and open or close the comment pane, whose reply target is kept in the
 * replyLayout view's tag. Reloads come from the swipe gesture, onResume and an EventBus
 * avatar-change event, with the bus registration lasting from onCreate to onDestroy.
 */
package ir.nordetor.application.view.profile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SimpleAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.appbar.AppBarLayout

import de.hdodenhof.circleimageview.CircleImageView

import io.sentry.Sentry

import ir.nordetor.application.BuildConfig
import ir.nordetor.application.R
import ir.nordetor.application.logic.event.ProfileAvatarChangeEvent
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.skills.dataholder.SkillDataHolder
import ir.nordetor.application.model.remote.profile.social.dataholder.SocialMediaDataHolder
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.model.remote.response.users.ClubStateResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.findViewByIdExt
import ir.nordetor.application.tools.extension.goneWidget
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.club.ClubActivity
import ir.nordetor.application.view.club.ClubViewModel
import ir.nordetor.application.view.component.ArcImageView
import ir.nordetor.application.view.component.MaxWidthRecyclerView
import ir.nordetor.application.view.editprofile.EditUserProfileActivity
import ir.nordetor.application.view.people.dialog.sharecontact.ShareUserContactDialogFragment
import ir.nordetor.application.view.profile.callback.IProfileContentFragmentCallback
import ir.nordetor.application.view.profile.introdcedpeople.IntroducedPeopleActivity
import ir.nordetor.application.view.profile.skills.PUProfileSkillsAdapter
import ir.nordetor.application.view.profile.social.adapter.SocialMediaAdapter

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlin.jvm.internal.Ref

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as the item click listener for the social media adapter and as the callback object handed
 * to the child ProfileContentFragment, so both call back into the overrides near the end of the
 * class.
 */
class UserProfileFragment : BaseFragment(R.layout.fragment_user_profile),
    OnRecyclerViewItemClickListener ,
    IProfileContentFragmentCallback {
    /**
     * Set in onInitViews from PreferenceManager, or to an empty string when nothing is stored; a
     * blank code means userViewModel is never created and skillsFunc does nothing.
     */
    lateinit var userCode: String
    /**
     * Scoped to the hosting activity's ViewModelStore, so any other fragment of that activity that
     * asks for UserProfileViewModel gets this same instance.
     */
    internal lateinit var viewModel: UserProfileViewModel
    private lateinit var clubViewModel: ClubViewModel
    /**
     * Only assigned when userCode is not blank. It comes from the same activity store and class as
     * viewModel, so ViewModelProvider returns the existing instance and both fields point to one
     * object; the factory passed on the second request is not used.
     */
    private lateinit var userViewModel: BaseProfileViewModel
    private lateinit var socialMediaAdapter: PrimeAdapter
    /**
     * True while the header has its full height; collapseExpand reads it to choose the direction
     * and then flips it.
     */
    private var isExpanded = true
    /**
     * Last text worked out by updateMedalNameViews; it holds the text "null" when there is no
     * medal or no medal name.
     */
    var medalName=""
    var run = true
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private val job = Job()
    /**
     * Main-thread scope bound to job, cancelled in onDestroy.
     */
    private val scopeForSaving = CoroutineScope(job + Dispatchers.Main)
    /**
     * Written by the clubState observer. It becomes null when the result or its medal list is null
     * or empty, and keeps its old value when a result carries no data at all.
     */
    private var currentMedal: ClubStateResponseModel.Medal? = null
    /**
     * Expanded header height in pixels from reCalculateAppBarLayoutHeight; it is 0 until that
     * posted runnable has run, so collapseExpand called earlier animates around 0.
     */
    private var appBarLayoutHeight: Int = 0
    /**
     * Height of bottomLinearLayout plus 9dp; on collapse this amount and a further 26dp are taken
     * off the header height.
     */
    private var bottomLinearLayoutHeight: Int = 0
    /**
     * Looked up in the current view on every access, so it is null while there is no view.
     */
    private val userAccessModifier: EditText?
        get() = view?.findViewByIdExt<EditText>(R.id.userAccessModifire)
    /**
     * Flex layout that centres items and wraps them into rows; it is passed to the social media
     * adapter builder.
     */
    val layoutManager = FlexboxLayoutManager(context).apply {
        justifyContent = JustifyContent.CENTER
        alignItems = AlignItems.CENTER
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }
    /**
     * Replaced by a new adapter on each SUCCESS or EMPTY skills result instead of being updated in
     * place.
     */
    private lateinit var puProfileSkillsAdapter: PUProfileSkillsAdapter

    /**
     * Needs the child fragment tagged fragment_profile_content to be attached already. userCode
     * has to be read before either ViewModel factory is used, and viewModel has to exist before
     * getDataFromViewModel observes it.
     */
    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
       //start rotate my activity
        val HClose  = ObjectAnimator.ofFloat(requireView().findViewById<View>(R.id.myActivitiesCardView1), "rotationY", 0.0f, 360f)
        HClose .duration = 6000
        HClose .repeatCount = ObjectAnimator.INFINITE
        HClose .repeatMode = ObjectAnimator.REVERSE
        HClose .start()
        //end rotate my activity

        requireView().findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.profileSwipe).isEnabled = verticalOffset == 0
        })
        // Also creates clubViewModel, so the assignment a few lines below gets the same stored
        // instance again.
        getCurrentMedalName()
        // The non-null cast throws when no child fragment has this tag.
        profileContentFragment = childFragmentManager.findFragmentByTag("fragment_profile_content") as ProfileContentFragment
        // Hands this fragment to the child as its IProfileContentFragmentCallback.
        profileContentFragment.registerCallback(this)
        clubViewModel = ViewModelProvider(this, ClubViewModel.Factory(getActivityContext())).get(
            ClubViewModel::class.java)
        userCode = PreferenceManager.getInstance(getActivityContext()).userCode ?: ""
        val userAvatar = PreferenceManager.getInstance(getActivityContext()).avatar ?: ""

        // With a blank code no userViewModel is made, and skillsFunc then returns at once.
        if (userCode.isNotBlank()) {
            userViewModel = ViewModelProvider(requireActivity(), UserProfileViewModel.Factory(getActivityContext(), userCode)).get(
                UserProfileViewModel::class.java)
        }

        // Shows the stored avatar before the profile loads; initViews later loads the profile
        // avatar and saves it back to preferences.
        requireView().findViewById<ArcImageView>(R.id.arcImageView).loadImage(userAvatar)
        requireView().findViewById<CircleImageView>(R.id.avatarImageView).loadImage(userAvatar, true, R.drawable.default_placeholder_circle)
        profileContentFragment.setUserPersonCode(userCode, "")

        // Requested even when userCode is blank; the factory then receives an empty code.
        viewModel = ViewModelProvider(requireActivity(), UserProfileViewModel.Factory(getActivityContext(), userCode)).get(
            UserProfileViewModel::class.java
        )

        // The return value is not used here; the observer does the work.
        this.getDataFromViewModel()
        // The offset listener above enables pull-to-refresh only while the app bar offset is 0.
        // The spinner and progress bar shown here are turned off again at the end of initViews.
        this.requireView().findViewById<SwipeRefreshLayout>(R.id.profileSwipe).setOnRefreshListener {
            this.requireView().findViewById<SwipeRefreshLayout>(R.id.profileSwipe).isRefreshing = true
            context?.showWidget(requireView().findViewById(R.id.userProfileProgressBar))
            getData()
        }

         requireView().findViewById<CardView>(R.id.shareCardView).setOnClickListener {
            // Opens the share dialog for the same userCode read above.
            ShareUserContactDialogFragment.newInstance(userCode).show(fragmentManager)
        }

        this.requireView().findViewById<CardView>(R.id.confirmedCardView).setOnClickListener {
            IntroducedPeopleActivity.start(getActivityContext())
        }

        this.requireView().findViewById<AppCompatImageView>(R.id.myActivitiesCardView1).setOnClickListener {
            ClubActivity.start(getActivityContext())
        }

        // Returns at once when userViewModel was not created.
        this.skillsFunc()

        this.requireView().findViewById<AppCompatImageView>(R.id.copy_phone).setOnClickListener(PhoneCopyClickListener(this))

        this.requireView().findViewById<AppCompatImageView>(R.id.copy_email_user).setOnClickListener(EmailCopyClickListener(this))

        this.requireView().findViewById<AppCompatImageView>(R.id.copy_user_name).setOnClickListener(UserFullNameClickListener(this))

        // First placement pass with whatever the views measure now; initViews runs it again after
        // filling text and images.
        this.initTopMargins()
        // Must run before fillSocialMediaRecyclerView, which uses the lateinit socialMediaAdapter
        // set here.
        this.initSocialMediaRecyclerView()
        // Uses the userCode read above, which is an empty string when no code is stored.
        this.initReplyViews(userCode)

    }

    /**
     * updateMedalNameViews shows whatever currentMedal holds right now. The medal observer also
     * updates the view when the medal arrives.
     */
    private fun getData() {
        // Asks the ViewModel to reload every part of the profile.
        viewModel.retry(BaseProfileViewModel.RetryType.ALL)
        getCurrentMedalName()
        updateMedalNameViews()
        // Swaps the skills observer for a new one instead of adding a second.
        skillsFunc()
    }

    @Suppress("UNUSED_EXPRESSION")
    internal fun getEditProfileUser(result: PersonProfileResponseModel.Result) {
        when (BuildConfig.EDIT_PROFILE) {
            true -> {
                EditUserProfileActivity.start(getActivityContext(),result)
            }
            false -> {
                EditUserProfileActivity.start(getActivityContext(),result)
            }
        }
    }
    /**
     * Gives ProfileDataObserver a Ref holder and returns whatever that holder contains when
     * observe returns.
     */
    private fun getDataFromViewModel(): PersonProfileResponseModel.Result? {
        val result = Ref.ObjectRef<PersonProfileResponseModel.Result?>()
        // Observed with the fragment as owner, not viewLifecycleOwner, and nothing removes earlier
        // observers here, so each call adds one more.
        viewModel.profile.observe(
            this,
            ProfileDataObserver(this, result)
        )
        return result.element
    }

    private fun skillsFunc() {
        if (!::userViewModel.isInitialized) return
        // Drops every observer this fragment put on skill, so repeated calls from getData leave
        // exactly one.
        userViewModel.skill.removeObservers(this)
        userViewModel.skill.observe(this, { resource ->
            val userRecyclerView = view?.findViewByIdExt<RecyclerView>(R.id.userRecyclerView)
            try {
                // A null payload becomes an empty list, so the adapter is still rebuilt, with zero
                // items.
                val data: List<SkillDataHolder> = resource.data ?: arrayListOf()

                when (resource.status) {
                    Status.SUCCESS, Status.EMPTY -> {
                        if (userCode.isNotBlank()) {
                            // Skills are listed vertically; the layout manager and adapter are set
                            // again on each result.
                            userRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
                            puProfileSkillsAdapter = PUProfileSkillsAdapter(data)
                            userRecyclerView?.adapter = puProfileSkillsAdapter
                            userRecyclerView?.setHasFixedSize(true)

                            puProfileSkillsAdapter.notifyDataSetChanged()

                        }
                    }
                    Status.ERROR -> {
                        // Errors without a message show nothing.
                        resource.message?.let {
                            showLongToast(
                                it
                            )
                        }
                    }
                    else -> {
                    }
                }
            } catch (e: Exception) {
                // Exceptions from the view updates go to Sentry by message only; one with a null
                // message is not reported.
                e.message?.let { Sentry.captureMessage(it) }
            }
        })
    }

    /**
     * Cancels whichever of the two exist and leaves both fields null; calling it again does
     * nothing.
     */
    private fun stopAutoUpdate()
    {
        timer?.cancel()
        timerTask?.cancel()
        timer = null
        timerTask = null
    }

    override fun onPause() {
        super.onPause()
        // run is cleared before the timers are stopped, so anything checking it sees false from
        // now on.
        run = false
        stopAutoUpdate()
    }

    /**
     * Gets the fragment-scoped clubViewModel, then removes every clubState observer of
     * viewLifecycleOwner before adding one. Calls from onInitViews, getData and onResume therefore
     * leave a single observer. viewLifecycleOwner requires the view to exist.
     */
    private fun getCurrentMedalName(){
        clubViewModel = ViewModelProvider(this, ClubViewModel.Factory(getActivityContext())).get(
            ClubViewModel::class.java)
        clubViewModel.clubState.removeObservers(viewLifecycleOwner)
                clubViewModel.clubState.observe(viewLifecycleOwner, { resource ->

                    when (resource.status) {
                        // Other statuses leave currentMedal and the text field unchanged.
                        Status.SUCCESS, Status.EMPTY -> {
                          // Only the first medal is kept; an empty medal list leaves none.
                          resource.data?.let { currentMedal = it.result?.currentMedal?.firstOrNull() }
                          updateMedalNameViews()
                        }
                        else -> {
                        }
                    }
                })


    }
    private fun updateMedalNameViews(){
        // toString on a null name gives the text "null", which the next check tests for. Example:
        // no medal gives medalName "null", so the field shows _.
        medalName = currentMedal?.medalName.toString()
        if (medalName.isEmpty() || medalName == "null")
            // userAccessModifier is null while there is no view, and then nothing is written.
            userAccessModifier?.setText("_")
        else
            userAccessModifier?.setText(medalName, TextView.BufferType.EDITABLE)
    }

    /**
     * Fills the header and contact rows from one profile result. The name comes from the first
     * person entry; Kotlin's nullable string plus writes the text null for a missing name or
     * family.
     */
    internal fun initViews(data: PersonProfileResponseModel.Result) {
        // Writes the medal held at this moment, which may still be the value from before the club
        // state arrives.
        updateMedalNameViews()
        // name family
        requireView().findViewById<AppCompatTextView>(R.id.fullNameTextView).text =
            data.person?.get(0)?.name + ' ' + data.person?.get(0)?.family


        // Gathers numeric ids of addresses whose kind name equals the literal below; toInt throws
        // on an id that is not a number.
        val idsList: ArrayList<Int> = ArrayList()

        data.addresses?.filter { it.addressKindName.toString() == "محدوده فعالیت" }?.forEach {
            idsList.add(it.id.toInt())
        }
        // Highest matching id, or null when none matched. Example: ids "7" and "15" give 15, so
        // only address "15" fills the province and city.
        var mList = idsList.maxOrNull()

        data.addresses?.forEach {
            // Compares string forms. When mList is null the comparison is against "null", which a
            // real numeric id never equals, so the province and city keep their previous text.
            if (it.id == mList.toString()) {
                requireView().findViewById<AppCompatTextView>(R.id.provinceTextView).text = it.provinceName
                // City Name
                        if (it.cityName != null)
                            // A null city name is shown as "-".
                            requireView().findViewById<AppCompatTextView>(R.id.cityTextView).text = it.cityName
                        else
                            requireView().findViewById<AppCompatTextView>(R.id.cityTextView).text = "-"
            }
        }

        // Phone Number and Image down
        val contactMap = LinkedHashMap<Any?, MutableList<PersonProfileResponseModel.Contact>>()
        // Groups contacts by typeId. LinkedHashMap keeps first-seen order and each list keeps
        // response order, so get(0) below is the first contact of that type.
        data.contacts?.forEach { contactMap.getOrPut(it.typeId) { mutableListOf() }.add(it) }
        // The text becomes null when there is no mobile contact.
        requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text = contactMap[ContactType.MOBILE.code]?.get(0)?.value

        // Reads the text view at click time, so a later change to that text is what gets dialled.
        requireView().findViewById<AppCompatImageView>(R.id.callImageView).setOnClickListener {
            ContactUtils.dial(getActivityContext(), "", requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text.toString())
        }
        requireView().findViewById<AppCompatImageView>(R.id.messageImageView).setOnClickListener {
            ContactUtils.message(getActivityContext(), "", requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text.toString())
        }

        // Runs only when mobile contacts exist; otherwise the arrow and margin keep their earlier
        // state.
        contactMap[ContactType.MOBILE.code]?.let {

            // The arrow appears only for two or more mobile numbers.
            requireView().findViewById<AppCompatImageView>(R.id.phoneNumberDownImageView).visibility = if (it.size > 1) View.VISIBLE else View.GONE
            if (requireView().findViewById<AppCompatImageView>(R.id.phoneNumberDownImageView).visibility==View.GONE)
            {
                val marginLayoutParams: ViewGroup.MarginLayoutParams = requireView().findViewById<AppCompatImageView>(R.id.copy_phone).layoutParams as ViewGroup.MarginLayoutParams
                // setMargins takes pixels and replaces all four margins, so the copy icon gets a
                // 4px left margin and zero on the other sides.
                marginLayoutParams.setMargins(4,0,0,0)
                requireView().findViewById<AppCompatImageView>(R.id.copy_phone).layoutParams = marginLayoutParams
            }
            // PhoneClickListener receives the whole mobile list together with this fragment.
            requireView().findViewById<AppCompatImageView>(R.id.phoneNumberDownImageView).setOnClickListener(PhoneClickListener(it,this))
        }

        // Email and Image down
        requireView().findViewById<AppCompatTextView>(R.id.emailTextView).text = contactMap[ContactType.EMAIL.code]?.get(0)?.value

        // The email row is wired and shown only when the first email value is not blank; otherwise
        // the frame's visibility stays as set by the layout or an earlier call.
        if (requireView().findViewById<AppCompatTextView>(R.id.emailTextView).text.isNotBlank()) {
            requireView().findViewById<AppCompatImageView>(R.id.emailImageView).setOnClickListener {
                ContactUtils.email(getActivityContext(), requireView().findViewById<AppCompatTextView>(R.id.emailTextView).text.toString())
            }

            contactMap[ContactType.EMAIL.code]?.let {
                requireView().findViewById<AppCompatImageView>(R.id.emailDownImageView).visibility = if (it.size > 1) View.VISIBLE else View.GONE
                if (requireView().findViewById<AppCompatImageView>(R.id.emailDownImageView).visibility==View.GONE)
                {
                    val marginLayoutParams: ViewGroup.MarginLayoutParams = requireView().findViewById<AppCompatImageView>(R.id.copy_email_user).layoutParams as ViewGroup.MarginLayoutParams
                    marginLayoutParams.setMargins(4,0,0,0)
                    requireView().findViewById<AppCompatImageView>(R.id.copy_email_user).layoutParams = marginLayoutParams
                }
                requireView().findViewById<AppCompatImageView>(R.id.emailDownImageView).setOnClickListener(EmailClickListener(it,this))
            }
            requireView().findViewById<FrameLayout>(R.id.emailFrameLayout).visibility = View.VISIBLE
        }

        // Fill social medias image
        val socialMediaData: MutableList<PersonProfileResponseModel.Contact>? = contactMap[ContactType.SOCIAL.code]
        // A null or empty social list leaves the adapter's current items in place.
        this.fillSocialMediaRecyclerView(socialMediaData)

        // Second placement pass now that text and images may have changed view sizes.
        this.initTopMargins()
        requireView().findViewById<ArcImageView>(R.id.arcImageView).loadImage(data.person?.get(0)?.avatar)
        requireView().findViewById<CircleImageView>(R.id.avatarImageView).loadImage(data.person?.get(0)?.avatar, true, R.drawable.default_placeholder_circle)
        // Stored so that the next onInitViews and initReplyViews can show it before the profile
        // arrives.
        PreferenceManager.getInstance(getActivityContext()).avatar = data.person?.get(0)?.avatar

        // Ends any swipe refresh and progress display started by the refresh listener.
        requireView().findViewById<SwipeRefreshLayout>(R.id.profileSwipe).isRefreshing = false
        context?.goneWidget(requireView().findViewById(R.id.userProfileProgressBar))

    }

    /**
     * Defers work by 10 ms on the arc view's queue and then reads the views' x, width and height
     * as they are at that moment; the view null check stops work once the fragment has lost its
     * view.
     */
    private fun initTopMargins() {
        requireView().findViewById<ArcImageView>(R.id.arcImageView)?.postDelayed({
            if (view == null) return@postDelayed
            val circleImageView: CircleImageView? = requireView().findViewById(R.id.avatarImageView)
            // The activities card's bottom is aligned with the avatar's bottom: topMargin =
            // dimY(avatar centre x) + avatar height / 2 - card height. Example: 300 + 60 - 50 =
            // 310. Its rightMargin is screen width minus avatar x, such as 1080 - 400 = 680.
            requireView().findViewById<RelativeLayout>(R.id.myActivitiesCardView0)?.let { myActivitiesCardView0 ->
                (myActivitiesCardView0.layoutParams as RelativeLayout.LayoutParams).topMargin = requireView().findViewById<ArcImageView>(R.id.arcImageView)
                    .dimY(requireView().findViewById<CircleImageView>(R.id.avatarImageView).x + requireView().findViewById<CircleImageView>(R.id.avatarImageView).width / 2).toInt() + requireView().findViewById<CircleImageView>(R.id.avatarImageView).height / 2 - myActivitiesCardView0.height
                (myActivitiesCardView0.layoutParams as RelativeLayout.LayoutParams).rightMargin = (getScreenSize(getActivityContext()).x - requireView().findViewById<CircleImageView>(R.id.avatarImageView).x).toInt()
            }
            // The edit, share and confirmed cards are each centred vertically on the arc at their
            // own horizontal centre: topMargin = dimY(x + width / 2) - height / 2. Example: dimY
            // 250 and height 60 give 220.
            requireView().findViewById<CardView>(R.id.editCardView)?.let { editCardView ->
                (editCardView.layoutParams as RelativeLayout.LayoutParams).topMargin = requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(editCardView.x + editCardView.width / 2).toInt() - editCardView.height / 2
            }
            requireView().findViewById<CardView>(R.id.shareCardView)?.let { shareCardView ->
                (shareCardView.layoutParams as RelativeLayout.LayoutParams).topMargin = requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(shareCardView.x + shareCardView.width / 2).toInt() - shareCardView.height / 2
            }
            requireView().findViewById<CardView>(R.id.confirmedCardView)?.let { confirmedCardView ->
                (confirmedCardView.layoutParams as RelativeLayout.LayoutParams).topMargin = requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(confirmedCardView.x + confirmedCardView.width / 2).toInt() - confirmedCardView.height / 2
            }
            // Mask height reaches the avatar's bottom plus 16dp. Example at density 3: 300 + 60 +
            // 48 = 408.
            requireView().findViewById<RelativeLayout>(R.id.maskView)?.let { maskView ->
                maskView.layoutParams.height = (
                        requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(circleImageView!!.x + circleImageView.width / 2)
                                + circleImageView.height / 2
                                + getActivityContext().dp2px(16f)
                        ).toInt()
            }

            // Header height is worked out right after the margins, with no further delay.
            reCalculateAppBarLayoutHeight(0)
        }, 10)
    }

    /**
     * delay is in milliseconds. The outer try covers only requireView and scheduling; the posted
     * lambda runs later, outside it.
     */
    private fun reCalculateAppBarLayoutHeight(delay: Long) {
        try {
            requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.postDelayed({
                if (view == null) return@postDelayed
                try {
                    // When bottomLinearLayout is missing, !! throws, and the empty catch keeps the
                    // previous value.
                    bottomLinearLayoutHeight =
                        requireView().findViewById<LinearLayout>(R.id.bottomLinearLayout)?.height!! + getActivityContext().dp2px(9f).toInt()
                } catch (e: Exception) {
                }
                // Header height = arc height under the avatar centre + half the avatar + bottom
                // section + 53dp. Example at density 3: 300 + 60 + 200 + 159 = 719.
                appBarLayoutHeight =
                    (requireView().findViewById<ArcImageView>(R.id.arcImageView)
                        .dimY(requireView().findViewById<CircleImageView>(R.id.avatarImageView).x + requireView().findViewById<CircleImageView>(R.id.avatarImageView).width / 2)
                            + requireView().findViewById<CircleImageView>(R.id.avatarImageView).height / 2
                            + (requireView().findViewById<LinearLayout>(R.id.bottomLinearLayout)?.height!!).toFloat()
                            + getActivityContext().dp2px(53f)).toInt()
                // Changes the height on the existing params object without reassigning
                // layoutParams.
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout)?.layoutParams?.height = this.appBarLayoutHeight
            }, delay)
        } catch (e: Exception) {
        }
    }

    private fun initReplyViews(userCode: String) {
        requireView().findViewById<AppCompatImageView>(R.id.replyCloseImageView).setOnClickListener {
            // Hiding the pane also clears the reply target in its end action.
            commentPaneLayoutVisibility(isVisible = false)
        }
        requireView().findViewById<AppCompatImageView>(R.id.commentAvatarImageView).loadImage(PreferenceManager.getInstance(getActivityContext()).avatar, true, R.drawable.default_placeholder_circle)

        // After layout, moves the pane down by its own height so it starts out of view;
        // commentPaneLayoutVisibility animates between that offset and 0.
        requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).post {
            if (view == null) return@post
            requireView().findViewById<LinearLayout>(R.id.commentPaneLayout)?.translationY = requireView().findViewById<LinearLayout>(R.id.commentPaneLayout)?.height?.toFloat() ?: 0F
        }

        requireView().findViewById<AppCompatEditText>(R.id.commentEditText).adjustFontSize()

        // ReplyClickListener gets this fragment and the userCode passed in.
        requireView().findViewById<CardView>(R.id.sendCardView).setOnClickListener(ReplyClickListener(this,userCode))

    }

    private fun initSocialMediaRecyclerView() {
        val screen = getScreenSize(getActivityContext())
        // Width cap is screen.x in portrait and screen.y otherwise.
        val maxWidth = if (isDisplayPortrait(getActivityContext())) screen.x else screen.y
        requireView().findViewById<MaxWidthRecyclerView>(R.id.socialMediaRecylerview).maxWidth = maxWidth

        // This fragment is the item click listener, so taps reach onItemClick.
        socialMediaAdapter = PrimeAdapter.with(requireView().findViewById<MaxWidthRecyclerView>(R.id.socialMediaRecylerview))
            .setLayoutManager(layoutManager)
            .setItemClickListener(this)
            .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            .setNestedScrollingEnabled(false)
            .setHasFixedSize(true)
            .set()
            .build(SocialMediaAdapter::class.java)
    }

    override fun onResume() {
        super.onResume()
        // Get Medal
        getCurrentMedalName()
        // Each return to the foreground re-observes the medal and reloads the whole profile.
        viewModel.retry(BaseProfileViewModel.RetryType.ALL)
    }
    /**
     * Replaces the whole adapter list; nothing happens for null or empty input.
     */
    private fun fillSocialMediaRecyclerView(contacts: List<PersonProfileResponseModel.Contact>?) {
        if (!contacts.isNullOrEmpty()) {
            val newSocialMediaList = contacts.map {
                // Builds a new Contact from the same seven fields rather than wrapping the
                // original object.
                SocialMediaDataHolder(PersonProfileResponseModel.Contact(it.id, it.typeId, it.typeName, it.usageId, it.usageName, it.value, it.socialNetworkLogo))
            }
            // Made visible here and never hidden by this class.
            requireView().findViewById<MaxWidthRecyclerView>(R.id.socialMediaRecylerview).visibility = View.VISIBLE
            socialMediaAdapter.replaceDataList(newSocialMediaList)
        }
    }

    /**
     * Animates the header height over 500 ms. Example: height 719, bottom 209 and 26dp = 78 give a
     * collapsed height of 719 - 209 - 78 = 432, and expanding runs from 432 back to 719.
     */
    private fun collapseExpand() {
        if (isExpanded) {
            // Collapse
            val valueAnimator = ValueAnimator.ofInt(
                appBarLayoutHeight,
                appBarLayoutHeight - bottomLinearLayoutHeight - getActivityContext().dp2px(26f).toInt()
            )
            // Reassigning layoutParams on each frame makes the new height take effect.
            valueAnimator.addUpdateListener { animation ->
                val animationValue = animation.animatedValue as Int
                val layoutParams: ViewGroup.LayoutParams = requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams
                layoutParams.height = animationValue
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams = layoutParams
            }
            valueAnimator.duration = 500
            valueAnimator.start()
            // The gradient disappears at once on collapse but returns only when the expand
            // animation ends.
            requireView().findViewById<View>(R.id.backdropBottomGradientView).visibility = View.GONE
        } else {
            // Expand
            val valueAnimator = ValueAnimator.ofInt(
                (appBarLayoutHeight - bottomLinearLayoutHeight - getActivityContext().dp2px(26f).toInt()),
                appBarLayoutHeight
            )
            valueAnimator.addUpdateListener { animation ->
                val animationValue = animation.animatedValue as Int
                val layoutParams: ViewGroup.LayoutParams = requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams
                layoutParams.height = animationValue
                requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams = layoutParams
            }
            // Restores the gradient after the header is fully open again.
            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    requireView().findViewById<View>(R.id.backdropBottomGradientView).visibility = View.VISIBLE
                }
            })
            valueAnimator.duration = 500
            valueAnimator.start()
        }
        // Flips before the animation ends, so a second tap during it starts the opposite animation
        // from its fixed start value.
        isExpanded = !isExpanded
        // Keeps the child's collapse icon in step with the new state.
        profileContentFragment.toggleCollapseIcon(isExpanded)
    }

    /**
     * Assigned in onInitViews; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var profileContentFragment: ProfileContentFragment

    /**
     * Lists the contacts' values in a dialog and writes the picked value into textView.
     */
    internal fun showDropDown(list: List<PersonProfileResponseModel.Contact>, textView: TextView) {
        val adb = AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)

        // Each row is a one-entry map under the key title, bound to textViewSimple by the
        // SimpleAdapter below.
        val adapterItems: List<Map<String, String?>> = list.map { mutableMapOf("title" to it.value) }
        val keys = arrayOf("title")
        val ids = intArrayOf(R.id.textViewSimple)
        val simpleAdapter = SimpleAdapter(requireActivity(), adapterItems, R.layout.simple_list_item, keys, ids)
        // which is the tapped row's index, which matches the same index in list.
        adb.setAdapter(simpleAdapter) { dialog, which ->
            textView.text = list[which].value
        }
        val alertDialog = adb.create()
        // Removes the list view's padding before the dialog is shown.
        alertDialog.listView.setPadding(0, 0, 0, 0)
        alertDialog.show()
    }

    /**
     * Acts only while a reply target is set in the replyLayout tag; with no target, tab changes
     * leave the pane where it is.
     */
    override fun onCommentTabChanged(isShowing: Boolean) {
        if (requireView().findViewById<FrameLayout>(R.id.replyLayout)?.tag != null)
            commentPaneLayoutVisibility(isVisible = isShowing)
    }

    override fun onCollapseExpandClicked() {
        collapseExpand()
    }

    override fun onReplyIconClicked(record: RelatedPpsResponseModel.Record) {
        // The record is stored in the tag first so that the end action of the show animation can
        // read it.
        requireView().findViewById<FrameLayout>(R.id.replyLayout).tag = record
        commentPaneLayoutVisibility(isVisible = true)
    }

    /**
     * Slides the pane over 250 ms after a 300 ms delay, then updates the reply row and the comment
     * list's bottom padding. Showing with a record fills the reply text; hiding clears both tags
     * and hides the reply row.
     */
    internal fun commentPaneLayoutVisibility(isVisible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).animateCompat().apply {
            duration = 250
            startDelay = 300
            interpolator = DecelerateInterpolator()
            // 0 brings the pane into view; its own height moves it back out of view.
            translationY(if (isVisible) 0F else requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).height.toFloat())
            withEndAction {
                // Stops when the view has gone before the animation ends.
                if (view == null) return@withEndAction
                if (isVisible) {
                    var commentPaneHeight = 0
                    // as? gives null for a missing tag or one that is not a Record.
                    val tag = (requireView().findViewById<FrameLayout>(R.id.replyLayout).tag as? RelatedPpsResponseModel.Record)
                    if (tag != null) {
                        requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).text = "${tag.registerUserName}: ${tag.text}"
                        // Keeps the replied-to id as an Int on the text view; toInt throws on a
                        // non-numeric id.
                        requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).tag = tag.id.toInt()

                        requireView().findViewById<FrameLayout>(R.id.replyLayout).visibility = View.VISIBLE
                        // Padding adds the reply row height to the pane height. Example: 120 + 180
                        // = 300 pixels.
                        commentPaneHeight += requireView().findViewById<FrameLayout>(R.id.replyLayout).height
                    }
                    commentPaneHeight += requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).height
                    profileContentFragment.setCommentListBottomPadding(commentPaneHeight)
                } else {
                    requireView().findViewById<FrameLayout>(R.id.replyLayout).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).tag = null
                    requireView().findViewById<FrameLayout>(R.id.replyLayout).tag = null

                    // Hidden pane leaves 4dp of padding, which is 12 pixels at density 3.
                    profileContentFragment.setCommentListBottomPadding(getActivityContext().dp2px(4f).toInt())
                }
            }
            start()
        }
    }

    /**
     * A tap on a social media item opens its value with ContactUtils.browse; a null value and
     * other holder types are ignored.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        when (primeDataHolder) {
            is SocialMediaDataHolder -> primeDataHolder.data.value?.let { ContactUtils.browse(getActivityContext(),it) }
        }
    }

    /**
     * Long clicks are ignored.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy, so avatar events reach the
        // fragment even while its view is gone.
        EventBus.getDefault().register(this);
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Cancels job and so everything launched in scopeForSaving.
        scopeForSaving.cancel()

    }
    /**
     * Delivered on the main thread; only the profile part is reloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventReceived(event: ProfileAvatarChangeEvent) {
        viewModel.retry(BaseProfileViewModel.RetryType.PROFILE)
    }
    companion object {
        const val TAG = "USER_PROFILE_FRAGMENT"

        /**
         * Creates the fragment with an empty arguments Bundle.
         */
        fun newInstance() = UserProfileFragment().apply {
            arguments = Bundle()
        }
    }
}
