package com.jalreza.android.medicine_036.data;

import android.util.Log;

import com.jalreza.android.medicine_036.MedicineActivity;

public final class MedDBUpdaterThread extends Thread {
	private static boolean inProcess = false;
	MedicineActivity mActivity;

	public MedDBUpdaterThread(MedicineActivity activity) {
		setPriority(Thread.MIN_PRIORITY);
		mActivity = activity;
	}

	public void run() {
		if (!inProcess) {
			inProcess = true;
			try {
				DbWork dbWork = new DbWork(mActivity);
				try {

					MedDBUpdater mdu = new MedDBUpdater(mActivity);

					System.currentTimeMillis();
					
					long t = System.currentTimeMillis();					
					mdu.doUpdate(dbWork);
					Log.i("MedDBUpdater", "doUpdate: " + (System.currentTimeMillis()-t));
				} catch(Exception e) {
					e.printStackTrace();
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			finally {
				inProcess = false;
			}
		}
	}
}
