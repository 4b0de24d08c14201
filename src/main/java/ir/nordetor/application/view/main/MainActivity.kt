/*
 * Runs the app's startup as a chain of callbacks, then hosts the main pages. A signed-in user gets
 * the splash and any other user gets sign-up, whose result either resumes the splash or closes the
 * activity. The splash calls onRetryInit, which needs the phone state permission before the
 * background step runs. onUsagePermitted then builds the pager and bottom navigation, may show the
 * offline data download, and asks for contacts. The contacts answer, the caller info role and the
 * stored caller info state decide whether the overlay permission is asked for; the handled paths
 * end in onOverdrawPermissionPassed.
 */
package ir.nordetor.application.view.main

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import ir.nordetor.application.R
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.role.RoleManager
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.pref.ShowCallerInfoStateEnum
import ir.nordetor.application.model.remote.response.apps.CheckUpdateResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.model.remote.utils.exceptionHandler
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.base.BaseActivity
import ir.nordetor.application.view.component.MyBottomNavigationView
import ir.nordetor.application.view.component.showPermissionDescriptionDialog
import ir.nordetor.application.view.component.viewpager.NonSwipeableViewPager
import ir.nordetor.application.view.home.HomeFragment
import ir.nordetor.application.view.introduceDialog.IntroduceAlertDialogFragment
import ir.nordetor.application.view.introducepeople.callback.IIntroducePeopleFragmentCallback
import ir.nordetor.application.view.login.SignUpActivity
import ir.nordetor.application.view.main.offlinedata.DownloadOfflineDataDialogFragment
import ir.nordetor.application.view.main.offlinedata.IDownloadOfflineDataDialogFragmentCallback
import ir.nordetor.application.view.nearby.NearbyFragment
import ir.nordetor.application.view.profile.UserProfileFragment
import ir.nordetor.application.view.profile.UserProfileViewModel
import ir.nordetor.application.view.profile.introdcedpeople.IntroducePeopleFragment
import ir.nordetor.application.view.settings.SettingsFragment
import ir.nordetor.application.view.splash.ISplashDialogFragmentCallback
import ir.nordetor.application.view.splash.SplashDialogFragment
import ir.nordetor.application.view.tour.SendTourFinished
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pub.devrel.easypermissions.EasyPermissions
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

/**
 * The launcher: sign-in gate, splash, permissions, server login check and offline data, then the
 * five pages (Settings, UserProfile, Nearby, IntroducePeople, Home) under a bottom navigation
 * whose item ids are the page indexes.
 */
