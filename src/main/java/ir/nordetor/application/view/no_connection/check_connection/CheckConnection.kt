/*
 * Publishes device connectivity as a LiveData<Boolean>: true when a network becomes available and
 * false when one is lost. The network callback is registered only while the LiveData has active
 * observers and unregistered when it has none, so onActive and onInactive must keep using this one
 * callback instance.
 */
package ir.nordetor.application.view.no_connection.check_connection

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest

import androidx.lifecycle.LiveData

class CheckConnection(private val connectivityManager: ConnectivityManager) : LiveData<Boolean>() {

    constructor(application: Application) : this(
        application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    )

    /**
     * One shared instance, because unregisterNetworkCallback must receive the same object that was
     * registered.
     */
    private val networkCallback: ConnectivityManager.NetworkCallback = object :
        ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // postValue is used because ConnectivityManager delivers these callbacks on its own
            // thread, not the main thread.
            postValue(true)

        }

        override fun onLost(network: Network) {
            super.onLost(network)
            postValue(false)
        }
    }


    override fun onActive() {
        super.onActive()
        val builder = NetworkRequest.Builder()
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
    }


    override fun onInactive() {
        super.onInactive()
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }

}
