package kankan.wheel.widget;

/**
 * Part of the stand-in for the android-wheel widget library (kankan.wheel), which no registry
 * serves: told when the current item of a wheel changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
