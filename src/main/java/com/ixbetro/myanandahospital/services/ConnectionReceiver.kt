/*
 * Reports network connectivity in two ways. On each broadcast it works out whether an active
 * network is connected or connecting and pushes that result to one shared listener. A companion
 * property answers the same question on demand through the application context. The listener is a
 * single static slot, so assigning it replaces any earlier one.
 */
package com.ixbetro.myanandahospital.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager

import com.ixbetro.myanandahospital.utils.AppController

class ConnectionReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, arg1: Intent) {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        var isConnected = false
        val activeNetwork = cm.activeNetworkInfo
        // A null active network counts as disconnected.
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting)
            isConnected = true
        if (connectivityReceiverListener != null)
            connectivityReceiverListener?.onNetworkConnectionChanged(isConnected)
    }

    interface ConnectivityReceiverListener {
        fun onNetworkConnectionChanged(isConnected: Boolean)
    }

    companion object {
        var connectivityReceiverListener: ConnectivityReceiverListener? = null
        val isConnected: Boolean
            get() {
                val cm: ConnectivityManager = AppController.getContext()?.applicationContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = cm.activeNetworkInfo
                return activeNetwork != null && activeNetwork.isConnectedOrConnecting
            }
    }
}
