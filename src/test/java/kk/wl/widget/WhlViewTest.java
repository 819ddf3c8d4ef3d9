package kk.wl.widget;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.obtavan.lavatory.Play;
import com.obtavan.lavatory.R;
import com.obtavan.lavatory.Toilets;
import com.obtavan.lavatory.game.Room9Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhlViewTest {
	static String text(WhlView w, int child) {
		return ((TextView) w.getChildAt(child)).getText().toString();
	}

	/** A finger drag on the wheel by that many item heights (positive: upwards). */
	static void drag(WhlView w, float items) {
		// One time stamp serves every event of the drag.
		float h = w.getChildAt(0).getHeight(), y = w.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Steps 1 to 4 each move a quarter of the distance, and the lift comes at the full
			// distance.
			MotionEvent e = MotionEvent.obtain(t, t, action, 50, y - items * h * Math.min(i, 4) / 4, 0);
			w.dispatchTouchEvent(e);
			e.recycle();
		}
		Play.run(0.1);
	}

	@Test
	public void twoWheelsPickAndEnter() {
		Play.start();
		String[] list = new String[30];
		for (int i = 0; i < list.length; i++) list[i] = "n" + i;
		Room9Dialog dialog = new Room9Dialog(Toilets.getInstance(), list);
		dialog.show();
		Play.run(0.1);
		WhlView left = (WhlView) dialog.findViewById(R.id.left), right = (WhlView) dialog.findViewById(R.id.right);
		for (WhlView w : new WhlView[] {left, right}) {
			// Both wheels start at item 26, showing n25 to n27 in rows 1 to 3.
			assertEquals("n25 n26 n27", text(w, 1) + " " + text(w, 2) + " " + text(w, 3));
		}
		// 2.5 items up from 26 lands on 28.
		drag(left, 2.5f);
		assertEquals(28, left.getCurrentItem());
		assertEquals("n28", text(left, 2));
		// Five more stop at the last item, 29, and the row below it is empty.
		drag(left, 5);
		assertEquals(29, left.getCurrentItem());
		assertEquals("", text(left, 3));
		// Three down brings the left wheel back to 26.
		drag(left, -3);
		// Forty down clamps the right wheel at 0.
		drag(right, -40);
		assertArrayEquals(new int[] {26, 0}, dialog.getResult());
		assertFalse(dialog.enter);
		dialog.findViewById(R.id.wheel_enter).performClick();
		assertTrue(dialog.enter);
		// Showing the dialog again resets enter.
		dialog.dismiss();
		dialog.show();
		assertFalse(dialog.enter);
	}
}
