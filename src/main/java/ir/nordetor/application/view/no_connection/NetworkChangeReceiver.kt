/*
 * On each broadcast, checks whether a network is available and posts a NoConnectionEvent with the
 * result on the default EventBus. A null context posts nothing.
 */
package ir.nordetor.application.view.no_connection

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ir.nordetor.application.tools.NetworkUtils
import org.greenrobot.eventbus.EventBus

class NetworkChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            EventBus.getDefault().post(NoConnectionEvent(NetworkUtils.isNetworkAvailable(it)))
        }
    }
}
