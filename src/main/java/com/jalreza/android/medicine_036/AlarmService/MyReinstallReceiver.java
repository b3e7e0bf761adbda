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
 *  Starts the(pill reminder) service when this application's package is reinstalled.
 * 
 * </pre></code>
 */
public class MyReinstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Reacts only when the broadcast's data names this package. A null data string throws
            // here and is swallowed by the catch.
            if(intent.getDataString().equalsIgnoreCase("package:"+ context.getPackageName())){
                context.startService( new Intent( context, DPService.class ) );
            }
        }catch(Exception e ){
            
        }
    }
}
