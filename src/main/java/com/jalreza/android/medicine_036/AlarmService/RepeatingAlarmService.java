/*
 * Handles each alarm broadcast: it stores the current time of day as the new check mark, asks
 * DbWork for the medicines due since the previous mark, and when any are due it wakes the screen,
 * opens PillenAlarmDialog with them and posts one tray notification per alarm. The mark is kept as
 * HH:mm:ss text under "LastAlarmTime" in the "GestundFitSettings" preferences. The "ALARM" flag
 * set here is read by PillenAlarmDialog, and the static mcontext holds the context of the latest
 * broadcast.
 */
package com.jalreza.android.medicine_036.AlarmService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;
import com.jalreza.android.medicine_036.data.DbWork;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <code><pre>
 * CLASS:
 *  Service for pill alarms
 *
 * RESPONSIBILITIES:
 *  Receives the repeating alarm, looks up the pills due since the last check
 *  and shows the alarm dialog and tray notifications for them.
 * 
 * </pre></code>
 */
public class RepeatingAlarmService extends BroadcastReceiver {

    public static Handler mHandler = null;
    public static Context mcontext = null;
    public static final String CUSTOM_INTENT = "time to write";
    public static final String GF_SETTINGS = "GestundFitSettings";
    public static final String GFS_LAST_ALARM_TIME= "LastAlarmTime";
    private static final String CHANNEL_ID = "pillen_alarm";
    private static int alert_id = R.drawable.notification;

    @Override
    public void onReceive(Context cxt, Intent intent) {
        mcontext = cxt;

        Date crTime = Calendar.getInstance().getTime();
        // Seconds are zeroed so the stored mark always falls on a whole minute; a check at
        // 08:15:42 is stored as "08:15:00".
        crTime.setSeconds(0);
        
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        String ts = df.format(crTime);

        SharedPreferences sharedPrefereces = cxt.getSharedPreferences(GF_SETTINGS, 0);
        // Before any mark has been stored, the lookup receives "00:00:00" as the last time.
        String last_alarm = sharedPrefereces.getString(GFS_LAST_ALARM_TIME, "00:00:00");
        SharedPreferences.Editor editor = sharedPrefereces.edit();
        // The new mark is committed before the database opens, so if DbWork fails and the method
        // returns, the next broadcast still starts from the new mark.
        editor.putString(GFS_LAST_ALARM_TIME, ts);
        editor.commit();
        
        DbWork dbWork;
        try {
            dbWork = new DbWork(cxt);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A null result means nothing is due. Otherwise the loop below walks alarm_id's length and
        // reads potion at the same index.
        AlarmData items = dbWork.getTabbletAlarm(last_alarm);
        dbWork.closeDB();    

        if(items!=null) {
            // This flag lets PillenAlarmDialog decide whether to send the user home.
            editor.putBoolean("ALARM", true).commit();
            
            try {
                PowerManager pm = (PowerManager)mcontext.getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wakeLock = null;

                // The lock turns the screen on and ends by itself after the 20 second timeout in
                // acquire. A failure here is only logged, and the dialog is still started.
                wakeLock = pm.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                        "jalretia");
                
                wakeLock.acquire(20000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            Log.v( "ALERT", "TIME TO EAT!");

            Intent mintent = new Intent(mcontext, PillenAlarmDialog.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver
            // context, not from an activity.
            mintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            mintent.putExtra("items", items);
            cxt.startActivity(mintent);

            for (int i = 0; i < items.alarm_id.length; i++) {
                SendTrayNotification(mcontext, items.potion[i], items.alarm_id[i]);
            }    
        }
    }
    /**
     * Posts a high-importance notification titled with the medicine name. Tapping it opens
     * MedicineActivity in pill alarm mode for that alarm. The channel is created on each call with
     * the same id.
     */
    private void SendTrayNotification(Context ctx, String message, int alarmID) {
        NotificationManager mNotificationManager = (NotificationManager)ctx.getSystemService(Context.NOTIFICATION_SERVICE); 
        CharSequence from = ctx.getText(R.string.app_name);
        mNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, from, NotificationManager.IMPORTANCE_HIGH));
        Intent notificationIntent = new Intent(ctx, MedicineActivity.class);

        notificationIntent.putExtra(MedicineActivity.EXTRA_START, Constants.MENU_ITEM_TYPE_PILLENALARM);
        notificationIntent.putExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID, alarmID);
        // the alarm's id as request code, so every alarm's notification keeps its own extras
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, alarmID, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | 2 | PendingIntent.FLAG_IMMUTABLE);

        // the platform's builder in place of the removed setLatestEventInfo
        Notification notif = new Notification.Builder(ctx, CHANNEL_ID).setSmallIcon(R.drawable.notification)
                .setTicker(message).setWhen(System.currentTimeMillis())
                .setContentTitle(message).setContentText(from).setContentIntent(contentIntent).build();
        // The platform's default light, sound and vibration are added to the built notification.
        notif.defaults |= Notification.DEFAULT_LIGHTS;
        notif.defaults |= Notification.DEFAULT_SOUND; 
        notif.defaults |= Notification.DEFAULT_VIBRATE;
        // tray notification ids are the alarm ids offset by a fixed base
        mNotificationManager.notify(R.drawable.notification + alarmID, notif);
        alert_id++;
    } 
}
