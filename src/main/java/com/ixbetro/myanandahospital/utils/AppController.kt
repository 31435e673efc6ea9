package com.ixbetro.myanandahospital.utils

import android.app.Application
import android.content.Context

import com.ixbetro.myanandahospital.services.ConnectionReceiver

/**
 * The application. It keeps itself reachable for code that has no Context of its own.
 */
class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /**
     * The one screen that hears about connectivity changes from ConnectionReceiver.
     */
    fun setConnectionListener(listener: ConnectionReceiver.ConnectivityReceiverListener) {
        ConnectionReceiver.connectivityReceiverListener = listener
    }

    companion object Companion_2 {
        var instance: AppController? = null
            private set

        fun getContext(): Context? = instance
    }
}
