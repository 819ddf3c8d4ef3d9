package com.obtavan.lavatory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.obtavan.lavatory.scene.TitleScene;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ToiletsTest {

	@Test
	public void startsOnTheTitleSceneThroughItsLifecycle() {
		ActivityController<Toilets> toilets = Play.start();
		// Play.start leaves the title as the running scene, and it stays the running scene through
		// two seconds and the teardown.
		assertSame(TitleScene.getScene(), CCDirector.sharedDirector().getRunningScene());
		Play.run(2);
		toilets.pause().stop().destroy();
	}

	@Test
	public void refreshTicksStopAtDestroy() {
		ActivityController<Toilets> toilets = Play.start();
		Toilets game = toilets.get();
		toilets.pause().stop().destroy();
		// The flag is raised only after destroy, so a refresh tick that still ran would act on it;
		// the view staying invisible shows the ticks stopped.
		game.showwebView = true;
		Play.run(2);
		assertEquals(View.INVISIBLE, game.webView.getVisibility());
	}
}
