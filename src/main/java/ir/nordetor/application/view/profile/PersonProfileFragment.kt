/*
 * Shows one person's profile. It reads the person code and flags from the fragment arguments,
 * observes the activity-scoped PersonProfileViewModel's profile LiveData, and on each successful
 * result fills the name, address, contact and social-media views through initViews. Header
 * geometry is worked out after layout from the arc image's curve: initTopMargins places the avatar
 * and action cards on the arc, and reCalculateAppBarLayoutHeight sizes the app bar, whose height
 * collapseExpand later animates. A sliding comment pane sends comments or replies, with the reply
 * target carried between methods in view tags.
 */
package ir.nordetor.application.view.profile

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.aminography.primeadapter.PrimeAdapter
import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.gauravbhola.ripplepulsebackground.RipplePulseLayout
import com.google.android.material.appbar.AppBarLayout
import de.hdodenhof.circleimageview.CircleImageView
import ir.nordetor.application.BuildConfig
import ir.nordetor.application.R
import ir.nordetor.application.logic.notification.NotificationManager
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.profile.social.dataholder.SocialMediaDataHolder
import ir.nordetor.application.model.remote.response.persons.PersonProfileResponseModel
import ir.nordetor.application.model.remote.response.persons.RelatedPpsResponseModel
import ir.nordetor.application.model.remote.utils.Resource
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.animateCompat
import ir.nordetor.application.tools.extension.copyTextToClipBoard
import ir.nordetor.application.tools.extension.findViewByIdExt
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.loadImage
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.tools.extension.showWidget
import ir.nordetor.application.tools.extension.withRole
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.hideKeyboard
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.ArcImageView
import ir.nordetor.application.view.component.MaxWidthRecyclerView
import ir.nordetor.application.view.editprofile.EditProfilePersonActivity
import ir.nordetor.application.view.people.dialog.sharecontact.ShareContactDialogFragment
import ir.nordetor.application.view.profile.callback.IProfileContentFragmentCallback
import ir.nordetor.application.view.profile.dialog.incorrectinfo.IncorrectInfoDialogFragment
import ir.nordetor.application.view.profile.social.adapter.SocialMediaAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Hosts the child ProfileContentFragment and receives its collapse, comment-tab and reply events
 * through IProfileContentFragmentCallback. It also acts as the click listener for the social-media
 * list.
 */
