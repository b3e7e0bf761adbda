/*
 * Runs a MedDBUpdater pass on a minimum-priority background thread, building a DbWork for the
 * activity and logging how long doUpdate took in milliseconds.
 */
package com.jalreza.android.medicine_036.data;

import android.util.Log;

import com.jalreza.android.medicine_036.MedicineActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MedDBUpdaterThread extends Thread {
	/**
	 * Static, so it is shared by every instance: a thread started while another is updating finds
	 * it true and exits without doing anything.
	 */
	private static final AtomicBoolean inProcess = new AtomicBoolean(false);
	MedicineActivity mActivity;

	public MedDBUpdaterThread(MedicineActivity activity) {
		setPriority(Thread.MIN_PRIORITY);
		mActivity = activity;
	}

	public void run() {
		if (inProcess.compareAndSet(false, true)) {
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
				// Reset in finally so that later threads can run again even after an update
				// failed.
				inProcess.set(false);
			}
		}
	}
}
