package ir.nordetor.application.view.settings

import android.content.Context
import android.content.Intent

/**
 * Starts the app again from its launcher activity in a fresh task, closing every screen open now.
 */
fun restartApp(context: Context) {
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    context.startActivity(intent)
}