class PersonProfileFragment : BaseFragment(R.layout.fragment_person_profile), OnRecyclerViewItemClickListener,
    IProfileContentFragmentCallback {

    /**
     * Full app bar height in pixels, computed in reCalculateAppBarLayoutHeight. collapseExpand
     * uses it as the expanded end of its animation, so it is 0 until that delayed computation has
     * run.
     */
    private var appBarLayoutHeight: Int = 0
    /**
     * True when the profile was opened from a notification; ResourceObserver then cancels the
     * person-info notification after data loads.
     */
    private var isFromNotification = false
    private lateinit var profileContentFragment: ProfileContentFragment
    /**
     * When true, initViews clears the phone text instead of showing the first mobile number.
     */
    private var showMobileNumber = false
    private lateinit var socialMediaAdapter: PrimeAdapter

    /**
     * Shared with the activity, because ViewModelProvider is scoped to requireActivity() in
     * onInitViews.
     */
    internal lateinit var viewModel: PersonProfileViewModel
    /**
     * Last measured height of bottomLinearLayout. collapseExpand subtracts it from
     * appBarLayoutHeight to get the collapsed height.
     */
    private var bottomLinearLayoutHeight: Int? = 0
    /**
     * Header state toggled by collapseExpand; it starts expanded.
     */
    private var isExpanded = true
    /**
     * Favorite flag as a string; only the value "1" selects the filled star icon in initViews.
     */
    internal var isFavorite = "0"
    private var personCode: String = ""

    /**
     * Wires the whole screen once the view exists. It resolves the child fragment, reads
     * arguments, binds listeners, creates the ViewModel and starts observing it, then runs the
     * layout helpers.
     */
    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        // The child fragment must already be attached under this tag. A missing fragment makes the
        // cast throw, because a null value cannot be cast to the non-null type.
        profileContentFragment = childFragmentManager.findFragmentByTag("fragment_profile_content") as ProfileContentFragment
        personCode = arguments?.getString("personCode") ?: ""
        isFavorite = arguments?.getString("isFavorite") ?: "0"

        // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0), so
        // scrolling inside a collapsed header does not trigger a reload.
        rootView.findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, i ->
            rootView.findViewById<SwipeRefreshLayout>(R.id.swipe).isEnabled = i == 0
        })

        // Registers this fragment before anything else can trigger child callbacks, so collapse,
        // tab and reply events reach it.
        profileContentFragment.registerCallback(this)

        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationIcon(R.drawable.ic_back_green_24dp)

        requireView().findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { activity?.onBackPressed() }

        isFromNotification = arguments?.getBoolean("isFromNotification") ?: false
        showMobileNumber = arguments?.getBoolean("showMobileNumber") ?: false
        // Passes an empty first code and this person's code to the child fragment.
        profileContentFragment.setUserPersonCode("", personCode)

        // The factory, and therefore personCode, is used only when the activity's ViewModelStore
        // holds no PersonProfileViewModel yet. Otherwise the existing instance is returned.
        viewModel = ViewModelProvider(requireActivity(), PersonProfileViewModel.Factory(activityContext, personCode))
            .get(PersonProfileViewModel::class.java)
        getDataFromViewModel(personCode, isFromNotification)

        // A swipe sets the spinner and asks the ViewModel to reload everything; initViews turns
        // the spinner off when the next result is drawn.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = true
            getData()
        }
        requireView().findViewById<AppCompatImageView>(R.id.copy_phone_person)
            .setOnClickListener (PhoneCopyClickListener())
        requireView().findViewById<AppCompatImageView>(R.id.copy_person_email)
            .setOnClickListener (EmailCopyClickListener())
        requireView().findViewById<AppCompatImageView>(R.id.copy_user_name)
            .setOnClickListener (FullNameClickListener(this))
        // Until data arrives, the edit card only runs the EDITOR_ACCESS role check with an empty
        // body. ResourceObserver replaces this listener with one that opens the editor for the
        // loaded result.
        requireView().findViewById<CardView>(R.id.editCardView)
            .setOnClickListener {
                withRole(Role.EDITOR_ACCESS) {
                }
            }
        requireView().findViewById<CardView>(R.id.shareCardView).setOnClickListener {
            ShareContactDialogFragment.newInstance(personCode).show(fragmentManager)
        }
        // Tapping the star calls toggleFavorite, which runs the server call on the IO dispatcher.
        requireView().findViewById<CardView>(R.id.starCardView).setOnClickListener { toggleFavorite(personCode) }
        requireView().findViewById<CardView>(R.id.speakerCardView).setOnClickListener {
            IncorrectInfoDialogFragment.newInstance(personCode).show(fragmentManager)
        }

        // socialMediaAdapter is built here and must exist before fillSocialMediaRecyclerView is
        // reached from initViews.
        initTopMargins()
        initSocialMediaRecyclerView()
        initReplyViews(personCode)
    }


    /**
     * Reloads every profile section through the ViewModel's retry with RetryType.ALL.
     */
    private fun getData() {
        viewModel.retry(BaseProfileViewModel.RetryType.ALL)
    }


    /**
     * Binds the observer to viewLifecycleOwner, so results stop arriving once the view is
     * destroyed.
     */
    private fun getDataFromViewModel(personCode: String, isFromNotification: Boolean) {
        viewModel.profile.observe(viewLifecycleOwner, ResourceObserver(personCode, isFromNotification))
    }


    /**
     * Opens EditProfilePersonActivity for the loaded result and this fragment's personCode, in
     * whichever branch BuildConfig.EDIT_PROFILE selects.
     */
    internal fun getEditProfilePerson(result: PersonProfileResponseModel.Result) = when (BuildConfig.EDIT_PROFILE) {
        true -> {
            EditProfilePersonActivity.start(activityContext, result, personCode)
        }

        false -> {
            EditProfilePersonActivity.start(activityContext, result, personCode)
        }
    }


    /**
     * Renders one loaded result. It shows name and star, the newest address of the fixed kind,
     * phone and email with their dropdowns and actions, and social links, then schedules an app
     * bar resize and loads the avatar images.
     */
    internal fun initViews(personCode: String, data: PersonProfileResponseModel.Result) {
        // Uses only the first person entry. A null name or family is concatenated as the text
        // "null", so a null person list yields "null null".
        val national = data.person?.get(0)?.name + " " + data.person?.get(0)?.family
        requireView().findViewById<AppCompatTextView>(R.id.fullNameTextView).text = national
        requireView().findViewById<AppCompatImageView>(R.id.starImageView).setImageResource(
            if (isFavorite == "1") R.drawable.ic_star_fill_circle_green_24dp else R.drawable.ic_star_circle_green_24dp
        )
        try {
            // Collects ids of addresses whose kind name equals the fixed label, and picks the
            // largest as the current one. For example, matching ids "3" and "7" give 7, so only
            // the address with id "7" fills the province and city fields.
            val listMaxId = ArrayList<Int>()
            data.addresses?.filter { it.addressKindName.toString() == "محدوده فعالیت" }?.forEach {
                listMaxId.add(it.id.toInt())
            }
            // With no matching address this is null, its string form matches no id, and the
            // province and city fields keep their previous text.
            val lastIteration = listMaxId.maxOrNull()
            data.addresses?.forEach {
                if (it.id == lastIteration.toString()) {
                    val mainState = view?.findViewByIdExt<EditText>(R.id.provinceTextView1)
                    val mainCity = view?.findViewByIdExt<EditText>(R.id.cityTextView1)
                    mainState?.setText(it.provinceName.toString(), TextView.BufferType.EDITABLE)
                    // A null township shows "-" in the city field instead of an empty one.
                    it.townshipName?.let { it1 ->
                        mainCity?.setText(it1.toString(), TextView.BufferType.EDITABLE)
                    } ?: run {
                        mainCity?.setText("-", TextView.BufferType.EDITABLE)
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure here, such as an id that is not an integer, shows a toast but does not
            // stop the rest of initViews.
            showToast("اطلاعات کاربر یافت نشد!")
        }
        // Groups contacts by typeId, keeping their order. Two mobile entries, for example, end up
        // in one two-element list under the mobile code.
        val contactMap = mutableMapOf<String, MutableList<PersonProfileResponseModel.Contact>>()
        data.contacts?.forEach {
            if (!contactMap.containsKey(it.typeId)) {
                contactMap[it.typeId] = mutableListOf()
            }
            contactMap[it.typeId]?.add(it)

        }
        if(showMobileNumber) {
            requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text = ""

        }else{
            // Shows the first mobile value. With no mobile contact this is null, and the TextView
            // shows nothing.
            requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text =
                contactMap[ContactType.MOBILE.code]?.get(0)?.value
        }

        // Call and message read the phone TextView at click time, so a number picked from the
        // dropdown is the one dialed or messaged.
        requireView().findViewById<AppCompatImageView>(R.id.callImageView).setOnClickListener {
            ContactUtils.dial(
                activityContext,
                personCode, requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text.toString()
            )
        }
        requireView().findViewById<AppCompatImageView>(R.id.messageImageView).setOnClickListener {
            ContactUtils.message(
                activityContext,
                personCode,
                requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView).text.toString()
            )
        }
        contactMap[ContactType.MOBILE.code]?.let {
            // The dropdown arrow appears only when there is more than one mobile number. With one
            // number the arrow is gone and the copy icon gets a 4-pixel left margin in its place.
            requireView().findViewById<AppCompatImageView>(R.id.phoneNumberDownImageView).visibility =
                if (it.size > 1) View.VISIBLE else View.GONE
            if (requireView().findViewById<AppCompatImageView>(R.id.phoneNumberDownImageView).visibility == View.GONE) {
                (requireView().findViewById<AppCompatImageView>(R.id.copy_phone_person).layoutParams as ViewGroup.MarginLayoutParams).apply {
                    setMargins(4, 0, 0, 0)
                    requireView().findViewById<AppCompatImageView>(R.id.copy_phone_person).layoutParams = this
                }
            }
            // The dropdown gets the full mobile list; the chosen value replaces the phone text.
            requireView().findViewById<AppCompatImageView>(R.id.phoneNumberDownImageView)
                .setOnClickListener (PhoneDropDownListener(it))
        }

        requireView().findViewById<AppCompatTextView>(R.id.emailTextView).text =
            contactMap[ContactType.EMAIL.code]?.get(0)?.value

        // Email actions, the dropdown arrow and emailFrameLayout are set up only when a non-blank
        // email was shown. Otherwise the frame keeps its layout visibility.
        if (requireView().findViewById<AppCompatTextView>(R.id.emailTextView).text.isNotBlank()) {
            requireView().findViewById<AppCompatImageView>(R.id.emailImageView).setOnClickListener {
                ContactUtils.email(activityContext, requireView().findViewById<AppCompatTextView>(R.id.emailTextView).text.toString())
            }
            contactMap[ContactType.EMAIL.code]?.let {
                requireView().findViewById<AppCompatImageView>(R.id.emailDownImageView).visibility =
                    if (it.size > 1) View.VISIBLE else View.GONE
                if (requireView().findViewById<AppCompatImageView>(R.id.emailDownImageView).visibility == View.GONE) {
                    (requireView().findViewById<AppCompatImageView>(R.id.copy_person_email).layoutParams as ViewGroup.MarginLayoutParams).apply {
                        setMargins(4, 0, 0, 0)
                        requireView().findViewById<AppCompatImageView>(R.id.copy_person_email).layoutParams = this
                    }
                }
                requireView().findViewById<AppCompatImageView>(R.id.emailDownImageView)
                    .setOnClickListener (EmailDropDownListener(it))
            }
            requireView().findViewById<FrameLayout>(R.id.emailFrameLayout).visibility = View.VISIBLE
        }

        // Contacts of the social type become the horizontal link list; a null or empty list leaves
        // it untouched.
        fillSocialMediaRecyclerView(contactMap[ContactType.SOCIAL.code])

        // Waits 100 ms so the new texts have been laid out before the header heights are measured.
        reCalculateAppBarLayoutHeight(100)

        requireView().findViewById<ArcImageView>(R.id.arcImageView).loadImage(data.person?.get(0)?.avatar)
        requireView().findViewById<CircleImageView>(R.id.avatarImageView)
            .loadImage(data.person?.get(0)?.avatar, true, R.drawable.default_placeholder_circle)

        // Ends a pull-to-refresh started in onInitViews.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe).isRefreshing = false
    }


    /**
     * Runs after arcImageView's first layout, when positions and sizes are known. Each header
     * view's top margin is set so its vertical centre sits on the arc: the arc's y at the view's
     * horizontal centre, minus half the view's height. For example, x 100 and width 40 query
     * dimY(120); a result of 300 with height 40 gives a margin of 280.
     */
    private fun initTopMargins() {
        requireView().findViewById<ArcImageView>(R.id.arcImageView).post {
            // The posted block can run after the view is destroyed, so it returns early instead of
            // letting requireView throw.
            if (view == null) return@post
            requireView().findViewById<CircleImageView>(R.id.avatarImageView).apply {
                (layoutParams as RelativeLayout.LayoutParams).topMargin =
                    requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(
                        x + (width / 2)
                    ).toInt() - (height / 2)
            }

            requireView().findViewById<CardView>(R.id.editCardView).apply {
                (layoutParams as RelativeLayout.LayoutParams).topMargin =
                    requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(
                        x + (width / 2)
                    ).toInt() - (height / 2)
            }
            requireView().findViewById<CardView>(R.id.shareCardView).apply {
                (layoutParams as RelativeLayout.LayoutParams).topMargin =
                    requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(
                        x + (width / 2)
                    ).toInt() - (height / 2)
            }
            requireView().findViewById<CardView>(R.id.starCardView).apply {
                (layoutParams as RelativeLayout.LayoutParams).topMargin =
                    requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(
                        x + (width / 2)
                    ).toInt() - (height / 2)
            }
            requireView().findViewById<CardView>(R.id.speakerCardView).apply {
                (layoutParams as RelativeLayout.LayoutParams).topMargin =
                    requireView().findViewById<ArcImageView>(R.id.arcImageView).dimY(
                        x + (width / 2)
                    ).toInt() - (height / 2)
            }
            // The mask reaches from the top to the arc point under the avatar centre, plus half
            // the avatar height plus 45 dp, so it covers the avatar's lower half and a band below
            // it.
            requireView().findViewById<RelativeLayout>(R.id.maskView).layoutParams.height =
                (requireView().findViewById<ArcImageView>(R.id.arcImageView)
                    .dimY(requireView().findViewById<CircleImageView>(R.id.avatarImageView).x + (requireView().findViewById<CircleImageView>(
                        R.id.avatarImageView
                    ).width / 2))
                        + (requireView().findViewById<CircleImageView>(R.id.avatarImageView).height / 2)
                        + dp2px(activityContext, 45f)).toInt()
            // Resizes the app bar right away, since the margins it depends on were just changed.
            reCalculateAppBarLayoutHeight(0)
        }
    }


    /**
     * Recomputes the app bar height after delay milliseconds. The height is the arc's y under the
     * avatar centre, plus half the avatar height, plus bottomLinearLayout's height, plus 78 dp.
     * The try/catch swallows the exception requireView throws when no view exists at call time.
     */
    private fun reCalculateAppBarLayoutHeight(delay: Long) {
        try {
            requireView().findViewById<AppBarLayout>(R.id.appBarLayout).postDelayed({
                if (view == null) return@postDelayed
                // Stores the bottom layout's current height for collapseExpand. The field starts
                // at 0 and is only assigned non-null values here, so this branch runs on each
                // call.
                if (bottomLinearLayoutHeight != null) {
                    bottomLinearLayoutHeight = requireView().findViewById<LinearLayout>(R.id.bottomLinearLayout).height
                }
                appBarLayoutHeight = (requireView().findViewById<ArcImageView>(R.id.arcImageView)
                    .dimY(requireView().findViewById<CircleImageView>(R.id.avatarImageView).x + (requireView().findViewById<CircleImageView>(
                        R.id.avatarImageView
                    ).width / 2))
                        + (requireView().findViewById<CircleImageView>(R.id.avatarImageView).height / 2)
                        + (requireView().findViewById<LinearLayout>(R.id.bottomLinearLayout).height)
                        + (dp2px(activityContext, 78f))).toInt()

                requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams.height =
                    appBarLayoutHeight
            }, delay)
        } catch (e: Exception) {
        }
    }


    /**
     * Prepares the comment pane: the close button, the user's own avatar, the pane starting
     * off-screen, the font size and the send button.
     */
    private fun initReplyViews(personCode: String) {
        // Closing the reply bar clears both reply tags, so the next send is a plain comment rather
        // than a reply.
        requireView().findViewById<AppCompatImageView>(R.id.replyCloseImageView).setOnClickListener {
            requireView().findViewById<FrameLayout>(R.id.replyLayout).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).tag = null
            requireView().findViewById<FrameLayout>(R.id.replyLayout).tag = null
        }

        requireView().findViewById<AppCompatImageView>(R.id.commentAvatarImageView).loadImage(
            PreferenceManager.getInstance(activityContext).avatar,
            true,
            R.drawable.default_placeholder_circle
        )

        // After layout, moves the pane down by its own height so it starts hidden;
        // commentPaneLayoutVisibility animates between this offset and 0.
        requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).post {
            if (view == null) return@post
            requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).translationY =
                requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).height.toFloat()
        }

        requireView().findViewById<EditText>(R.id.commentEditText).apply {
            adjustFontSize()
        }
        requireView().findViewById<CardView>(R.id.sendCardView).setOnClickListener (SendReplyClickListener(personCode))

    }


    /**
     * Caps the social list width at the screen size's x value in portrait and its y value
     * otherwise, then builds a horizontal, non-nested-scrolling PrimeAdapter with this fragment as
     * the click listener.
     */
    private fun initSocialMediaRecyclerView() {
        val screenSize = activityContext.getScreenSize()
        val maxWidth = if (isDisplayPortrait(activityContext)) screenSize.x else screenSize.y
        requireView().findViewById<MaxWidthRecyclerView>(R.id.recyclerView).maxWidth = maxWidth

        socialMediaAdapter = PrimeAdapter.with(requireView().findViewById<MaxWidthRecyclerView>(R.id.recyclerView))
            .setItemClickListener(this)
            .setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
            .setNestedScrollingEnabled(false).setHasFixedSize(true).set().build(SocialMediaAdapter::class.java)
    }


    /**
     * Replaces the adapter data with one SocialMediaDataHolder per contact and shows the list.
     * Null or empty input changes nothing, so earlier items stay.
     */
    private fun fillSocialMediaRecyclerView(contacts: List<PersonProfileResponseModel.Contact>?) {
        if (contacts != null && contacts.isNotEmpty()) {
            val dataList = mutableListOf<PrimeDataHolder>()
            dataList.addAll(contacts.map { SocialMediaDataHolder(it) })
            socialMediaAdapter.replaceDataList(dataList)
            requireView().findViewById<MaxWidthRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
    }


    /**
     * Animates the app bar height over 500 ms. Collapsing shrinks it by the bottom layout height
     * plus 39 dp; expanding grows it from full height minus the bottom layout minus 24 dp. For
     * example, with a height of 800, a bottom layout of 200 and 39 dp as 100 px, collapsing ends
     * at 500.
     */
    private fun collapseExpand() {
        if (isExpanded) {
            bottomLinearLayoutHeight?.let {
                val anim = ValueAnimator.ofInt(appBarLayoutHeight, appBarLayoutHeight - it - (dp2px(activityContext, 39f)).toInt())
                anim.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Int
                    val layoutParams: ViewGroup.LayoutParams = requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams
                    layoutParams.height = value
                    requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams = layoutParams
                }
                anim.duration = 500
                anim.start()
            }
            // The gradient hides at once on collapse but reappears only when the expand animation
            // ends, so it is not drawn over a partly grown header.
            requireView().findViewById<View>(R.id.backdropBottomGradientView).visibility = View.GONE
        } else {
            bottomLinearLayoutHeight?.let {
                val anim = ValueAnimator.ofInt(appBarLayoutHeight - it - (dp2px(activityContext, 24f)).toInt(), appBarLayoutHeight)
                anim.addUpdateListener { valueAnimator ->
                    val value = valueAnimator.animatedValue as Int
                    val layoutParams: ViewGroup.LayoutParams = requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams
                    layoutParams.height = value
                    requireView().findViewById<AppBarLayout>(R.id.appBarLayout).layoutParams = layoutParams
                }
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        requireView().findViewById<View>(R.id.backdropBottomGradientView).visibility = View.VISIBLE
                    }
                })
                anim.duration = 500
                anim.start()
            }
        }

        // The flag flips as soon as the animation starts. A second tap during the animation
        // therefore starts the opposite animation from its fixed start value.
        isExpanded = !isExpanded
        profileContentFragment.toggleCollapseIcon(isExpanded)
    }


    /**
     * Runs the favorite server call on the IO dispatcher, with exceptionHandler receiving any
     * thrown exception.
     */
    private fun toggleFavorite(personCode: String) {
        launch(Dispatchers.IO + exceptionHandler) {
            toggleFavoriteOnServer(personCode)
        }
    }

    /**
     * Accepts only downward flings: a non-positive y movement returns false at once. The progress
     * bar is shown and the event consumed only when vertical velocity also exceeds 1000.
     */
    private inner class MyGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(event1: MotionEvent?, event2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            if (event1 != null && event2 != null) {
                val yDiff: Float = if (event2.y - event1.y > 0) {
                    event2.y - event1.y
                } else {
                    return false
                }
                if (yDiff > 0 && velocityY > 1000) {
                    showProgressBar()
                    return true
                }
            }
            return false
        }
    }

    /**
     * Does nothing if the fragment has no context.
     */
    private fun showProgressBar(){
        context?.let {
            it.showWidget(requireView().findViewById<ProgressBar>(R.id.sendProgressBar))
        }

    }


    /**
     * Shows the contacts' values in a list dialog, one single-key "title" map per contact for
     * SimpleAdapter. Picking one writes that value into textView, which the call, message, email
     * and copy actions read later.
     */
    internal fun showDropDown(contacts: List<PersonProfileResponseModel.Contact>, textView: TextView) {
        val builder = AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)

        val listItems: List<MutableMap<String, String?>> = List(contacts.size) {
            mutableMapOf("title" to contacts[it].value)
        }
        val adapter =
            SimpleAdapter(requireActivity(), listItems, R.layout.simple_list_item, arrayOf("title"), intArrayOf(R.id.textViewSimple))
        builder.setAdapter(adapter) { _, which -> textView.text = contacts[which].value }

        val dialog = builder.create()
        // The dialog's list view exists only after create(), so its padding is cleared between
        // create() and show().
        dialog.listView.setPadding(0, 0, 0, 0)
        dialog.show()
    }


    override fun onCollapseExpandClicked() {
        collapseExpand()
    }


    override fun onCommentTabChanged(isShowing: Boolean) {
        commentPaneLayoutVisibility(isShowing)
    }


    /**
     * Stores the record on replyLayout's tag; commentPaneLayoutVisibility reads it once the pane
     * has finished opening.
     */
    override fun onReplyIconClicked(record: RelatedPpsResponseModel.Record) {
        requireView().findViewById<FrameLayout>(R.id.replyLayout).tag = record
        commentPaneLayoutVisibility(true)
    }


    /**
     * Reloads all sections on every resume, including the first, so changes made in the editor
     * screen are fetched on return.
     */
    override fun onResume() {
        super.onResume()
        viewModel.retry(BaseProfileViewModel.RetryType.ALL)
    }


    /**
     * Slides the pane over 250 ms, after a 300 ms delay, to offset 0 (shown) or to its own height
     * (hidden). The end action then syncs reply state and the comment list's bottom padding.
     */
    internal fun commentPaneLayoutVisibility(visible: Boolean) {
        requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).animateCompat()
            .setDuration(250)
            .setStartDelay(300)
            .setInterpolator(DecelerateInterpolator())
            .translationY(if (visible) (0).toFloat() else (requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).height).toFloat())
            .withEndAction {
                // The end action may fire after the view is destroyed, so it stops before calling
                // requireView.
                if (view == null) return@withEndAction
                if (visible) {
                    var bottomPadding = 0
                    val replyRecordObject = requireView().findViewById<FrameLayout>(R.id.replyLayout).tag
                    // Only a stored Record turns the send into a reply. Its id goes on
                    // commentReplyTextView's tag as an Int, which SendReplyClickListener passes as
                    // commentId, and the reply bar shows "name: text".
                    if (replyRecordObject is RelatedPpsResponseModel.Record) {
                        val replyRecord = replyRecordObject
                        requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).text = "${(replyRecord).registerUserName}: ${(replyRecord).text}"
                        requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).tag = (replyRecord).id.toInt()
                        requireView().findViewById<FrameLayout>(R.id.replyLayout).visibility = View.VISIBLE
                    }
                    // Pads the comment list by the pane height so its last items are not hidden
                    // behind the open pane.
                    bottomPadding += requireView().findViewById<LinearLayout>(R.id.commentPaneLayout).height
                    profileContentFragment.setCommentListBottomPadding(bottomPadding)
                } else {
                    // Hiding clears both reply tags and brings the list padding back to 4 dp.
                    requireView().findViewById<FrameLayout>(R.id.replyLayout).visibility = View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).tag = null
                    requireView().findViewById<FrameLayout>(R.id.replyLayout).tag = null
                    profileContentFragment.setCommentListBottomPadding(dp2px(activityContext, 4f).toInt())
                }
            }
            .start()
    }


    /**
     * Only SocialMediaDataHolder items react: their non-null value is opened through
     * ContactUtils.browse; null values are ignored.
     */
    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        when (primeDataHolder) {
            is SocialMediaDataHolder -> {
                primeDataHolder.data.value?.let {
                    ContactUtils.browse(activityContext, it)
                }
            }
        }
    }


    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }

    /**
     * Reacts to profile resources. SUCCESS and EMPTY both render when data is non-null, rebind the
     * edit card to that result, and cancel the notification if the screen came from one. ERROR
     * shows the message and finishes the host activity. Any other status is ignored.
     */
    private inner class ResourceObserver(
        private val personCode: String,
        private val isFromNotification: Boolean,
    ) : Observer<Resource<PersonProfileResponseModel.Result>> {
        override fun onChanged(resource: Resource<PersonProfileResponseModel.Result>) {
            when (resource.status) {
                Status.SUCCESS, Status.EMPTY -> {
                    resource.data?.let { result ->
                        initViews(personCode, result)
                        requireView().findViewById<CardView>(R.id.editCardView).setOnClickListener {
                            withRole(Role.EDITOR_ACCESS) {
                                getEditProfilePerson(result)
                            }
                        }
                        if (isFromNotification) NotificationManager.getInstance(activityContext)
                            .cancelPersonInfoNotification()
                    }
                }
                Status.ERROR -> {
                    resource.message?.let { showLongToast(it) }
                    activity?.finish()
                }
                else -> Unit
            }
        }
    }

    /**
     * Sends the typed text as a comment, or as a reply when commentReplyTextView carries an Int
     * tag. The send button is disabled and dimmed and a progress bar shown until the response
     * returns on the main thread.
     */
    private inner class SendReplyClickListener(private val personCode: String) : View.OnClickListener {
        override fun onClick(view: View) {
            val enteredCommentText = requireView().findViewById<EditText>(R.id.commentEditText).text
            // Blank or whitespace-only input is not sent; the else branch shows a toast instead.
            if (enteredCommentText.isNullOrBlank().not()) {
                requireView().findViewById<CardView>(R.id.sendCardView).isEnabled = false
                requireView().findViewById<CardView>(R.id.sendCardView).alpha = 0.5f
                requireView().findViewById<ProgressBar>(R.id.sendProgressBar).visibility = View.VISIBLE

                activity?.let {
                    hideKeyboard(it)
                }

                // Takes the text on the main thread before switching to IO, so edits made during
                // the request are not sent.
                val commentText = requireView().findViewById<EditText>(R.id.commentEditText).text.toString()

                launch(Dispatchers.IO + exceptionHandler) {
                    val apiResource = WebServiceManager.requestRegisterPersonPps(
                        accToken = PreferenceManager.getInstance(activityContext).accessToken,
                        personCode = personCode,
                        type = "comment",
                        title = commentText,
                        commentId = requireView().findViewById<AppCompatTextView>(R.id.commentReplyTextView).tag as? Int
                    )
                    // View changes have to happen on the main thread, so the button and progress
                    // state are restored there whatever the response status.
                    withContext(Dispatchers.Main) {
                        requireView().findViewById<CardView>(R.id.sendCardView).isEnabled = true
                        requireView().findViewById<CardView>(R.id.sendCardView).alpha = 1f
                        requireView().findViewById<ProgressBar>(R.id.sendProgressBar).visibility =
                            View.GONE
                        when (apiResource.status) {
                            // On success the input is cleared, the pane is hidden (which clears
                            // the reply tags), and only the comment section is reloaded.
                            Status.SUCCESS -> {
                                showToast(apiResource.data?.message)
                                requireView().findViewById<EditText>(R.id.commentEditText).setText("")
                                commentPaneLayoutVisibility(false)
                                viewModel.retry(BaseProfileViewModel.RetryType.COMMENT)
                            }
                            Status.ERROR -> {
                                showToast(apiResource.message)
                            }
                            else -> Unit
                        }
                    }
                }
            } else
                showToast("متن نظر خالی است!")
        }
    }

    /**
     * Holds the full mobile list captured in initViews and opens the dropdown that writes the
     * chosen number into the phone TextView.
     */
    private inner class PhoneDropDownListener(private val list: List<PersonProfileResponseModel.Contact>) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            showDropDown(
                list,
                requireView().findViewById(R.id.phoneNumberTextView)
            )
        }
    }

    private inner class EmailDropDownListener(private val list: List<PersonProfileResponseModel.Contact>) :
        View.OnClickListener {
        override fun onClick(view: View?) {
            showDropDown(
                list,
                requireView().findViewById(R.id.emailTextView)
            )
        }
    }

    /**
     * Copies whatever the phone TextView shows, including a dropdown choice, and runs the ripple
     * for 500 ms.
     */
    private inner class PhoneCopyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            copyTextToClipBoard(requireView().findViewById<AppCompatTextView>(R.id.phoneNumberTextView), requireContext())
            requireView().findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_phone)
                .startRippleAnimation()
            Handler(Looper.getMainLooper()).postDelayed({
                // The delayed stop uses the nullable view, so it does nothing if the view is gone
                // by then.
                this@PersonProfileFragment.view?.findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_phone)
                    ?.stopRippleAnimation()
            }, 500)
        }
    }

    private inner class EmailCopyClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            copyTextToClipBoard(requireView().findViewById<AppCompatTextView>(R.id.emailTextView), requireContext())
            requireView().findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_email)
                .startRippleAnimation()
            Handler(Looper.getMainLooper()).postDelayed({
                this@PersonProfileFragment.view?.findViewById<RipplePulseLayout>(R.id.layout_ripplepulse_email)
                    ?.stopRippleAnimation()
            }, 500)
        }
    }

    companion object {

        /**
         * Builds the fragment with its arguments bundle. onInitViews reads back personCode,
         * isFavorite, isFromNotification and showMobileNumber under these keys, with defaults of
         * "", "0", false and false.
         */
        fun newInstance(
            personCode: String, isFavorite: String, isFromNotification: Boolean,
            showMobileNumber: Boolean = false, isFromTop100: Boolean = false
        ) = PersonProfileFragment().apply {
            arguments = Bundle().apply {
                putString("personCode", personCode)
                putString("isFavorite", isFavorite)
                putBoolean("isFromNotification", isFromNotification)
                putBoolean("showMobileNumber", showMobileNumber)
            }
        }
    }
}