class MainActivity : BaseActivity(R.layout.activity_main), SendTourFinished,
    ISplashDialogFragmentCallback, IDownloadOfflineDataDialogFragmentCallback,
    EasyPermissions.PermissionCallbacks, IIntroducePeopleFragmentCallback {

    /**
     * Points at the introduce page the pager really shows: set from the page list in initPages,
     * and replaced in MainPagerAdapter.instantiateItem when the pager hands back a restored
     * fragment.
     */
    var introducePeopleFragment: IntroducePeopleFragment? = null

    /**
     * Created on first access and scoped to this activity; the factory gets the stored user code,
     * or an empty string when none is stored.
     */
    val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(
            this,
            UserProfileViewModel.Factory(this, PreferenceManager.getInstance(this).userCode ?: "")
        )[UserProfileViewModel::class.java]
    }

    /**
     * Holds the version text from the last successful update check; it starts as the same literal
     * that checkUpdateForBadge sends and compares against.
     */
    var newVersion: String = "4.2"

    /**
     * Setting it draws the badge on the settings item (item 0).
     */
    var showBadge: Boolean = false
        set(value) {
            field = value
            // Only true draws the badge; setting false stores the flag but does not remove a badge
            // already drawn.
            if (value) findViewById<MyBottomNavigationView>(R.id.bottomNavigationView)
                .setBadgeOnSettingsIcon(R.drawable.ic_settings_badge)
        }

    /**
     * Kept so onUsagePermitted can dismiss the splash this activity opened; set back to null after
     * that.
     */
    private var splashDialogFragment: SplashDialogFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The stored login flag picks the path; the sign-up answer is handled in onActivityResult
        // under SignUpActivity.REQUEST_CODE.
        if (PreferenceManager.getInstance(this).isLogin) {
            showSplash()
        } else {
            SignUpActivity.start(this)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Any result other than RESULT_OK closes this activity; success resumes the normal
            // start with the splash.
            SignUpActivity.REQUEST_CODE -> if (resultCode == RESULT_OK) showSplash() else finish()
            // The result code is ignored and the permission is checked again; either outcome leads
            // on to onOverdrawPermissionPassed.
            REQUEST_CODE_DRAW_OVERLAYS ->
                if (canDrawOverlays()) onOverdrawPermissionPassed() else onOverdrawPermissionDenied()
        }
    }

    private fun showSplash() {
        // registerCallback returns the fragment itself, so the instance that is stored is also the
        // one shown, and the splash reports back through ISplashDialogFragmentCallback.
        splashDialogFragment = SplashDialogFragment.newInstance().registerCallback(this)
        splashDialogFragment?.show(supportFragmentManager)
    }

    /**
     * Called by the splash when the network is up, on its retry and on the server-error retry.
     */
    override fun onRetryInit() {
        // With the permission already held, the background step runs at once on the IO dispatcher
        // with exceptionHandler attached; otherwise EasyPermissions asks, and the answer comes
        // back under REQUEST_CODE_PHONE_STATE.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_PHONE_STATE)) {
            launch(Dispatchers.IO + exceptionHandler) { handlePhoneStatePermissionGranted() }
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_description_phone_state),
                REQUEST_CODE_PHONE_STATE, Manifest.permission.READ_PHONE_STATE
            )
        }
    }

    /**
     * The server accepted this user and version: the pages are built and the splash goes; the
     * offline data comes next when it is not valid, then the contacts permission.
     */
    fun onUsagePermitted() {
        // The pages are built first, so the main screen is filled by the time the splash is
        // dismissed.
        initPages()
        splashDialogFragment?.dismiss()
        splashDialogFragment = null
        // The test is != true, so a null value counts as not valid and also starts the download.
        if (PreferenceManager.getInstance(this).isOfflineDataValid != true) {
            DownloadOfflineDataDialogFragment.newInstance().registerCallback(this)
                .show(supportFragmentManager)
        } else {
            requestContactsPermission()
        }
    }

    /**
     * The download dialog reports success here, and the startup goes on to the contacts step.
     */
    override fun onOfflineDataImportedSuccessfully() {
        requestContactsPermission()
    }

    private fun requestContactsPermission() {
        // Same pattern as the phone state step: a held permission continues at once; otherwise the
        // answer arrives in onPermissionsGranted or onPermissionsDenied under
        // REQUEST_CODE_CONTACTS.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            onContactPermissionGranted()
        } else {
            EasyPermissions.requestPermissions(
                this, getString(R.string.permission_description_contacts),
                REQUEST_CODE_CONTACTS, Manifest.permission.READ_CONTACTS
            )
        }
    }

    private fun initPages() {
        // List order is both the page index and the navigation item id, 0 for Settings through 4
        // for Home, which is why HOME_PAGE is 4.
        val pages = listOf(
            SettingsFragment.newInstance(), UserProfileFragment.newInstance(),
            NearbyFragment.newInstance(), IntroducePeopleFragment.newInstance().registerCallback(this),
            HomeFragment.newInstance()
        )
        // Index 3 must stay the introduce page, or this cast throws.
        introducePeopleFragment = pages[3] as IntroducePeopleFragment
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewPager)
        // A limit of size - 1, here 4, keeps every other page alive next to the current one.
        viewPager.offscreenPageLimit = pages.size - 1
        viewPager.adapter = MainPagerAdapter(supportFragmentManager, pages)
        // false skips the scroll animation when the pager starts on Home.
        viewPager.setCurrentItem(HOME_PAGE, false)

        val bottomNavigationView = findViewById<MyBottomNavigationView>(R.id.bottomNavigationView)
        val titles = resources.getStringArray(R.array.main_navigation_titles)
        val icons = intArrayOf(
            R.drawable.ic_nav_settings, R.drawable.ic_nav_profile, R.drawable.ic_nav_nearby,
            R.drawable.ic_nav_introduce, R.drawable.ic_nav_home
        )
        // Each item gets id and order i, matching the page index; the titles array may not be
        // longer than the five icons, or icons[i] goes out of range.
        for (i in titles.indices) {
            bottomNavigationView.menu.add(Menu.NONE, i, i, titles[i]).setIcon(icons[i])
        }
        bottomNavigationView.applyFontAndSize()
        // Home is selected before the listener is attached, so this first selection does not go
        // through NavigationItemSelectedListener.
        bottomNavigationView.selectedItemId = HOME_PAGE
        bottomNavigationView.setOnNavigationItemSelectedListener(NavigationItemSelectedListener(this))
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passing the result to EasyPermissions makes it call onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // The same background step that onRetryInit starts when the permission is already
            // held.
            REQUEST_CODE_PHONE_STATE ->
                launch(Dispatchers.IO + exceptionHandler) { handlePhoneStatePermissionGranted() }
            REQUEST_CODE_CONTACTS -> onContactPermissionGranted()
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        when (requestCode) {
            // Nothing runs without the phone state: the app closes.
            REQUEST_CODE_PHONE_STATE -> finish()
            // Without contacts there is no caller info; the rest of the startup goes on.
            REQUEST_CODE_CONTACTS -> onOverdrawPermissionPassed()
        }
    }

    /**
     * Below Android M the overlay needs no runtime grant, so it counts as held.
     */
    fun canDrawOverlays(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)

    /**
     * Callers treat a true answer as agreement to open the overlay settings screen and false as a
     * refusal.
     */
    fun showDrawOverlaysPermissionDescriptionDialog(block: (Boolean) -> Unit) {
        showPermissionDescriptionDialog(
            getString(R.string.permission_description_draw_overlay), DrawOverlaysDialogBlock(block)
        )
    }

    fun startManageDrawOverlaysPermission() {
        // The package URI opens this app's own overlay page, and the return comes back through
        // onActivityResult under REQUEST_CODE_DRAW_OVERLAYS.
        startActivityForResult(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")),
            REQUEST_CODE_DRAW_OVERLAYS
        )
    }

    /**
     * The last step of the startup: the update badge and the removal of an old update file.
     */
    fun onOverdrawPermissionPassed() {
        checkUpdateForBadge()
        deleteVersionDownloadFile()
    }

    /**
     * Without the overlay the floating caller view is turned off; notifications stay.
     */
    fun onOverdrawPermissionDenied() {
        PreferenceManager.getInstance(applicationContext).isShowingFloatingViewCallInfo = false
        // A refusal still ends on the same last startup step.
        onOverdrawPermissionPassed()
    }

    /**
     * Home's tour is over: the tour goes on over the introduce and nearby items.
     */
    override fun onFinished(isFinished: Boolean) {
        // A tour that was not finished shows no further guides.
        if (!isFinished) return
        // Child 0 of the bottom navigation is its menu view, whose children are the item views in
        // id order, so index 2 is Nearby and index 3 is Introduce.
        val menuView = findViewById<MyBottomNavigationView>(R.id.bottomNavigationView)
            .getChildAt(0) as BottomNavigationMenuView
        val nearbyGuide = buildGuide(
            R.string.tour_title_nearby, R.string.tour_description_nearby, menuView.getChildAt(2),
            NoopGuideListener()
        )
        // The introduce guide shows first; dismissing it makes FinishedGuideListener show the
        // nearby guide, whose NoopGuideListener ends the chain.
        buildGuide(
            R.string.tour_title_introduce, R.string.tour_description_introduce,
            menuView.getChildAt(3), FinishedGuideListener(nearbyGuide)
        ).show()
    }

    /**
     * title and description are string resource ids; each guide closes on a touch anywhere and
     * sits centred on its target view.
     */
    private fun buildGuide(title: Int, description: Int, target: View, listener: GuideListener) =
        GuideView.Builder(this)
            .setTitle(getString(title))
            .setContentText(getString(description))
            .setDismissType(DismissType.anywhere)
            .setTargetView(target)
            .setGravity(Gravity.center)
            .setContentTextSize(14)
            .setTitleTextSize(18)
            .setGuideListener(listener)
            .build()


    private fun checkUpdateForBadge() {
        // The request runs in its own IO scope, and the reply is handled on the main dispatcher
        // because showBadge touches views and showToast shows UI.
        CoroutineScope(Dispatchers.IO).launch {
            // The literal sent here is the same one the reply is compared with below.
            val resource = WebServiceManager.checkUpdate("4.2")

            withContext(Dispatchers.Main) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val data = resource.data
                        // A null data, result or version becomes the text "null" through toString,
                        // which differs from "4.2" and so sets the badge; a reply of "4.3" sets it
                        // too, and "4.2" leaves it off.
                        newVersion = data?.result?.newVersion.toString()

                        if ("4.2" != newVersion) showBadge = true

                        if ("4.2" == newVersion) {
                            //version pass successfully
                        }
                    }

                    Status.ERROR -> {
                        // An error only shows its message; the startup step has already run and
                        // nothing waits for this result.
                        showToast(resource.message)
                    }

                    else -> {}
                }
            }
        }
    }

    private fun onContactPermissionGranted() {
        // Runs on the main dispatcher because the branches may show dialogs and start activities;
        // RoleManager.initialize comes before the role is read.
        CoroutineScope(Dispatchers.Main).launch {
            RoleManager.initialize(applicationContext)

            val showCallerInfoState =
                PreferenceManager.getInstance(applicationContext).showCallerInfoState
            val hasRole = RoleManager.hasRole(Role.SHOW_CALLER_INFO)

            // With the role held, FIRST_RUN and REVOKED turn both caller info flags on and store
            // GRANTED. Without it, FIRST_RUN and GRANTED turn both flags off and store REVOKED.
            // Any other stored value does nothing, so the startup stops here.
            when (showCallerInfoState) {
                ShowCallerInfoStateEnum.FIRST_RUN -> {
                    if (hasRole) {
                        //turn on feature
                        PreferenceManager.getInstance(applicationContext).isShowingFloatingViewCallInfo =
                            true
                        PreferenceManager.getInstance(applicationContext).isShowingNotificationCallInfo =
                            true
                        PreferenceManager.getInstance(applicationContext).showCallerInfoState =
                            ShowCallerInfoStateEnum.GRANTED

                        // The overlay only matters for the floating view; when it is missing, the
                        // user sees the description first and may decline.
                        if (canDrawOverlays()) {
                            onOverdrawPermissionPassed()
                        } else {
                            showDrawOverlaysPermissionDescriptionDialog { showPermission ->
                                if (showPermission) {
                                    startManageDrawOverlaysPermission()
                                } else {
                                    onOverdrawPermissionDenied()
                                }
                            }
                        }
                    } else {
                        //no role for show caller info permission
                        //turn off feature
                        PreferenceManager.getInstance(applicationContext).isShowingFloatingViewCallInfo =
                            false
                        PreferenceManager.getInstance(applicationContext).isShowingNotificationCallInfo =
                            false
                        PreferenceManager.getInstance(applicationContext).showCallerInfoState =
                            ShowCallerInfoStateEnum.REVOKED
                        onOverdrawPermissionPassed()
                    }
                }

                ShowCallerInfoStateEnum.REVOKED -> {
                    if (hasRole) {
                        //grant user to new changes
                        //turn on feature
                        PreferenceManager.getInstance(applicationContext).isShowingFloatingViewCallInfo =
                            true
                        PreferenceManager.getInstance(applicationContext).isShowingNotificationCallInfo =
                            true
                        PreferenceManager.getInstance(applicationContext).showCallerInfoState =
                            ShowCallerInfoStateEnum.GRANTED

                        if (canDrawOverlays()) {
                            onOverdrawPermissionPassed()
                        } else {
                            showDrawOverlaysPermissionDescriptionDialog { showPermission ->
                                if (showPermission) {
                                    startManageDrawOverlaysPermission()
                                } else {
                                    onOverdrawPermissionDenied()
                                }
                            }
                        }
                    } else {
                        // The role is still missing: the flags stay as they were and no state is
                        // written.
                        onOverdrawPermissionPassed()
                    }
                }

                ShowCallerInfoStateEnum.GRANTED -> {
                    if (hasRole) {
                        // A user who turned the floating view off is not asked for the overlay
                        // again.
                        if (PreferenceManager.getInstance(applicationContext).isShowingFloatingViewCallInfo) {
                            if (canDrawOverlays()) {
                                onOverdrawPermissionPassed()
                            } else {
                                showDrawOverlaysPermissionDescriptionDialog { showPermission ->
                                    if (showPermission) {
                                        startManageDrawOverlaysPermission()
                                    } else {
                                        onOverdrawPermissionDenied()
                                    }
                                }
                            }
                        } else {
                            onOverdrawPermissionPassed()
                        }
                    } else {
                        // user can revoke permission from device settings
                        //turn off feature

                        PreferenceManager.getInstance(applicationContext).isShowingFloatingViewCallInfo =
                            false
                        PreferenceManager.getInstance(applicationContext).isShowingNotificationCallInfo =
                            false
                        PreferenceManager.getInstance(applicationContext).showCallerInfoState =
                            ShowCallerInfoStateEnum.REVOKED
                        onOverdrawPermissionPassed()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * A person was introduced: back to Home through the bottom navigation.
     */
    override fun onIntroducePersonCompleted() {
        findViewById<MyBottomNavigationView>(R.id.bottomNavigationView).selectedItemId = HOME_PAGE
    }

    /**
     * Waits 50 ms, then shows the dialog through the support fragment manager, so callers must be
     * in a coroutine on the main thread.
     */
    internal suspend fun showIntroduceDialog() {
        delay(50)
        IntroduceAlertDialogFragment.newInstance().show(supportFragmentManager)
    }

    /**
     * Ends the guide chain: dismissing this guide shows nothing more.
     */
    private class NoopGuideListener : GuideListener {
        override fun onDismiss(view: View) = Unit
    }

    /**
     * Shows the guide it holds once the current guide is dismissed.
     */
    private class FinishedGuideListener(
        private val guideView: GuideView,
    ) : GuideListener {
        override fun onDismiss(view: View) {
            guideView.show()
        }
    }

    /**
     * The five pages, in the order of the navigation item ids.
     */
    private inner class MainPagerAdapter(fm: FragmentManager, private val pages: List<Fragment>) :
        FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getCount() = pages.size
        /**
         * FragmentPagerAdapter calls getItem only when no fragment is stored for that position;
         * after a restore the stored fragment is used in its place.
         */
        override fun getItem(position: Int) = pages[position]

        // After a restore the pager shows the restored page, so the activity points at that one.
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            super.instantiateItem(container, position).also {
                if (it is IntroducePeopleFragment) introducePeopleFragment = it.registerCallback(this@MainActivity)
            }
    }

    companion object {
        /**
         * The index of Home in the page list, which is also its navigation item id.
         */
        const val HOME_PAGE = 4
        /**
         * These codes separate the two EasyPermissions requests, and REQUEST_CODE_DRAW_OVERLAYS
         * identifies the overlay settings return in onActivityResult.
         */
        private const val REQUEST_CODE_PHONE_STATE = 101
        private const val REQUEST_CODE_CONTACTS = 102
        private const val REQUEST_CODE_DRAW_OVERLAYS = 4
    }
}
