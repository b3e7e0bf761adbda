/*
 * Subclasses the framework's deprecated AbsoluteLayout only to pass both inflation constructors
 * through; @SuppressWarnings silences the deprecation warning this causes.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The layout that places its children at x/y positions; the framework's AbsoluteLayout under the
 * name the views use.
 */
@SuppressWarnings("deprecation")
public class AbsoluteLayout extends android.widget.AbsoluteLayout {

	public AbsoluteLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
