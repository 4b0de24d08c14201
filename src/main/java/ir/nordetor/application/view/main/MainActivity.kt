package ir.nordetor.application.view.main

import android.view.View
import ir.nordetor.application.logic.role.Role
import ir.nordetor.application.logic.role.RoleManager
import ir.nordetor.application.logic.webservice.WebServiceManager
import ir.nordetor.application.model.pref.PreferenceManager
import ir.nordetor.application.model.pref.ShowCallerInfoStateEnum
import ir.nordetor.application.model.remote.response.apps.CheckUpdateResponseModel
import ir.nordetor.application.model.remote.utils.Status
import ir.nordetor.application.tools.extension.showToast
import ir.nordetor.application.view.introduceDialog.IntroduceAlertDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import smartdevelop.ir.eram.showcaseviewlib.GuideView
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener

class MainActivity {
    private fun checkUpdateForBadge() {
        // The request runs on the IO dispatcher; the result is handled on Main because it sets the
        // badge state and may show a toast.
        CoroutineScope(Dispatchers.IO).launch {
            val resource = WebServiceManager.checkUpdate("4.2")

            withContext(Dispatchers.Main) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        val data = (resource.data as CheckUpdateResponseModel?)
                        newVersion = data?.result?.newVersion.toString()

                        // Any version other than the hardcoded "4.2" shows the badge.
                        if ("4.2" != newVersion) showBadge = true

                        if ("4.2" == newVersion) {
                            //version pass successfully
                        }
                    }

                    Status.ERROR -> {
                        showToast(resource.message)
                    }

                    else -> {}
                }
            }
        }
    }

    private fun onContactPermissionGranted() {
        CoroutineScope(Dispatchers.Main).launch {
            // RoleManager is initialized before hasRole is queried below.
            RoleManager.initialize(applicationContext)

            val showCallerInfoState =
                PreferenceManager.getInstance(applicationContext).showCallerInfoState
            val hasRole = RoleManager.hasRole(Role.SHOW_CALLER_INFO)

            // FIRST_RUN and REVOKED move to GRANTED with both caller-info flags on when the role
            // is held. FIRST_RUN, or GRANTED without the role, moves to REVOKED with both flags
            // off. Every path ends in the overlay flow or onOverdrawPermissionPassed, so startup
            // always continues.
            when (showCallerInfoState) {
                ShowCallerInfoStateEnum.FIRST_RUN -> {
                    if (hasRole) {
                        //turn on feature
                        PreferenceManager.getInstance(applicationContext).showingFloatingViewCallInfo =
                            true
                        PreferenceManager.getInstance(applicationContext).showingNotificationCallInfo =
                            true
                        // The state is set to GRANTED before the overlay check, so declining the
                        // overlay still leaves GRANTED.
                        PreferenceManager.getInstance(applicationContext).showCallerInfoState =
                            ShowCallerInfoStateEnum.GRANTED

                        if (canDrawOverlays()) {
                            onOverdrawPermissionPassed()
                        } else {
                            // The callback passes true to open the overlay settings screen and
                            // false to take the denied path.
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
                        PreferenceManager.getInstance(applicationContext).showingFloatingViewCallInfo =
                            false
                        PreferenceManager.getInstance(applicationContext).showingNotificationCallInfo =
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
                        PreferenceManager.getInstance(applicationContext).showingFloatingViewCallInfo =
                            true
                        PreferenceManager.getInstance(applicationContext).showingNotificationCallInfo =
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
                        // The flags are left as they are. In this code, REVOKED is only written
                        // together with both flags set to false.
                        onOverdrawPermissionPassed()
                    }
                }

                ShowCallerInfoStateEnum.GRANTED -> {
                    if (hasRole) {
                        // Only the floating view needs the overlay permission. If it is off, the
                        // overlay check is skipped even though the role is held.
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

                        PreferenceManager.getInstance(applicationContext).showingFloatingViewCallInfo =
                            false
                        PreferenceManager.getInstance(applicationContext).showingNotificationCallInfo =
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

    private suspend fun showIntroduceDialog() {
        delay(50)
        IntroduceAlertDialogFragment.newInstance().show(supportFragmentManager)
    }

    /**
     * Used for a guide step with nothing to do after it is dismissed.
     */
    private class NoopGuideListener : GuideListener {
        override fun onDismiss(view: View) = Unit
    }

    /**
     * Chains guides: dismissing the current guide shows the next guideView.
     */
    private class FinishedGuideListener(
        private val guideView: GuideView,
    ) : GuideListener {
        override fun onDismiss(view: View) {
            guideView.show()
        }
    }
}
