/*
 * Builds the home screen: a ViewPager2 of pages from the special-groups, groups, selected-people,
 * optional Top100 and categories fragments, plus a search bar, a call-log button and a slider
 * loaded in a coroutine. onInitViews fills two parallel lists of titles and page fragments and
 * hands them to the pager and a TabLayoutMediator. It then sizes the app bar from the screen and,
 * on first run, chains two guide overlays; dismissing the last one clears the first-run flag and
 * tells the host activity. onResume and onPause add and remove a connection observer that shows or
 * hides a no-connection dialog. Slider and banner clicks either open a URL in the browser or turn
 * the URL's query parameters into filters for ShowPeopleActivity.
 */
package ir.nordetor.application.view.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toDrawable
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import com.aminography.primeadapter.PrimeDataHolder
import com.aminography.primeadapter.callback.OnRecyclerViewItemClickListener
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import ir.nordetor.application.BuildConfig
import ir.nordetor.application.R
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.remote.home.dataholder.SliderDataHolder
import ir.nordetor.application.model.remote.utils.getExceptionHandler
import ir.nordetor.application.tools.ContactUtils
import ir.nordetor.application.tools.NetworkUtils
import ir.nordetor.application.tools.dp2px
import ir.nordetor.application.tools.getScreenSize
import ir.nordetor.application.tools.isDisplayPortrait
import ir.nordetor.application.tools.extension.adjustFontSize
import ir.nordetor.application.tools.extension.findViewByIdExt
import ir.nordetor.application.tools.extension.launch
import ir.nordetor.application.tools.extension.showLongToast
import ir.nordetor.application.view.base.BaseFragment
import ir.nordetor.application.view.component.showPermissionDescriptionDialog
import ir.nordetor.application.view.component.choosephotohelper.utils.hasPermissions
import ir.nordetor.application.view.home.groups.HomeGroupsFragment
import ir.nordetor.application.view.home.groups.callback.IHomeGroupsFragmentCallback
import ir.nordetor.application.view.home.selectedpeople.HomeSelectedPeopleFragment
import ir.nordetor.application.view.home.slider.viewholder.OnItemClick
import ir.nordetor.application.view.homeNewCategory.HomeNewCategoryFragment
import ir.nordetor.application.view.home.categories.HomeCategoriesFragment
import ir.nordetor.application.view.homeNewCategory.showPeople.ShowPeopleActivity
import ir.nordetor.application.view.log.LogActivity
import ir.nordetor.application.view.no_connection.NoConnectionDialogFragment
import ir.nordetor.application.view.no_connection.check_connection.CheckConnection
import ir.nordetor.application.view.specialgroups.SpecialGroupsFragment
import ir.nordetor.application.view.top100.Top100Fragment
import ir.nordetor.application.view.tour.SendTourFinished

import kotlinx.android.synthetic.main.custom_tab_item.view.*
import kotlinx.android.synthetic.main.fragment_home.view.*
import kotlinx.coroutines.Dispatchers

import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest

import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

/**
 * A simple [Fragment] subclass.
 */
