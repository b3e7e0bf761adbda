/*
 * Sets end truncation once in the inflation constructor; the ellipsis appears only when the layout
 * limits the lines, e.g. through maxLines.
 */
package com.jalreza.android.medicine_036.helpers;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that ends a text longer than its lines with an ellipsis.
 */
public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEllipsize(TextUtils.TruncateAt.END);
	}
}
