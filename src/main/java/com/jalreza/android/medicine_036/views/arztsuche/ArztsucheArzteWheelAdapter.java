/*
 * Adapts a list of string arrays to a wheel widget, showing the first element of each array as the
 * row text. getItem stores the requested index in currentItem before the row view is built, so
 * that configureTextView can read the third element of that same entry and choose normal or bold
 * type.
 */
package com.jalreza.android.medicine_036.views.arztsuche;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class ArztsucheArzteWheelAdapter extends AbstractWheelTextAdapter
{
	private ArrayList<String[]> items;
	private int currentItem;
	
	public ArztsucheArzteWheelAdapter(Context context, ArrayList<String[]> items)
	{
		super(context);
		
		this.items = items;
		
		// -1 means no row has been requested yet.
		currentItem = -1;
	}

	@Override
	public CharSequence getItemText(int index) 
	{
		String ret = null;
		// An out-of-range index yields null text instead of throwing.
		if (index < 0 || index >= items.size())
			return ret;
		
		ret = items.get(index)[0].toString();
		
		return ret;
	}

	@Override
	public int getItemsCount()
	{
		return items.size();
	}
	
	@Override
	public View getItem(int index, View convertView, ViewGroup parent)
	{
		// Set before calling super, because configureTextView uses currentItem to find the entry
		// whose style it applies.
		currentItem = index;
		return super.getItem(index, convertView, parent);
	}
	
	@Override 
	protected void configureTextView(TextView view)
	{
		super.configureTextView(view);
		view.setGravity(Gravity.LEFT);
		view.setSingleLine();
		view.setEllipsize(TextUtils.TruncateAt.END);
		// Entries without a proper orientation id (and the first entry) are shown in normal style, the others in bold.
		String orientID = items.get(currentItem)[2];
		if ((orientID != null && orientID.length() >= 2) || currentItem == 0)
			view.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		else
			view.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);	
		
	}
}
