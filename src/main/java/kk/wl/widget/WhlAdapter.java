/*
 * Supplies a WhlView's item count, item strings by index, and maximum length.
 */
package kk.wl.widget;

public interface WhlAdapter {
	int getItemsCount();
	String getItem(int index);
	int getMaximumLength();
}
