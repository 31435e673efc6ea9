package com.ixbetro.myanandahospital.utils

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.util.Log

import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.network.api
import com.ixbetro.myanandahospital.services.ConnectionReceiver
import com.ixbetro.myanandahospital.utils.Global.INSTANCE as Global
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The application. It keeps itself reachable for code that has no Context of its own.
 */
class AppController : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // MyFirebaseMessagingService posts to the channel "notif", which Android 8 and later need to exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                    NotificationChannel("notif", getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Login, register, verification and password reset send the general token, so it is
        // fetched once at start.
        api.INSTANCE.getAPI_CLIENT().getGeneralToken()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val token = it.body()?.response
                    if (it.code() == 200 && token != null) Global.tokenGeneral = "${token.token_type} ${token.access_token}"
                }, { Log.e("AppController", "general token", it) })
    }

    /**
     * The one screen that hears about connectivity changes from ConnectionReceiver.
     */
    fun setConnectionListener(listener: ConnectionReceiver.ConnectivityReceiverListener) {
        ConnectionReceiver.connectivityReceiverListener = listener
    }

    companion object {
        var instance: AppController? = null
            private set

        fun getContext(): Context? = instance
    }
}
