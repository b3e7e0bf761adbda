/*
 * Holds a menu entry's type and title from the constructor, plus public view fields that other
 * code fills in after inflating the item.
 */
package com.jalreza.android.medicine_036.data;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MainMenuItem {

	public int type;
	public String title;
	public ImageView imgIcon;
	public TextView tvLabel;
	public LinearLayout llImageLayout;
	public ViewGroup viewGroupItem;
	
	public MainMenuItem(int type, String title){
		this.type = type;
		this.title = title;
	}
}
