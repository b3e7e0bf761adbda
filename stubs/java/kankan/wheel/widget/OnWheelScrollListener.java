package kankan.wheel.widget;

/**
 * Part of the stand-in for the android-wheel widget library: told when a drag of a wheel starts
 * and ends.
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
