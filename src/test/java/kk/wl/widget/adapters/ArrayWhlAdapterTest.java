package kk.wl.widget.adapters;

import static org.junit.Assert.*;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArrayWhlAdapterTest {
	@Test
	public void textInsideTheArrayNullOutside() {
		ArrayWhlAdapter<Object> a = new ArrayWhlAdapter<Object>(RuntimeEnvironment.getApplication(), new Object[] {"a", 7});
		// Items are turned into text, so 7 becomes "7". Indexes outside 0 to length - 1 give null.
		assertEquals("a", a.getItemText(0));
		assertEquals("7", a.getItemText(1));
		assertNull(a.getItemText(-1));
		assertNull(a.getItemText(2));
		// With no view passed in, getItem builds a TextView.
		assertEquals("7", ((TextView) a.getItem(1, null, null)).getText().toString());
	}
}
