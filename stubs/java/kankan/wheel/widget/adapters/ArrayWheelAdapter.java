/*
 * Out-of-range index throws here; the library returns null.
 */
package kankan.wheel.widget.adapters;

import android.content.Context;

/**
 * Part of the stand-in for the android-wheel widget library: the items of an array, as text.
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private final T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}

	public int getItemsCount() {
		return items.length;
	}
}
