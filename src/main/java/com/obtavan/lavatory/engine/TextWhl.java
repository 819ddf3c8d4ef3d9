/*
 * Wheel adapter that shows one string per wheel row, taken from the given array, in the wheel_text
 * view of the wheel_text_item layout.
 */
package com.obtavan.lavatory.engine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obtavan.lavatory.R;

import kk.wl.widget.adapters.AbstractWhlTextAdapter;

public class TextWhl extends AbstractWhlTextAdapter {

	// Text Array
	String textArray[];

	public TextWhl(Context context, String[] textArray) {
		super(context, R.layout.wheel_text_item);
		this.textArray = textArray;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parent) {
		// Process View
		View view = super.getItem(index, cachedView, parent);
		// The super call supplies the row view, which may be a reused one, so the text is set
		// again on every call.
		TextView mTextView = (TextView)view.findViewById(R.id.wheel_text);
		// The index must lie within the array. The item count reported below is the array length.
		mTextView.setText(this.textArray[index]);
		return view;
	}

	@Override
	public int getItemsCount() {
		return this.textArray.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return this.textArray[index];
	}
}
