/*
 * Turns incoming Firebase data messages into system notifications. onMessageReceived wraps the
 * data map in a JSONObject and hands it to sendNotification. That method reads title, message and
 * type, picks the activity to open from the lower-cased type, and posts a notification whose tap
 * opens that activity as a fresh task.
 */
package com.ixbetro.myanandahospital.services

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.support.v4.app.NotificationCompat
import com.ixbetro.myanandahospital.R
import com.ixbetro.myanandahospital.ui.activity.historyorder.VHistoryOrder
import com.ixbetro.myanandahospital.ui.activity.mainscreen.VMainScreen
import com.ixbetro.myanandahospital.ui.activity.news.VNews
import com.ixbetro.myanandahospital.ui.activity.queue.VQueue
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class MyFirebaseMessagingService : FirebaseMessagingService(){
    /**
     * The map from getData() is put into a JSONObject; an empty map is skipped and a JSON error is only
     * logged.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage?) {
        super.onMessageReceived(remoteMessage)
        if(remoteMessage != null && remoteMessage.data != null){
            if(!remoteMessage.data.isEmpty()){
                try {
                    sendNotification(JSONObject(remoteMessage.data))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }else throw Exception()
    }


    private fun sendNotification(jsonObject: JSONObject){
        try{
            // getString throws JSONException when a key is absent, so a message lacking title,
            // message or type ends in the catch below and posts nothing.
            val title = jsonObject.getString("title")
            val text = jsonObject.getString("message")
            // Lower-casing lets "Berita" or "BERITA" match the same branch as "berita".
            val type = jsonObject.getString("type").toLowerCase()

            var intent: Intent? = null

            // The type picks the target: pendaftaran opens VHistoryOrder, berita opens VNews,
            // system opens VMainScreen and antrian opens VQueue. Each intent carries notifIntent
            // set to true, plus NEW_TASK with CLEAR_TASK so the activity starts as the root of a
            // new task from this non-activity context.
            when(type){
                "pendaftaran" -> {
                    intent = Intent(applicationContext, VHistoryOrder::class.java)
                    intent.putExtra("notifIntent", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }

                "berita" -> {
                    intent = Intent(applicationContext, VNews::class.java)
                    intent.putExtra("notifIntent", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }

                "system" ->{
                    intent = Intent(applicationContext, VMainScreen::class.java)
                    intent.putExtra("notifIntent", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }

                "antrian" ->{
                    intent = Intent(applicationContext, VQueue::class.java)
                    intent.putExtra("notifIntent", true)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
            }

            // Each notification gets its own request code (the current time in milliseconds), so
            // two of one type do not share a pending intent; FLAG_ONE_SHOT lets each fire only once.
            val pendingIntent = PendingIntent.getActivity(applicationContext, (Date().time % Int.MAX_VALUE).toInt(), intent, PendingIntent.FLAG_ONE_SHOT)

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

            // The builder is tied to channel id "notif"; on Android 8 and later a notification
            // appears only if a channel with that id exists.
            val notificationBuilder = NotificationCompat.Builder(applicationContext, "notif")

            // BigTextStyle shows the full message when the notification is expanded, while
            // setContentText gives the collapsed one-line view; auto-cancel removes the
            // notification once it is tapped.
            val notification = notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)

                    .setTicker(title)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                    .setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                    .setContentText(text)
                    .build()

            //notification id from the current time in seconds
            val smallRand = (Date().time / 1000L % Int.MAX_VALUE).toInt()

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Messages posted within the same second share an id, so the later one replaces the
            // earlier. For example, 1,700,000,000,123 ms and 1,700,000,000,900 ms both give id
            // 1,700,000,000, while messages in different seconds stack.
            notificationManager.notify(smallRand, notification)

        }catch (e: Exception){
            // Any failure while building or posting is only printed, so the message is dropped
            // without a notification.
            e.printStackTrace()
        }
    }
}