class HomeFragment :
    BaseFragment(R.layout.fragment_home),
    IHomeGroupsFragmentCallback,
    OnRecyclerViewItemClickListener,
    OnItemClick {

    companion object {
        const val TAG = "HOME_FRAGMENT"

        /**
         * Creates the fragment with an empty argument bundle, so arguments is non-null from the
         * start.
         */
        fun newInstance(): HomeFragment {
            return HomeFragment().apply { arguments = Bundle() }
        }
    }

    /**
     * These page fragments are created once in onInitViews and reused as the same instances, while
     * the categories page is built anew by getCategoriesFragment on every request.
     */
    private lateinit var groupsFragment: HomeGroupsFragment
    private lateinit var specialGroupsFragment: SpecialGroupsFragment
    private lateinit var selectedPeopleFragment: HomeSelectedPeopleFragment
    private lateinit var top100Fragment: Top100Fragment
    private lateinit var sectionsPagerAdapter: SectionsPagerAdapter
    /**
     * Parallel to tabTitleList: entry i is the page shown under title i, and initData rebuilds
     * both together.
     */
    private val fragmentList = mutableListOf<Fragment>()
    private val tabTitleList = mutableListOf<String>()
    private lateinit var tabLayoutMediator: TabLayoutMediator
    /**
     * Set in onInitViews and read in onResume, so onInitViews must have run first or the lateinit
     * read throws.
     */
    private lateinit var connection: CheckConnection
    /**
     * Holds the last no-connection dialog created by the observer in onResume, or null before any
     * has been shown.
     */
    private var noConnectionDialogFragment: NoConnectionDialogFragment? = null
    /**
     * Assigned from the host activity in onAttach and told when the first-run tour ends.
     */
    var sendTourFinished: SendTourFinished? = null

    val handler = Handler()
    var thread = Thread()
    var run = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onInitViews(rootView: View, savedInstanceState: Bundle?) {
        groupsFragment = HomeGroupsFragment.newInstance().registerCallback(this)
        selectedPeopleFragment = HomeSelectedPeopleFragment.newInstance()
        // The returned fragment is not kept; initData asks getCategoriesFragment again for the
        // page it actually uses.
        getCategoriesFragment()

        specialGroupsFragment = SpecialGroupsFragment.newInstance()
        top100Fragment = Top100Fragment()
        // setDefaultNightMode applies app-wide, forcing the light theme for every activity, not
        // just this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        // The page fragments above must exist before initData adds them, and initData must run
        // before initView, which hands the filled lists to the adapter and mediator.
        initData()
        initView()
        connection = CheckConnection(requireActivity().application)


        // Attaching creates one tab per adapter page, titled from tabTitleList; the custom tab
        // views set further down need these tabs to exist.
        tabLayoutMediator.attach()
        // Index 4 is the categories page when TOP100 adds the fifth page; passing false jumps
        // without a scroll animation.
        requireView().viewPager2.setCurrentItem(4, false)
        // Swiping is disabled, so pages change only through the tabs.
        requireView().viewPager2.isUserInputEnabled =  false
        // 1 is View.LAYOUT_DIRECTION_RTL, which lays the tabs out right to left.
        requireView().tablyoutOrder.layoutDirection = 1


        val size: Point = getScreenSize(activityContext)
        var height: Int
        // Portrait takes the screen width and landscape the screen height as the base for the app
        // bar.
        if (activityContext.isDisplayPortrait)
            height = size.x
        else
            height = size.y

        // Example: a 1080 x 1920 portrait screen gives 540 px; adding 44 dp, which is 132 px at
        // density 3, makes a 672 px app bar.
        height = (height*.5).toInt()

        requireView().appBarLayout.layoutParams.height = height + dp2px(activityContext, 44f).toInt()



        // Posted so the runnable runs after the layout pass, when measured sizes are available.
        requireView().staticLinearLayout.post(
            SliderHeightRunnable(this)
        )

        val customFont: Typeface? = ResourcesCompat.getFont(requireContext(), R.font.iransans)

        // The flag is cleared only when the guide on the call button is dismissed, so until then
        // the tour shows again on later launches.
        if (PreferenceManager.getInstance(requireActivity()).isFirstRun == true) {
            // Built first but shown second: it is handed to the search guide's listener below. Its
            // dismissal ends the tour by clearing isFirstRun and notifying sendTourFinished.
            val secondTourGuide =
                GuideView.Builder(requireActivity())
                    .setTitle(getString(R.string.tour_title_one))
                    .setContentText(getString(R.string.tour_description_one))
                    .setDismissType(DismissType.anywhere)
                    .setTargetView(rootView.findViewById(ir.nordetor.bisimchi.R.id.callImageView))
                    .setGravity(smartdevelop.ir.eram.showcaseviewlib.config.Gravity.center)
                    .setContentTypeFace(customFont)
                    .setTitleTypeFace(customFont)
                    .setContentTextSize(14)
                    .setTitleTextSize(18)
                    .setGuideListener(object : GuideListener {
                        override fun onDismiss(view: View) {
                            PreferenceManager.getInstance(requireActivity()).isFirstRun = false
                            sendTourFinished?.onFinished(true) }
                    })
                    .build()

            // Shown first and points at the search field; its listener receives secondTourGuide.
            val showSearch =
                GuideView.Builder(requireActivity())
                    .setTitle(getString(R.string.tour_title_two))
                    .setContentText(getString(R.string.tour_description_two))
                    .setGravity(Gravity.center)
                    .setTargetView(rootView.findViewById(ir.nordetor.bisimchi.R.id.searchEditText))
                    .setDismissType(DismissType.anywhere)
                    .setContentTypeFace(customFont)
                    .setTitleTypeFace(customFont)
                    .setContentTextSize(14)
                    .setTitleTextSize(18)
                    .setGuideListener(SecondTourGuideListener(secondTourGuide))
                    .build()
            showSearch.show()
        }

        sectionsPagerAdapter = SectionsPagerAdapter(parentFragmentManager)

        // The call button opens the log screen, or first asks for call-log and SMS permissions.
        requireView().callImageView.setOnClickListener {
            getLogs()
        }
        requireView().searchEditText.adjustFontSize()
        // The search field and the microphone both open ShowPeopleActivity with the same arguments
        // and no filter map.
        requireView().searchEditText.setOnClickListener {
            ShowPeopleActivity.start(activityContext, null, false, null, true)
        }
        requireView().microphoneImageView.setOnClickListener {
            ShowPeopleActivity.start(activityContext, null, false, null, true)
        }
        // Titles are read by tab index, so tabTitleList needs an entry for every tab the mediator
        // created.
        for (i in 0 until requireView().tablyoutOrder.tabCount) {
            val tab: TabLayout.Tab? = requireView().tablyoutOrder.getTabAt(i)

            //set custom layout for tab
            val tabCustomLayout: View = LayoutInflater.from(requireContext())
                .inflate(R.layout.custom_tab_item, null)

            //Set tab title
            val tabTitle = tabCustomLayout.tabText
            tabTitle.text = tabTitleList[i]
            tab?.customView = tabCustomLayout
        }

        initSlider()
    }

    /**
     * Checks five permissions and opens LogActivity only when each is granted. Otherwise a
     * description dialog appears, and if the user accepts, EasyPermissions requests all five with
     * code 123, which onRequestPermissionsResult answers.
     */
    private fun getLogs() {
        val permissionStatus = hasPermissions(requireContext(),
            listOf(
                Manifest.permission.PROCESS_OUTGOING_CALLS,
                Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_SMS,
                Manifest.permission.RECEIVE_SMS
            )
        )

        // it.second is the grant flag in each pair returned by hasPermissions.
        if (permissionStatus.all { it.second }) {
            LogActivity.start(activityContext)
        } else {
            showPermissionDescriptionDialog(
                activity!!,
                getString(R.string.permission_description_read_log)
            ) { accept ->
                if (accept) {
                    val request = PermissionRequest.Builder(
                        this, 123,
                        Manifest.permission.PROCESS_OUTGOING_CALLS,
                        Manifest.permission.READ_CALL_LOG,
                        Manifest.permission.WRITE_CALL_LOG,
                        Manifest.permission.READ_SMS,
                        Manifest.permission.RECEIVE_SMS
                    ).build()
                    EasyPermissions.requestPermissions(request)
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            123 -> {
                // grantResults[0] belongs to the first permission requested. When it is granted,
                // getLogs checks all five again, so if any other was denied the description dialog
                // appears once more. Other request codes are ignored.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // PERMISSION GRANTED
                    getLogs()
                } else {
                    // PERMISSION NOT GRANTED
                    context?.let {
                        // Shown when the result list is empty or the first permission was denied;
                        // context is null once the fragment has detached, and then nothing is
                        // shown.
                        it.showLongToast("یک یا چند مجوز تایید نشده اند. از طریق دیالوگ اجازه دهید یا به اطلاعات برنامه مراجعه کنید.")
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Observing with the fragment as owner on each resume and removing the observer in onPause
        // keeps a single active observer. Each emission is cross-checked with
        // NetworkUtils.isNetworkAvailable.
        connection.observe(this, Observer { t ->

            val isConnected = NetworkUtils.isNetworkAvailable(requireContext())
            // Both branches leave a dialog on screen only when NetworkUtils reports no network.
            // With true, the old dialog is dismissed and a new one is shown if offline; with
            // false, a new one is shown and dismissed at once if online.
            when (t) {
                true -> {
                    noConnectionDialogFragment?.dismiss()
                        if (!isConnected) {
                            noConnectionDialogFragment = NoConnectionDialogFragment.newInstance()
                            noConnectionDialogFragment?.show(childFragmentManager, "noConnection")
                        }

                }
                false -> {
                    noConnectionDialogFragment = NoConnectionDialogFragment.newInstance()
                    noConnectionDialogFragment?.show(childFragmentManager, "noConnection")
                    if (isConnected) {
                        noConnectionDialogFragment?.dismiss()
                    }

                }
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the observe call in onResume, so repeated resumes do not stack observers.
        connection.removeObservers(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Context, ie. the Activity MUST implement our callback
        if (context is SendTourFinished) {
            sendTourFinished = context
        } else {
            // Throws a RuntimeException when the host does not implement SendTourFinished, so
            // sendTourFinished is set whenever the fragment is attached.
            throw RuntimeException("$context must implement SendTourFinished")
        }
    }

    private fun initData() {
        // Clearing first keeps repeat calls from adding duplicates. Titles and fragments are
        // appended in pairs so indexes match: special groups, groups, selected people, Top100 only
        // with BuildConfig.TOP100, then categories. That puts categories at index 4 with TOP100
        // and at 3 without.
        tabTitleList.clear()
        fragmentList.clear()
        tabTitleList.add("گروه\u200cهای\u200cویژه")
        fragmentList.add(specialGroupsFragment)

        tabTitleList.add("گروه\u200cهای\u200cمن")
        fragmentList.add(groupsFragment)

        tabTitleList.add("افراد\u200cمنتخب")
        fragmentList.add(selectedPeopleFragment)

        if (BuildConfig.TOP100) {
            tabTitleList.add("برترین\u200cها")
            fragmentList.add(top100Fragment)
        }

        tabTitleList.add("دسته\u200cبندی\u200cها")
        // Each call gives a new categories fragment, chosen by BuildConfig.HOME_CAT.
        fragmentList.add(getCategoriesFragment())
    }

    private fun initView() {
        // Keeps up to three pages on each side of the current one alive, so switching among five
        // tabs rarely recreates a page.
        requireView().viewPager2.offscreenPageLimit = 3

        requireView().viewPager2.adapter = TablayoutAdapter(requireActivity(), fragmentList)
        // Not attached here; onInitViews attaches it after this returns, and onDestroyView
        // detaches it.
        tabLayoutMediator = TabLayoutMediator(
            requireView().tablyoutOrder,
            requireView().viewPager2
        ) { tab, position -> tab.text = tabTitleList[position] }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching removes the mediator's listeners from the pager and tab layout whose views are
        // being destroyed.
        tabLayoutMediator.detach()
    }

    private fun initSlider() {
        val pager = view?.findViewByIdExt<ViewPager2>(R.id.viewPager_homefragment)
        // pager is null when the view is gone. InitSliderBlock runs on the IO dispatcher, and its
        // failures go to the handler from getExceptionHandler.
        launch(Dispatchers.IO + getExceptionHandler(), block = InitSliderBlock(this, pager))
    }

    @SuppressLint("SetTextI18n")
    private fun createBadgeDrawable(number: Int): BitmapDrawable {
        val oneDp = dp2px(activityContext,1f).toInt() // Adjust the padding as needed
        val circleDiameter = oneDp * 24
        val circleBitmap = Bitmap.createBitmap(
            circleDiameter,
            circleDiameter,
            Bitmap.Config.ARGB_8888
        )
        val circleCanvas = Canvas(circleBitmap)
        val circlePaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#CBCBCB") // Replace with your desired badge background color
        }
        circleCanvas.drawCircle(
            (oneDp * 12).toFloat(),
            (oneDp * 12).toFloat(),
            (oneDp * 12).toFloat(),
            circlePaint
        )

        val val0 = "+99"

        val textPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#C62626") // Replace with your desired badge text color
            textSize = (oneDp *
                    if (number < 100)
                        12
                    else
                        10
                    ).toFloat()
            // The typeface is loaded from assets again on every call.
            typeface = Typeface.createFromAsset(activityContext.assets, "fonts/IRANSansFaNum.ttf")
        }

        val textBounds = Rect()
        // getClipBounds fills textBounds with the whole bitmap, 24 dp square; its Boolean result
        // is dropped and the width is kept. textBounds is then reused to measure the text.
        val textViewWidth = circleCanvas.getClipBounds(textBounds).let { textBounds.width() }
        val textViewHeight = textBounds.height()

        textPaint.textAlign = Paint.Align.LEFT
        val textString: String = if (number < 100)
            "$number"
        else val0

        textPaint.getTextBounds(textString, 0, textString.length, textBounds)
        // Subtracting the glyph box's left and bottom offsets centres the drawn ink rather than
        // the text origin. Example at density 3: the bitmap is 72 px, so a glyph box 20 px wide
        // with left 2 starts at 36 - 10 - 2 = 24.
        val x = textViewWidth / 2f - textBounds.width() / 2f - textBounds.left
        val y = textViewHeight / 2f + textBounds.height() / 2f - textBounds.bottom

        circleCanvas.drawText(textString, x, y, textPaint)


        return circleBitmap.toDrawable(resources)
    }

    override fun onItemClick(primeDataHolder: PrimeDataHolder) {
        // Only SliderDataHolder items are handled. Type "external" opens record.url in the
        // browser, printing any exception. Type "internal" with page "Search" turns the URL's
        // query into filters; other types, other pages or a null url do nothing.
        when (primeDataHolder) {
            is SliderDataHolder -> {
                if (primeDataHolder.record.type == "external") {
                    primeDataHolder.record.url?.let {
                        try {
                            ContactUtils.browse(activityContext, it)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else if (primeDataHolder.record.type == "internal") {

                    val params = HashMap<String, String>()
                    when (primeDataHolder.record.page) {
                        "Search" -> {
                            // get request parameter
                            primeDataHolder.record.url?.let {
                                val filterParams: Uri = Uri.parse(it)


                                // Each parameter name gets one map entry holding its first value;
                                // for example, ?city=a&age=30&city=b gives {city=a, age=30}.
                                filterParams.queryParameterNames.forEach {
                                    val queryParameter = filterParams.getQueryParameter(it)
                                    queryParameter?.let {qp ->
                                        params.put(it, qp)
                                    }
                                }

                                // Unlike onClick, this call passes false as the third argument.
                                ShowPeopleActivity.start(activityContext, params, false, null, true)
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * HOME_CAT picks HomeCategoriesFragment (its "see all" opens CategoriesActivity) over
     * HomeNewCategoryFragment; each call creates a fresh instance.
     */
    fun getCategoriesFragment(): Fragment {


        when(BuildConfig.HOME_CAT){

            true -> return HomeCategoriesFragment.newInstance()
            false -> return HomeNewCategoryFragment.newInstance()
        }
    }

    /**
     * Handles OnItemClick banner clicks with the same external/internal split as onItemClick, but
     * with no page check and no null check on url. Other type values are ignored.
     */
    override fun onClick(url: String, type: String, page: String) {
        if (type == "external") {
            try {
                ContactUtils.browse(activityContext, url)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (type == "internal") {
            val params = HashMap<String, String>()
            val filterParams: Uri

            // A URL without a query string yields an empty params map.
            filterParams = Uri.parse(url)

            filterParams.queryParameterNames.forEach {
                val queryParameter = filterParams.getQueryParameter(it)
                queryParameter?.let {qp ->
                    params.put(it, qp)
                }
            }

            // Here the third argument is true, where the slider path in onItemClick passes false.
            ShowPeopleActivity.start(activityContext, params, true, null, true)
        }

    }

    /**
     * Long presses need no action, so the body stays empty.
     */
    override fun onItemLongClick(primeDataHolder: PrimeDataHolder) {
    }

    /**
     * Group count changes reported by the groups page are ignored.
     */
    override fun onGroupCountChanged(count: Int) {
    }



    /**
     * Pager adapter over the same fields in which only the current page reaches RESUMED. Its page
     * order differs from initData by putting top100Fragment first.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            // Five pages with TOP100 and four without; getItem covers exactly these positions.
            return if (BuildConfig.TOP100) 5 else 4
        }

        /**
         * Fixed pages come back as the same instances, while the categories position builds a new
         * fragment on every call. Positions outside the count throw IllegalArgumentException.
         */
        override fun getItem(position: Int): Fragment {
            return if (BuildConfig.TOP100)
                when (position) {
                    0 -> top100Fragment
                    1 -> specialGroupsFragment
                    2 -> groupsFragment
                    3 -> selectedPeopleFragment
                    4 -> getCategoriesFragment()
                    else -> throw IllegalArgumentException("Invalid position: $position")
                }
            else
                notTop100(position)
        }

        private fun notTop100(position: Int): Fragment {
            return when (position) {

                0 -> specialGroupsFragment
                1 -> groupsFragment
                2 -> selectedPeopleFragment
                3 -> getCategoriesFragment()
                else -> throw IllegalArgumentException("Invalid position: $position")
            }
        }

    }


}
