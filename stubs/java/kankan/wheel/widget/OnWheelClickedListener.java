package kankan.wheel.widget;

/**
 * Part of the stand-in for the android-wheel widget library: told when an item of a wheel is
 * tapped.
 */
public interface OnWheelClickedListener {
	void onItemClicked(WheelView wheel, int itemIndex);
}
