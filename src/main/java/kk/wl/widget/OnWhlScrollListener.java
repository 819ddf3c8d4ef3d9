/*
 * Callbacks marking when scrolling of a WhlView starts and finishes.
 */
package kk.wl.widget;

public interface OnWhlScrollListener {
	void onScrollingStarted(WhlView whlView);
	void onScrollingFinished(WhlView whlView);
}
