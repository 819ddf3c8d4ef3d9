package kk.wl.widget.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes item views from the item layout (or plain TextViews) and puts getItemText(index) in
 * them when the item view is a TextView.
 */
public abstract class AbstractWhlTextAdapter implements WhlViewAdapter {
	// No item layout: items are plain TextViews
	private static final int TEXT_VIEW_ITEM_RESOURCE = -1;
	private Context context;
	private int itemResource;
	private DataSetObservable observers = new DataSetObservable();

	protected AbstractWhlTextAdapter(Context context) {
		this(context, TEXT_VIEW_ITEM_RESOURCE);
	}
	protected AbstractWhlTextAdapter(Context context, int itemResource) {
		this.context = context;
		this.itemResource = itemResource;
	}

	public abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A given convertView is reused as it is; a new item is made only when there is none.
		return setText(convertView != null ? convertView : newItem(parent), getItemText(index));
	}
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Empty slots get blank text, so a reused view shows nothing left over from its last item.
		return setText(convertView != null ? convertView : newItem(parent), "");
	}
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.registerObserver(observer);
	}
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.unregisterObserver(observer);
	}

	private View newItem(ViewGroup parent) {
		if (itemResource == TEXT_VIEW_ITEM_RESOURCE) {
			TextView text = new TextView(context);
			text.setGravity(Gravity.CENTER);
			return text;
		}
		// attachToRoot is false because the wheel adds the view itself at its slot. With true,
		// inflate would attach it to parent and return parent instead.
		return LayoutInflater.from(context).inflate(itemResource, parent, false);
	}
	private static View setText(View view, CharSequence text) {
		// A layout whose root is not a TextView is returned as it is. getItemText is still called,
		// but its text is not shown.
		if (view instanceof TextView) {
			((TextView) view).setText(text);
		}
		return view;
	}
}
