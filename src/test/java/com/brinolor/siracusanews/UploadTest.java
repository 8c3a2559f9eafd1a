/*
 * Robolectric tests of the report upload path: each test writes report rows into the app's Db,
 * starts the Segnalatore service or the Listasegnalazioni screen, then waits for the row's stato
 * to leave 0. Each test then checks the files that SiteServer stored under segnalazioni/<id>, the
 * new state code and the notification text. avvia must run first: it creates a fresh server in the
 * test's temporary folder and points the JVM's HTTP proxy at it, so the app's uploads land there,
 * and ferma shuts that server down after each test.
 */
package com.brinolor.siracusanews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import site.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	private SiteServer sito;
	private File pagine;
	private Db db;
	private NotificationManager nm;

	@Before
	public void avvia() throws Exception {
		// The folder the server serves and stores posted reports in; the report images written by
		// riga sit beside it in the same temporary root.
		pagine = cartella.newFolder("sito");
		sito = new SiteServer(pagine);
		// Must come before any service or activity starts, so their plain HTTP requests go to this
		// test's server and port.
		sito.proxy();
		Context app = RuntimeEnvironment.getApplication();
		db = new Db(app);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void ferma() {
		sito.stop();
	}

	/** Stores a report as Reporter.segnala does, with the given state. */
	private void riga(String id, String contenuto, int stato, String sended) throws Exception {
		// The image is named srnews-<id>.jpg; the upload test expects that same name inside the
		// folder the server creates.
		File file = Aiuti.scrivi(new File(cartella.getRoot(), "srnews-" + id + ".jpg"), contenuto);
		// The id is also written as the data column, and a null sended is what an unsent report
		// holds.
		db.getWritableDatabase().execSQL("insert into segnalazioni (id,data,file,testosegnalazione,stato,firma,lat,long,indirizzo,tipo,sended)"
				+ " values (?,?,?,?,?,?,?,?,?,?,?)", new Object[] {id, id, file.getAbsolutePath(), "Testo " + id, stato, "Mario",
						"37.07", "15.28", "Via " + id, 1, sended});
	}

	private int stato(String id) {
		Cursor c = db.query("select stato from segnalazioni where id='" + id + "'");
		return c.getInt(0);
	}

	private void avviaServizio(String id) {
		// Flags 0, start id 1; the service learns which row to send only from the "id" extra.
		Robolectric.buildService(Segnalatore.class, new Intent().putExtra("id", id)).create().startCommand(0, 1);
	}

	private String notifica() {
		// Reads the notification posted with id 0, which is where the tests expect the upload
		// outcome.
		Notification n = shadowOf(nm).getNotification(0);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void serviceUploadsTheReportAndMarksItSent() throws Exception {
		riga("1796000000000", "jpeg", 0, null);
		avviaServizio("1796000000000");
		// The upload runs off the test thread, so the test waits until stato moves away from the 0
		// written by riga.
		Aiuti.aspetta(() -> stato("1796000000000") != 0);
		// 3 is the state the list shows as sent; compare 2 for a refused upload below.
		assertEquals(3, stato("1796000000000"));
		File ricevuta = new File(pagine, "segnalazioni/1796000000000");
		assertEquals("jpeg", new String(Files.readAllBytes(new File(ricevuta, "srnews-1796000000000.jpg").toPath())));
		// The server writes one <field>.txt per form field, so the service must have posted the
		// report text under the field name testosegnalazione.
		assertEquals("Testo 1796000000000", new String(Files.readAllBytes(new File(ricevuta, "testosegnalazione.txt").toPath())));
		assertFalse(db.query("select sended from segnalazioni").isNull(0));
		assertEquals("invio segnalazione completata", notifica());
	}

	@Test
	public void aRefusedUploadIsMarkedFailedAndAnUnknownIdStartsNothing() throws Exception {
		// No row has id 42, so no upload is attempted and no notification is posted.
		avviaServizio("42");
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
		// An empty file is posted with zero bytes, which SiteServer refuses with a 400 status and
		// the body "Manca il file della segnalazione"; the notification shows that body after its
		// own prefix.
		riga("1796000000000", "", 0, null);
		avviaServizio("1796000000000");
		Aiuti.aspetta(() -> stato("1796000000000") != 0);
		assertEquals(2, stato("1796000000000"));
		assertEquals("Impossible completare: Manca il file della segnalazione", notifica());
	}

	@Test
	public void twoReportsSentTogetherAreBothUploaded() throws Exception {
		// Async tasks are held in this queue until runNext, so both start commands are in the
		// service before either upload runs.
		PausedExecutorService coda = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(coda);
		riga("1796000000000", "a", 0, null);
		riga("1796000100000", "b", 0, null);
		Robolectric.buildService(Segnalatore.class, new Intent().putExtra("id", "1796000000000")).create().startCommand(0, 1)
				.withIntent(new Intent().putExtra("id", "1796000100000")).startCommand(0, 2);
		// Each pass runs one queued task, then idles the main looper to deliver its result; the
		// loop ends when runNext finds the queue empty.
		while (coda.runNext())
			shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, stato("1796000000000"));
		assertEquals(3, stato("1796000100000"));
	}

	private static String testo(ListView lista, int riga, int id) {
		return ((TextView) lista.getChildAt(riga).findViewById(id)).getText().toString();
	}

	private ListView lista() throws Exception {
		Listasegnalazioni attivita = Robolectric.buildActivity(Listasegnalazioni.class).setup().get();
		final ListView lista = (ListView) attivita.findViewById(R.id.listasegnalazioni);
		// nosign is GONE only when there are reports; in that case the test waits until the list
		// has a child view for every adapter item, and an empty list skips the wait.
		if (attivita.findViewById(R.id.nosign).getVisibility() == View.GONE)
			Aiuti.aspetta(() -> lista.getChildCount() == lista.getAdapter().getCount());
		return lista;
	}

	@Test
	public void listShowsEachReportWithItsState() throws Exception {
		// With no rows in the table the list itself is hidden.
		assertEquals(View.GONE, lista().getVisibility());
		riga("1796000000000", "a", 0, null);
		riga("1796000100000", "b", 2, "1796000200000");
		riga("1796000300000", "c", 3, "1796000400000");
		ListView lista = lista();
		assertEquals(3, lista.getChildCount());
		// Rows come newest id first: row 0 is ...300000 (stato 3), row 1 is ...100000 (stato 2),
		// row 2 is ...000000 (stato 0).
		assertEquals("Via 1796000300000", testo(lista, 0, R.id.s_luogo));
		assertEquals("Testo 1796000300000", testo(lista, 0, R.id.s_messaggio));
		assertTrue(testo(lista, 0, R.id.s_data).contains("2026"));
		// For stato 3 the label shows sended read as milliseconds.
		assertEquals("Inviata il: " + android.text.format.DateFormat.format("dd/MM/yyyy k:mm", 1796000400000L), testo(lista, 0, R.id.s_stato));
		assertEquals("Errore durante l'invio. Fai Tap per reinviare", testo(lista, 1, R.id.s_stato));
		assertEquals("Da inviare", testo(lista, 2, R.id.s_stato));
	}

	@Test
	public void aTapUploadsAnUnsentReportOnly() throws Exception {
		riga("1796000000000", "a", 0, null);
		riga("1796000300000", "c", 3, "1796000400000");
		final ListView lista = lista();
		// Row 0 is the already sent report, so this tap must start nothing, as the missing folder
		// at the end shows.
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		lista.performItemClick(lista.getChildAt(1), 1, 1);
		// The label changing on screen shows the list was refreshed after the upload of row 1.
		Aiuti.aspetta(() -> testo(lista, 1, R.id.s_stato).startsWith("Inviata il: "));
		assertEquals(3, stato("1796000000000"));
		assertTrue(new File(pagine, "segnalazioni/1796000000000").isDirectory());
		assertFalse(new File(pagine, "segnalazioni/1796000300000").exists());
	}
}
