/*
 * Has only two methods; the library interface also has getEmptyItem and data-set observer
 * registration.
 */
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * Part of the stand-in for the android-wheel widget library: the items a WheelView shows.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
