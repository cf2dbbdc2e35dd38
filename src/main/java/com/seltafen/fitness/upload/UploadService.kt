/*
 * Foreground service that passes a file path from its start intent to
 * ImageUploadUtils.uploadFileToFirebase after trying to refresh the signed-in user's ID token. It
 * registers on FitnessEventBus in onCreate and unregisters in onDestroy. Between those calls, each
 * NotificationUploadData posted on the bus reaches notificationUpdateEvent on the main thread.
 * Every update rebuilds the notification under the same ID 2456 that startForeground uses, so it
 * replaces the placeholder. Once an event reports allProcessed, the service leaves the foreground,
 * keeps the last notification and stops itself.
 */
package com.seltafen.fitness.upload

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.seltafen.fitness.R
import com.seltafen.fitness.support.common.FitnessEventBus
import com.seltafen.fitness.support.common.NotificationUploadData
import com.seltafen.fitness.ui.home.HomeActivity
import com.seltafen.repository.util.ConfigUtils
import com.google.firebase.auth.FirebaseAuth

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UploadService : Service() {

    override fun onCreate() {
        super.onCreate()
        FitnessEventBus.subscribe(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Runs on every start, before any work, so the service is in the foreground promptly;
        // later notify calls with ID 2456 replace this notification.
        startForeground(2456, initNotification())
        // With START_STICKY the system may restart the service with a null intent; in that case,
        // or when the extra is missing, nothing is uploaded.
        intent?.let {
            val fileToUploadString = it.extras?.getString("fileToUpload")
            if (fileToUploadString != null) {
                // Refresh the auth token first; the upload is attempted whether or not the refresh succeeds
                FirebaseAuth.getInstance().currentUser?.getIdToken(true)
                    ?.addOnSuccessListener {
                        // getIdToken(true) forces a refresh; each listener uploads the same path,
                        // and the elvis fallback uploads at once only when currentUser is null,
                        // because otherwise the listener chain is non-null.
                        ImageUploadUtils.uploadFileToFirebase(fileToUploadString)
                    }
                    ?.addOnFailureListener {
                        ImageUploadUtils.uploadFileToFirebase(fileToUploadString)
                    }
                    ?: ImageUploadUtils.uploadFileToFirebase(fileToUploadString)
            }
        }
        // Asks the system to recreate the service if it is killed, which is why the intent above
        // is treated as nullable.
        return START_STICKY
    }

    private fun initNotification(): Notification {
        val notificationBuilder = NotificationCompat.Builder(this, "image_upload")
        // Notification channels exist only from API 26, and this one is created only when it is
        // not yet registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
            getNotificationManager().getNotificationChannel("image_upload") == null
        ) {
            getNotificationManager().createNotificationChannel(
                NotificationChannel(
                    "image_upload",
                    getString(R.string.upload_notification_channel),
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        // Placeholder shown until the first NotificationUploadData arrives; it has no tap action,
        // and setOnlyAlertOnce keeps it from alerting again.
        return notificationBuilder.setSmallIcon(R.drawable.ic_chat)
            .setAutoCancel(false)
            .setOnlyAlertOnce(true)
            .setContentTitle(getString(R.string.upload_overall_checking))
            .build()
    }

    private fun getNotificationManager(): NotificationManager {
        // getSystemService returns a nullable value; a missing manager becomes a RuntimeException,
        // so callers never handle null.
        return getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            ?: throw RuntimeException("Could not access notification manager")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notificationUpdateEvent(event: NotificationUploadData) {
        updateNotification(event)
    }

    private fun updateNotification(notificationUploadData: NotificationUploadData) {
        val notificationBuilder = NotificationCompat.Builder(this, "image_upload")
        val intentBackToCalling = Intent(this, HomeActivity::class.java)

        // Android 12 (API 31) and later require an explicit mutability flag on a PendingIntent;
        // older versions get flags 0.
        val pendingIntentBackToCalling =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                PendingIntent.getActivity(this, 0, intentBackToCalling, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getActivity(this, 0, intentBackToCalling, 0)
            }

        // A configured colour takes precedence; when there is none, the app's highlight colour
        // resource is used.
        val notificationColor = ConfigUtils.getNotificationColor()
            ?: ContextCompat.getColor(this, R.color.fd_highlight)

        notificationBuilder.setSmallIcon(R.drawable.ic_chat)
            .setAutoCancel(true)
            .setContentIntent(pendingIntentBackToCalling)
            .setSmallIcon(R.mipmap.ic_notification)
            .setColor(notificationColor)
            .setContentTitle(notificationUploadData.title)
            .setContentText(notificationUploadData.contentMsg)

        val notification = notificationBuilder.build()

        // While uploads remain, these flags stop the user from swiping away or clearing the
        // notification.
        if (!notificationUploadData.allProcessed) {
            notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
            notification.flags = notification.flags or Notification.FLAG_ONGOING_EVENT
        } else {
            notificationBuilder.setOngoing(false)
            // Passing false keeps the notification visible after leaving the foreground; the
            // notify call below still posts the final message after stopSelf.
            stopForeground(false)
            stopSelf()
        }

        getNotificationManager().notify(2456, notification)
    }

    override fun onDestroy() {
        super.onDestroy()
        FitnessEventBus.unSubscribe(this)
    }

    /**
     * Start-only service, so binding returns no interface.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
