package kk.wl.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import kk.wl.widget.adapters.WhlViewAdapter;

/**
 * A vertical wheel: the current item in the middle, its neighbours above and below. A vertical
 * drag moves the current item by whole items (dragging up goes to later items) and stops at the
 * ends.
 */
public class WhlView extends LinearLayout {
	// The current item and two neighbours on each side
	private static final int VISIBLE_ITEMS = 5;
	private WhlViewAdapter viewAdapter;
	private int currentItem;
	private float lastY;

	public WhlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WhlViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// The old children came from the previous adapter. Clearing them means getChildAt returns
		// null, so the new adapter builds fresh views instead of refilling the old ones.
		removeAllViews();
		setCurrentItem(currentItem);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Clamps index to the adapter's items and shows it with its neighbours. */
	public void setCurrentItem(int index) {
		// Needs an adapter to be set first. The index is clamped to 0..count-1, so with 10 items
		// 12 becomes 9. With no items the result is 0 and every slot shows the empty item.
		currentItem = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		for (int i = 0; i < VISIBLE_ITEMS; i++) {
			// Slot 2, the middle one, holds currentItem. With currentItem 0, slots 0 and 1 ask for
			// items -2 and -1 and get empty items.
			int item = currentItem - VISIBLE_ITEMS / 2 + i;
			View old = getChildAt(i);
			View view = item >= 0 && item < viewAdapter.getItemsCount()
					? viewAdapter.getItem(item, old, this) : viewAdapter.getEmptyItem(old, this);
			// The adapter may hand back the old view refilled. Only a different view replaces the
			// child, so slot i stays at child index i.
			if (view != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(view, i);
			}
			// The neighbours are dimmed so the middle reads as the choice
			view.setAlpha(i == VISIBLE_ITEMS / 2 ? 1f : 0.4f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Every slot is taken to be as tall as the first. Before layout the height is 0 and
			// moves are ignored.
			int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
			if (itemHeight > 0) {
				// Whole items passed since the last step; the rest of the drag carries over
				int steps = (int) ((lastY - event.getY()) / itemHeight);
				if (steps != 0) {
					lastY -= steps * itemHeight;
					setCurrentItem(currentItem + steps);
				}
			}
			break;
		}
		// Claims every event, so the moves of a drag that began here keep arriving.
		return true;
	}
}
