/*
 * Tests Main, the feed list: each test writes a feed file under the temporary folder, which the
 * test site serves, opens Main on sport/feed and waits for rows before checking titles,
 * categories, dates, thumbnails, reload and up.
 */
package com.brinolor.siracusanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	private SiteServer sito;

	/**
	 * Item i gets the title, link n<i>, categories Cat<i> then Altra, a fixed pubDate, an HTML
	 * description in CDATA, and an enclosure at img/<i>.jpg.
	 */
	static String feed(String... titoli) {
		StringBuilder s = new StringBuilder("<?xml version=\"1.0\"?><rss><channel><title>Sito</title>");
		for (int i = 0; i < titoli.length; i++)
			s.append("<item><title>").append(titoli[i]).append("</title><link>http://www.cronacacittadina.example/n").append(i)
					.append("</link><category>Cat").append(i).append("</category><category>Altra</category>")
					.append("<pubDate>Mon, 07 Dec 2026 10:00:00 +0100</pubDate><description><![CDATA[<p>Testo ").append(i)
					.append("</p>]]></description><enclosure url=\"http://www.cronacacittadina.example/img/").append(i)
					.append(".jpg\" type=\"image/jpeg\"/></item>");
		return s.append("</channel></rss>").toString();
	}

	@Before
	public void avvia() throws Exception {
		sito = new SiteServer(cartella.getRoot());
		sito.proxy();
		// Only items 0 and 1 have images behind their enclosures.
		Aiuti.jpeg(new File(cartella.getRoot(), "img/0.jpg"));
		Aiuti.jpeg(new File(cartella.getRoot(), "img/1.jpg"));
		Robolectric.buildActivity(Home.class).setup();
	}

	@After
	public void ferma() {
		sito.stop();
	}

	private Main apri() throws Exception {
		// The url is the relative path a Home tile passes, matching the file written at
		// sport/feed.
		Intent intent = new Intent().putExtra("url", "sport/feed").putExtra("titolo", "Sport");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class, intent).setup();
		final ListView lista = (ListView) controller.get().findViewById(R.id.listView1);
		// The list fills only after the feed is read, so the test waits for an adapter and at
		// least one row.
		Aiuti.aspetta(() -> lista.getAdapter() != null && lista.getChildCount() > 0);
		return controller.get();
	}

	private static String testo(ListView lista, int riga, int id) {
		return ((TextView) lista.getChildAt(riga).findViewById(id)).getText().toString();
	}

	@Test
	public void aFeedTileListsTheSiteItemsWithThumbnails() throws Exception {
		Aiuti.scrivi(new File(cartella.getRoot(), "sport/feed"), feed("Primo", "Secondo"));
		Main main = apri();
		final ListView lista = (ListView) main.findViewById(R.id.listView1);
		assertEquals(2, lista.getChildCount());
		assertEquals("Primo", testo(lista, 0, R.id.titlelist));
		// Only the first of the item's two categories shows.
		assertEquals("Cat1", testo(lista, 1, R.id.categoria));
		// The address view shows the raw pubDate text.
		assertEquals("Mon, 07 Dec 2026 10:00:00 +0100", testo(lista, 1, R.id.address));
		assertEquals("Secondo", Globali.listanotizie.get(1).getTitle());
		Aiuti.aspetta(() -> ((ImageView) lista.getChildAt(1).findViewById(R.id.thumb)).getDrawable() != null);
		assertEquals("Sport", main.getTitle());
	}

	@Test
	public void aggiornaReloadsTheFeedAndUpCloses() throws Exception {
		File file = Aiuti.scrivi(new File(cartella.getRoot(), "sport/feed"), feed("Vecchio"));
		Main main = apri();
		// The file changes after the first load, so three items can only come from the reload the
		// menu item starts.
		Aiuti.scrivi(file, feed("Nuovo A", "Nuovo B", "Nuovo C"));
		shadowOf(main).clickMenuItem(R.id.maggiorna);
		final ListView lista = (ListView) main.findViewById(R.id.listView1);
		// Waiting also for layout to settle makes the child views show the new rows before they
		// are read.
		Aiuti.aspetta(() -> lista.getAdapter().getCount() == 3 && !lista.isLayoutRequested());
		assertEquals("Nuovo A", testo(lista, 0, R.id.titlelist));
		assertEquals("Nuovo C", Globali.listanotizie.get(2).getTitle());
		// Up finishes the activity.
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(main.isFinishing());
	}
}
