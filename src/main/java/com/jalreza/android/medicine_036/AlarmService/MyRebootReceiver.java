package com.jalreza.android.medicine_036.AlarmService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <code><pre>
 * CLASS:
 *  Service for pill alarms
 *   It's for initialization of the repeating alarm service.
 *
 * RESPONSIBILITIES:
 *  Starts the(pill reminder) service on phone restart.
 * 
 * </pre></code>
 */
public class MyRebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Any failure to start DPService is swallowed, so the boot broadcast never crashes
            // this receiver.
            context.startService( new Intent( context, DPService.class ) );
        }catch(Exception e ){
        }
    }
}
