/*
 * Runs as a foreground service that shows one ongoing, low-importance notification titled with the
 * intent's walkingName extra. Each start command rebuilds the notification and posts it again
 * under the same id, so a new exercise name replaces the old one.
 */
package com.ixnonor.crafts.exercise_activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import bead.apps.beading.patterns.R;

/** Keeps a notification naming the running exercise (extra walkingName) while the countdown runs. */
public class ForegroundService extends Service {
    private static final String CHANNEL_ID = "exercise_session";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist from Android 8 (O) on, and creating the same channel again
        // is harmless, so this repeats on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.exercise_channel), NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notifications_icon)
                .setContentTitle(intent.getStringExtra("walkingName"))
                .setContentText(getString(R.string.exercise_in_progress))
                .setOngoing(true)
                .build();
        startForeground(1, notification);
        // The service is not sticky: if the system kills it, it is not restarted, so
        // onStartCommand never gets the null intent a restart could bring.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
