/*
 * Text adapter over an array that shows each element as itself if it is a CharSequence, or else as
 * its toString result.
 */
package kk.wl.widget.adapters;

import android.content.Context;

public class ArrayWhlAdapter<T> extends AbstractWhlTextAdapter {
	private T items[];
	public ArrayWhlAdapter(Context context, T items[]) {
		super(context);
		this.items = items;
	}
	@Override
	public CharSequence getItemText(int index) {
		CharSequence text_chars = null;
		// An index outside the array gives null instead of throwing.
		if (index >= 0 && index < items.length) {
			T item = items[index];
			if (item instanceof CharSequence) {
				text_chars = (CharSequence) item;
			} else {
				text_chars = item.toString();
			}
		}
		return text_chars;
	}
	@Override
	public int getItemsCount() {
		return items.length;
	}
}
