package com.elvilia.kedou.core

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import java.util.Locale

/** 录屏中的常驻通知：显示已录制时长，带“停止”按钮 */
class Notifications(private val context: Context) {
    private val manager = NotificationManagerCompat.from(context)
    private var shownText: String? = null

    /**
     * Lazy, so the channel is created on the first recording call and the builder is reused after
     * that.
     */
    private val builder: NotificationCompat.Builder by lazy {
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL, NotificationManagerCompat.IMPORTANCE_LOW).setName(CHANNEL).build())
        // Restricted to this package and immutable, so only this app receives the stop broadcast.
        val stop = PendingIntent.getBroadcast(context, 0,
            Intent(ACTION_STOP).setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE)
        NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle("录屏中")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(android.R.drawable.ic_media_pause, "停止", stop)
    }

    fun recording(timeMs: Long) {
        // For example, 125000 ms gives "02:05". Minutes do not wrap into hours, so 61 minutes
        // shows as "61:00".
        val text = String.format(Locale.US, "%02d:%02d", timeMs / 60000, timeMs / 1000 % 60)
        // Skips the notify when the text is unchanged, so the notification updates at most once
        // per second.
        if (text == shownText) return
        shownText = text
        manager.notify(ID, builder.setContentText(text).build())
    }

    fun clear() {
        // Reset so that the next recording posts again even when its first text matches the last
        // one.
        shownText = null
        manager.cancel(ID)
    }

    private companion object {
        const val CHANNEL = "Recording"
        const val ACTION_STOP = "com.elvilia.kedou.action.STOP"
        const val ID = 0x1fff
    }
}
