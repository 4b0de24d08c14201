/*
 * Each function passes its context or activity straight to the matching extension in DisplayExt
 * and adds no logic of its own.
 */
package ir.nordetor.application.tools

import android.app.Activity
import android.content.Context
import android.graphics.Point

fun dp2px(context: Context, dp: Float): Float = context.dp2px(dp)

fun getScreenSize(context: Context): Point = context.getScreenSize()

fun isDisplayPortrait(context: Context): Boolean = context.isDisplayPortrait()

fun hideKeyboard(activity: Activity) = activity.hideKeyboard()
