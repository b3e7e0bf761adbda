/*
 * Callback interface whose single method receives two int scroll values.
 */
package com.jalreza.android.medicine_036.helpers;

public interface ScrollListener {
	public abstract void scrollChanged(int l, int t);
}
