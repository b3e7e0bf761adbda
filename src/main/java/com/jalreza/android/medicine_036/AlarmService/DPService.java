/*
 * Starts, each time the service is started, a repeating wall-clock alarm that wakes the device and
 * broadcasts RepeatingAlarmService.CUSTOM_INTENT to RepeatingAlarmService, with the first
 * broadcast due at once; the service then ends itself, since the alarm lives on in AlarmManager.
 */
package com.jalreza.android.medicine_036.AlarmService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * <code><pre>
 * CLASS:
 *  Service for pill alarms
 *
 * RESPONSIBILITIES:
 *  Sets the repeating alarm that sends RepeatingAlarmService.CUSTOM_INTENT to
 *  RepeatingAlarmService once a minute, then stops.
 * 
 * </pre></code>
 */
public class DPService extends Service {

    /**
     * 60 * 1000 = 60,000 ms, one minute; setRepeating takes its interval in milliseconds.
     */
    private static final long CHECK_INTERVAL = 60 * 1000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent alarmIntent = new Intent(this, RepeatingAlarmService.class);
        alarmIntent.setAction(RepeatingAlarmService.CUSTOM_INTENT);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // the same PendingIntent replaces an alarm set before, so a second start sets no second one
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), CHECK_INTERVAL, sender);

        // Only this start request is ended; START_NOT_STICKY keeps the system from starting the
        // service again once it is gone.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
