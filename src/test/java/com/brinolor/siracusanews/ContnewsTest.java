/*
 * Tests the Contnews reader on three items: the test site serves one image from the temporary
 * folder, the items go into Globali.listanotizie, and Contnews opens on position 1. Each test then
 * reads the pager's fragment pages to check text, images, the arrows, the video button and the
 * share and site actions.
 */
package com.brinolor.siracusanews;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ContnewsTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	private SiteServer sito;
	private Contnews contnews;
	private ViewPager pager;

	/**
	 * The link is the site address plus the title, which the share and site-opening checks expect.
	 */
	private static Post post(String titolo, String descrizione) {
		Post p = new Post();
		p.title = titolo;
		p.url = "http://www.cronacacittadina.example/" + titolo;
		p.description = descrizione;
		return p;
	}

	/** Leaves the list as Main does, then opens the reader as a tap on the second row does. */
	@Before
	public void apri() throws Exception {
		sito = new SiteServer(cartella.getRoot());
		sito.proxy();
		// Both of the first two descriptions point at this picture.
		Aiuti.jpeg(new File(cartella.getRoot(), "a.jpg"));
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		ArrayList<Post> posts = new ArrayList<Post>();
		posts.add(post("uno", "<img src=\"http://www.cronacacittadina.example/a.jpg\"><p>Primo</p>"));
		posts.add(post("due", "<img src=\"http://www.cronacacittadina.example/a.jpg\" /><p>Secondo testo</p>"));
		posts.add(post("tre", "<p>Terzo</p><iframe src=\"http://video.example/v/1\"></iframe>"));
		new EfficientAdapter(home, posts);
		Globali.listanotizie = posts;
		// The intent carries only the position and the title; the items come from the shared list
		// set just above.
		Intent intent = new Intent(home, Contnews.class).putExtra("posizione", 1).putExtra("titolo", "News");
		contnews = Robolectric.buildActivity(Contnews.class, intent).setup().get();
		pager = (ViewPager) contnews.findViewById(R.id.pagernews);
		// Waits until the pager has built the view of page 2, the neighbour of the opened page, so
		// every test can read pages 0 to 2.
		Aiuti.aspetta(() -> pagina(2) != null);
	}

	@After
	public void ferma() {
		sito.stop();
	}

	/**
	 * FragmentPagerAdapter tags each page's fragment as android:switcher:<pager id>:<position>.
	 */
	private View pagina(int posizione) {
		return contnews.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagernews + ":" + posizione).getView();
	}

	@Test
	public void opensOnTheTappedItemWithItsImage() throws Exception {
		assertEquals(1, pager.getCurrentItem());
		// Position 1 is shown counting from one, out of the three items.
		assertEquals("2 di 3", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		assertEquals("due", ((TextView) pagina(1).findViewById(R.id.titolonotizia)).getText().toString());
		// The img tag leaves no text behind; its picture goes to the page's image view, which the
		// test waits to be filled.
		assertEquals("Secondo testo", ((TextView) pagina(1).findViewById(R.id.corponotizia)).getText().toString().trim());
		assertEquals("Primo", ((TextView) pagina(0).findViewById(R.id.corponotizia)).getText().toString().trim());
		Aiuti.aspetta(() -> ((ImageView) pagina(1).findViewById(R.id.immagine)).getDrawable() != null);
	}

	@Test
	public void arrowsMoveAndStopAtTheEnds() {
		// From page 1 forward reaches 2; forward again stays on the last page, whose forward arrow
		// is gone; two steps back reach 0, a third stays there, and page 0 shows no back arrow.
		pagina(1).findViewById(R.id.Imageavanti).performClick();
		assertEquals(2, pager.getCurrentItem());
		contnews.avanti(null);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(View.GONE, pagina(2).findViewById(R.id.Imageavanti).getVisibility());
		pagina(2).findViewById(R.id.imageindietro).performClick();
		contnews.indietro(null);
		assertEquals(0, pager.getCurrentItem());
		contnews.indietro(null);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.GONE, pagina(0).findViewById(R.id.imageindietro).getVisibility());
	}

	@Test
	public void videoAndSiteOpenTheirAddresses() {
		contnews.avanti(null);
		// Only the third item has an iframe, and its src is the address the play button opens.
		View play = pagina(2).findViewById(R.id.imageplaynotizia);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent video = shadowOf(contnews).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://video.example/v/1", video.getDataString());
		contnews.aprisito(null);
		assertEquals("http://www.cronacacittadina.example/tre", shadowOf(contnews).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareSendsTitleAndLink() {
		shadowOf(contnews).clickMenuItem(R.id.menu_item_share);
		Intent share = shadowOf(contnews).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// The shared text is the current item's title, a dash and its link.
		assertEquals("due - http://www.cronacacittadina.example/due", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
