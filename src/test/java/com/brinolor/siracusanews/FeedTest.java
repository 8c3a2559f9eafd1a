/*
 * Checks RSSHandler on feeds built in memory, SAXHelper against the test site, and the
 * elapsed-time text EfficientAdapter puts in each row.
 */
package com.brinolor.siracusanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.helpers.AttributesImpl;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import site.SiteServer;

/** The rules the news list rests on: reading a feed, and the "N minuti fa" text. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	private static RSSHandler leggi(String items) throws Exception {
		RSSHandler handler = new RSSHandler();
		// The media namespace is declared so media:thumbnail parses; the channel title lies
		// outside any item and adds no Post.
		String xml = "<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Sito</title>" + items + "</channel></rss>";
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), handler);
		return handler;
	}

	@Test
	public void pubDateParsesAsRfc822OrGivesNull() throws Exception {
		RSSHandler h = leggi("<item><pubDate>Tue, 01 Dec 2026 08:30:00 +0000</pubDate></item><item><pubDate>ieri sera</pubDate></item>");
		// The expected value is that pubDate's instant in epoch milliseconds; the +0000 zone keeps
		// it the same on any machine.
		assertEquals(1796113800000L, h.PostList.get(0).datanotizia.getTime());
		assertEquals("ieri sera", h.PostList.get(1).getPubDate());
		// Unparsable text stays in pubDate while datanotizia is null.
		assertNull(h.PostList.get(1).datanotizia);
	}

	@Test
	public void thumbnailIsTheFirstUrlOfTheItem() throws Exception {
		// The title carries no url attribute, so the first url seen is the thumbnail's and the
		// enclosure's is then ignored; an item with none keeps null.
		RSSHandler h = leggi("<item><title>a</title><media:thumbnail url=\"http://x/1.jpg\"/><enclosure url=\"http://x/2.jpg\"/></item>"
				+ "<item><title>b</title></item>");
		assertEquals("http://x/1.jpg", h.PostList.get(0).getThumbnail());
		assertNull(h.PostList.get(1).getThumbnail());
	}

	@Test
	public void textSplitAcrossCallsIsJoined() {
		RSSHandler h = new RSSHandler();
		h.startElement("", "", "item", new AttributesImpl());
		h.startElement("", "", "title", new AttributesImpl());
		// A parser may deliver one text node in several calls; here 10 and 11 characters arrive
		// separately and must come out joined.
		h.characters("Incidente ".toCharArray(), 0, 10);
		h.characters("in via Roma".toCharArray(), 0, 11);
		h.endElement("", "", "title");
		h.endElement("", "", "item");
		assertEquals("Incidente in via Roma", h.PostList.get(0).getTitle());
	}

	@Test
	public void anAddressTheSiteLacksGivesAnEmptyList() throws Exception {
		SiteServer sito = new SiteServer(cartella.getRoot());
		sito.proxy();
		Aiuti.scrivi(new File(cartella.getRoot(), "news/feed"), MainTest.feed("Una"));
		assertEquals(1, new SAXHelper("http://www.cronacacittadina.example/news/feed").parseContent("").PostList.size());
		// A path the site doesn't have makes parsing fail inside parseContent, which still returns
		// a handler, with an empty list.
		assertTrue(new SAXHelper("http://www.cronacacittadina.example/nessuna/feed").parseContent("").PostList.isEmpty());
		sito.stop();
	}

	@Test
	public void timeTextCountsDaysHoursMinutes() {
		long ora = System.currentTimeMillis();
		long[] fa = {2 * 86400000L + 3600000, 86400000L, 3 * 3600000L, 3600000L, 5 * 60000L, 10000L};
		// Six ages map to six texts, the seventh text going to a Post with no date: two days and
		// an hour gives 2 giorni, exactly a day gives 1 giorno, and 10 seconds still reads 1
		// minuto.
		String[] attesi = {"2 giorni fa", "1 giorno fa", "3 ore fa", "1 ora fa", "5 minuti fa", "1 minuto fa", ""};
		ArrayList<Post> posts = new ArrayList<Post>();
		for (long f : fa) {
			Post p = new Post();
			p.datanotizia = new Date(ora - f);
			posts.add(p);
		}
		posts.add(new Post());
		EfficientAdapter adapter = new EfficientAdapter(Robolectric.buildActivity(Home.class).setup().get(), posts);
		for (int i = 0; i < attesi.length; i++)
			assertEquals(attesi[i], ((TextView) adapter.getView(i, null, null).findViewById(R.id.temponotizia)).getText().toString());
	}
}
