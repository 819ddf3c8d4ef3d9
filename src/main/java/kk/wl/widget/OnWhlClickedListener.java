/*
 * Callback reporting which item index of a WhlView was clicked.
 */
package kk.wl.widget;

public interface OnWhlClickedListener {
	void onItemClicked(WhlView whlView, int itemIndex);
}
