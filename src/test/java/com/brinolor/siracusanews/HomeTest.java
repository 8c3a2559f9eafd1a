/*
 * Checks that each Home tile starts the right screen: the four feed tiles start Main with their
 * feed path and title, and the reporter tile starts Reporter.
 */
package com.brinolor.siracusanews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	@Test
	public void eachTileStartsItsScreen() {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		int[] tessere = {R.id.frameprimapagina, R.id.framenews, R.id.framesport, R.id.framevideo};
		// Row i pairs with tile i: the url extra, then the titolo extra.
		String[][] attesi = {{"rss.xml", "Prima pagina"}, {"news/feed", "News"}, {"sport/feed", "Sport"}, {"video/feed", "Video"}};
		for (int i = 0; i < tessere.length; i++) {
			home.findViewById(tessere[i]).performClick();
			// Each click's intent is taken off the queue here, so the next loop step reads the
			// next tile's.
			Intent intent = shadowOf(home).getNextStartedActivity();
			assertEquals(Main.class.getName(), intent.getComponent().getClassName());
			assertEquals(attesi[i][0], intent.getStringExtra("url"));
			assertEquals(attesi[i][1], intent.getStringExtra("titolo"));
		}
		home.findViewById(R.id.framereporter).performClick();
		assertEquals(Reporter.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
