/*
 * Callback reporting a WhlView value change with its old and new values.
 */
package kk.wl.widget;

public interface OnWhlChangedListener {
	void onChanged(WhlView whlView, int oldValue, int newValue);
}
