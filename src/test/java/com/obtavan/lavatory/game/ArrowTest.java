package com.obtavan.lavatory.game;

import static org.junit.Assert.*;

import com.obtavan.lavatory.Play;
import com.obtavan.lavatory.scene.TitleScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Arrow's room is not in the project: a cursor put on the running title bounces and fades. */
@RunWith(RobolectricTestRunner.class)
public class ArrowTest {

	@Test
	public void cursorsBounceInStepsAndFade() {
		Play.start();
		Arrow down = new Arrow(), right = new Arrow();
		down.create(Arrow.ARROW_DOWN);
		right.create(Arrow.ARROW_RIGHT);
		// A down arrow is 40 wide.
		assertEquals(40, down.getContentSize().width, 0);
		down.setPosition(100, 100);
		right.setPosition(100, 100);
		TitleScene.getInstance().addChild(down);
		TitleScene.getInstance().addChild(right);
		// At 0.15 s the down arrow sits 15 below its start point and the right arrow 15 to the
		// right of its own.
		Play.run(0.15);
		assertEquals(85, down.getPosition().y, 0);
		assertEquals(115, right.getPosition().x, 0);
		Play.run(0.3);
		assertEquals(70, down.getPosition().y, 0);
		Play.run(0.3);
		// The down arrow is back at its start point after 0.75 s in all.
		assertEquals(100, down.getPosition().y, 0);
		down.fadeOut();
		Play.run(2);
		// After 2 s of fading it is part way transparent, and it is fully transparent by 4.5 s.
		assertTrue(down.getOpacity() > 0 && down.getOpacity() < 255);
		Play.run(2.5);
		assertEquals(0, down.getOpacity());
	}
}
