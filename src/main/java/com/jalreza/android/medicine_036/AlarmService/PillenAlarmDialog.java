/*
 * Shows the alarm chooser that RepeatingAlarmService starts, listing the due medicines carried in
 * the intent's "items" extra as an AlarmData. Picking an entry opens MedicineActivity for that
 * entry's alarm id. The open button first clears the tray notifications of every listed alarm and
 * then opens MedicineActivity with -1. The close button and the back key may send the user to the
 * home screen before finishing. The dialog is built anew in each onResume and dismissed in
 * onPause, so mDialog is only in use between those two calls.
 */
package com.jalreza.android.medicine_036.AlarmService;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;

import com.jalretia.android.medicine_036_sp.R;
import com.jalreza.android.medicine_036.Constants;
import com.jalreza.android.medicine_036.MedicineActivity;

import java.util.List;

/**
 * <code><pre>
 * CLASS:
 *  Activity to show dialog when alarm received
 *
 * RESPONSIBILITIES:
 *  Shows the Dialog where user can select which potion is best suits him
 * 
 * </pre></code>
 */
public class PillenAlarmDialog  extends Activity {
    
    // the dialog shown while the activity is in front
    private AlertDialog mDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.pillen_alarm_dialog);
    }
    
    @Override
    protected void onResume() {     	    	    	    	
        super.onResume();
        
        // The extra is read again on every resume; potion gives the row labels and alarm_id the
        // ids, matched by position.
        final AlarmData items = (AlarmData)getIntent().getSerializableExtra("items");
        
        mDialog = new AlertDialog.Builder(this)
            .setTitle(getString( R.string.app_name))
            .setIcon(R.drawable.icon)
            .setItems(items.potion,
            new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped row index is used directly as an index into alarm_id, so row 2
                    // opens alarm_id[2]; both arrays must be the same length.
                    openAlarm(items.alarm_id[which]);
                    finish();
                }                    
            })
            .setPositiveButton( R.string.pillen_alarm_dialog_button_close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {                   
                    goHomeIfNeed();
                        
                    finish();
                }
            })
            .setNegativeButton( R.string.pillen_alarm_dialog_button_Offinen, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {                   
                    // finish only marks the activity to close, so openAlarm still runs after it,
                    // reads getIntent and starts MedicineActivity.
                    finish();
                    openAlarm(-1);
                }
            })
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean res = false;

                    // Only the back key is consumed; other keys return false and keep the dialog's
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {                       
                        goHomeIfNeed();
                        
                        finish();
                        dialog.cancel();
                        res = true;
                    }
                    
                    return res;
                }
            })
            .show();
    }
    
    @Override
    protected void onPause() {
        // onResume shows it anew
        mDialog.dismiss();
        super.onPause();
    }
    
    /**
     * Starts the launcher only when the receiver has set "ALARM" in the shared settings and
     * isServiceRunning reports true; otherwise finishing just returns to whatever activity lies
     * below.
     */
    private void goHomeIfNeed() {
        boolean isRunning = isServiceRunning();
        
        SharedPreferences sharedPrefereces = getApplicationContext().getSharedPreferences(RepeatingAlarmService.GF_SETTINGS, 0);
        boolean alarm = sharedPrefereces.getBoolean("ALARM", false);
        
        if( alarm && isRunning ) { 
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }
    /**
     * Scans the running tasks, not services, for one whose base activity is this package's
     * MedicineActivity and which has more than one running activity. Any exception leaves the
     * result false.
     */
    public boolean isServiceRunning(){
            boolean serviceRunning = false; 
            try{
                    ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> services = manager.getRunningTasks(Integer.MAX_VALUE);
                    for (int i=0; i< services.size(); i++) {
                        String baseActty=services.get(i).baseActivity.toString();	 
                        if(baseActty.equals("ComponentInfo{com.jalretia.android.medicine_036_sp/com.jalreza.android.medicine_036.MedicineActivity}")){
                        	 if(services.get(i).numRunning > 1){
                                 serviceRunning = true;
                        	 }
                        }
                        
                    }
            }catch(Exception e){
                
            }
                
            return serviceRunning;
        }
    private void openAlarm(int alarm_id) {
        // With -1, every listed alarm's tray notification is cancelled. Its id is
        // R.drawable.notification plus the alarm id, the same sum RepeatingAlarmService posts
        // with, so alarm 7 cancels R.drawable.notification + 7.
        if (alarm_id == -1) {
            AlarmData items = (AlarmData)getIntent().getSerializableExtra("items");
            NotificationManager mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE); 
            
            // tray notification ids are the alarm ids offset by a fixed base
            for (int i = 0; i < items.alarm_id.length; i++) {
                mNotificationManager.cancel( R.drawable.notification + items.alarm_id[i] );
            }
        }

        // In every case MedicineActivity opens in pill alarm mode, and the alarm id, including -1,
        // is passed on unchanged.
        Intent mintent = new Intent(this, MedicineActivity.class);
        mintent.putExtra(MedicineActivity.EXTRA_START, Constants.MENU_ITEM_TYPE_PILLENALARM);
        mintent.putExtra(MedicineActivity.EXTRA_PILLEN_ALARM_ID, alarm_id);
        startActivity(mintent);
    }

}
