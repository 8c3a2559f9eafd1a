/*
 * Tests the Reporter screen, where a report is composed and saved: picking a photo from camera or
 * gallery, a video, removing the media, finding the address from a GPS fix, the signature dialog,
 * recreation, field checks and storing the row before starting the Segnalatore service. A shadow
 * Geocoder and the Galleria provider answer for the device's geocoder and media store, and
 * activity results arrive through receiveResult. Tests read back the database through Db and the
 * cache through file-name patterns.
 */
package com.brinolor.siracusanews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReporterTest.GeocoderDiProva.class)
public class ReporterTest {
	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();
	private LocationManager lm;
	private Reporter reporter;

	/** The device's geocoder: answers the addresses the test gives it. */
	@Implements(Geocoder.class)
	public static class GeocoderDiProva {
		/**
		 * Static so the shadow, which Robolectric creates, and the tests share it; cleared before
		 * each test, and while empty the geocoder finds no address.
		 */
		static List<Address> indirizzi = new ArrayList<Address>();

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// The same list whatever the coordinates and limit.
			return indirizzi;
		}
	}

	/**
	 * The device's media store: content://galleria/<path> gives that path in _data, and a camera's
	 * file is scanned to the same file's URI.
	 */
	public static class Galleria extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String metodo, String arg, Bundle extra) {
			Bundle out = new Bundle();
			// The path arrives as arg and comes back as a file URI under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] {"_data"});
			c.addRow(new Object[] {uri.getPath()});
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Before
	public void prepara() {
		Robolectric.buildActivity(Home.class).setup();
		Robolectric.buildContentProvider(Galleria.class).create("galleria");
		// Registered under both authorities, so gallery picks and media store calls reach the same
		// provider.
		Robolectric.buildContentProvider(Galleria.class).create(MediaStore.AUTHORITY);
		GeocoderDiProva.indirizzi.clear();
		lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is on by default; tests that need it off switch it before opening the screen.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	private Reporter apri() {
		reporter = Robolectric.buildActivity(Reporter.class).setup().get();
		return reporter;
	}

	private int visibile(int id) {
		return reporter.findViewById(id).getVisibility();
	}

	private void scrivi(int id, String testo) {
		((EditText) reporter.findViewById(id)).setText(testo);
	}

	private String testo(int id) {
		return ((EditText) reporter.findViewById(id)).getText().toString();
	}

	private Intent scegliFoto(int sorgente) {
		// selfoto opens the source dialog; clicking one of its buttons starts an activity whose
		// intent is returned for the test to answer.
		reporter.selfoto(null);
		ShadowDialog.getLatestDialog().findViewById(sorgente).performClick();
		return shadowOf(reporter).getNextStartedActivity();
	}

	private void fotoDaGalleria() throws Exception {
		File jpeg = Aiuti.jpeg(cartella.newFile("gallery.jpg"));
		// The content URI's path is the JPEG's own path, so Galleria's _data column leads back to
		// the file.
		shadowOf(reporter).receiveResult(scegliFoto(R.id.ib_galleria), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://galleria" + jpeg.getPath())));
	}

	private void premi(int bottone) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(bottone).performClick();
		// Runs the work the button posts to the main looper before the test checks its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void invia() {
		reporter.findViewById(R.id.buttonsegnala2).performClick();
	}

	private Cursor segnalazioni() {
		// Db.query leaves the cursor on its first row, so callers read that row without moving.
		return new Db(reporter).query("select * from segnalazioni");
	}

	private static String colonna(Cursor c, String nome) {
		return c.getString(c.getColumnIndex(nome));
	}

	private static File[] inCache(String fine) {
		// Matched on the ending, so .jpg skips the zip, and .mp4 skips the .mp4.zip, which ends in
		// .zip.
		return Globali.cacheDir.listFiles((dir, nome) -> nome.startsWith("srnews-") && nome.endsWith(fine));
	}

	/** A GPS fix now, and the address the geocoder gives for it. */
	private Address posizione() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.0755);
		fix.setLongitude(15.2866);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation hands this fix to the GPS provider's listeners and last known location.
		shadowOf(lm).simulateLocation(fix);
		Address a = new Address(Locale.ITALY);
		a.setAddressLine(0, "Via Roma 1");
		a.setAddressLine(1, "96100 Siracusa");
		a.setLocality("Siracusa");
		// The screen's address text joins the first line, the locality and the country; the second
		// line does not appear in it.
		a.setCountryName("Italia");
		return a;
	}

	@Test
	public void cameraPhotoIsShownAndTheAddressFound() throws Exception {
		GeocoderDiProva.indirizzi.add(posizione());
		apri();
		Intent camera = scegliFoto(R.id.ib_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri file = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Aiuti.jpeg(new File(file.getPath()));
		// The test writes the JPEG where the camera intent's EXTRA_OUTPUT points and returns null
		// data, so the photo can be found only through that path.
		shadowOf(reporter).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, visibile(R.id.lfotoc));
		assertEquals(View.GONE, visibile(R.id.sceltasorgente));
		assertNotNull(((ImageView) reporter.findViewById(R.id.foto)).getDrawable());
		// The address lookup finishes later, so the test waits for the field.
		Aiuti.aspetta(() -> testo(R.id.indirizzo).equals("Via Roma 1, Siracusa, Italia"));
	}

	@Test
	public void galleryPhotoIsCopiedIntoTheCacheAndShown() throws Exception {
		apri();
		fotoDaGalleria();
		// The picked file is copied into the cache, and exactly one .jpg copy is there.
		assertEquals(1, inCache(".jpg").length);
		assertEquals(View.VISIBLE, visibile(R.id.lfotoc));
		assertNotNull(((ImageView) reporter.findViewById(R.id.foto)).getDrawable());
	}

	@Test
	public void videoIsShownZippedAndSentAsTipo2() throws Exception {
		apri();
		File mp4 = Aiuti.scrivi(cartella.newFile("clip.mp4"), "video");
		reporter.selvideo(null);
		Intent video = shadowOf(reporter).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, video.getAction());
		shadowOf(reporter).receiveResult(video, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://galleria" + mp4.getPath())));
		assertEquals(View.VISIBLE, visibile(R.id.lvideoc));
		// The video is zipped into the cache beside its copy.
		assertEquals(1, inCache(".mp4.zip").length);
		scrivi(R.id.corpodellasegnalazione, "Buca in strada");
		invia();
		Cursor c = segnalazioni();
		assertEquals(1, c.getCount());
		// Tipo 2 marks a video; a photo report is stored as tipo 3.
		assertEquals(2, c.getInt(c.getColumnIndex("tipo")));
		// The row points at the .mp4 copy, not the zip.
		assertEquals(inCache(".mp4")[0].getAbsolutePath(), colonna(c, "file"));
		// A stored report clears the media and shows the source choice again.
		assertEquals(View.GONE, visibile(R.id.lvideoc));
		assertEquals(View.VISIBLE, visibile(R.id.sceltasorgente));
	}

	@Test
	public void removeAfterYesReturnsToTheChoiceAndDeletesTheFile() throws Exception {
		apri();
		fotoDaGalleria();
		reporter.rimuovifoto(null);
		premi(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.VISIBLE, visibile(R.id.sceltasorgente));
		assertEquals(View.GONE, visibile(R.id.lfotoc));
		// Confirming removal deletes the cached copy.
		assertEquals(0, inCache(".jpg").length);
	}

	@Test
	public void refreshWithNoFixOrNoAddressSaysSoAndCanBeRetried() throws Exception {
		apri();
		View aggiorna = reporter.findViewById(R.id.ib_aggiornaindirizzo);
		// Three presses trace the cases: with no fix a toast says the position is missing, a fix
		// with an empty geocoder list gives a toast about the address, and a fix with an address
		// fills the field.
		aggiorna.performClick();
		assertEquals("Non Ã¨ stato possibile recuperare la tua posizione", ShadowToast.getTextOfLatestToast());
		Address a = posizione();
		aggiorna.performClick();
		Aiuti.aspetta(() -> "Si Ã¨ verificato un errore durante il recupero dell'indirizzo".equals(ShadowToast.getTextOfLatestToast()));
		GeocoderDiProva.indirizzi.add(a);
		aggiorna.performClick();
		Aiuti.aspetta(() -> testo(R.id.indirizzo).equals("Via Roma 1, Siracusa, Italia"));
	}

	@Test
	public void aGalleryOriginalUsedWhenTheCopyFailsIsNeitherRewrittenNorDeleted() throws Exception {
		apri();
		// A missing cache directory makes the copy fail, so the screen uses the gallery file
		// itself.
		Globali.cacheDir = new File(cartella.getRoot(), "manca");
		fotoDaGalleria();
		assertEquals(View.VISIBLE, visibile(R.id.lfotoc));
		reporter.rimuovifoto(null);
		premi(AlertDialog.BUTTON_POSITIVE);
		byte[] uguale = Files.readAllBytes(Aiuti.jpeg(cartella.newFile("uguale.jpg")).toPath());
		// A fresh JPEG of the same blank image gives the expected bytes, proving the original was
		// left untouched by the removal.
		assertArrayEquals(uguale, Files.readAllBytes(new File(cartella.getRoot(), "gallery.jpg").toPath()));
	}

	@Test
	public void aRecreatedReporterKeepsItsPhotoChoiceAndDialogs() throws Exception {
		// With GPS off, an alert asking to enable it is shown when the screen opens.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<Reporter> schermo = Robolectric.buildActivity(Reporter.class).setup();
		reporter = schermo.get();
		Intent camera = scegliFoto(R.id.ib_camera);
		Aiuti.jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The activity is recreated between starting the camera and its result, so the chosen
		// output path must survive recreation.
		reporter = schermo.recreate().get();
		// An empty result intent again leaves only the output path to find the photo.
		shadowOf(reporter).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, visibile(R.id.lfotoc));
		premi(AlertDialog.BUTTON_NEGATIVE);
		reporter = schermo.recreate().get();
		// An alert dismissed with the negative button does not come back after recreation.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		reporter.findViewById(R.id.checkfirma).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The signature dialog opened by the checkbox is recreated with the screen and still
		// stores the name typed afterwards.
		reporter = schermo.recreate().get();
		firmaNelDialogo("Mario Rossi", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Mario Rossi", firma().getString(0));
	}

	@Test
	public void gpsOffAsksToEnableIt() {
		// With GPS off, opening the screen shows an alert whose positive button opens the location
		// settings.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		apri();
		shadowOf(Looper.getMainLooper()).idle();
		premi(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(reporter).getNextStartedActivity().getAction());
	}

	private Cursor firma() {
		// Column 0 is the signature, column 1 the usa flag.
		return new Db(reporter).query("select * from firma");
	}

	private void firmaNelDialogo(String nome, int bottone) {
		// Lets the dialog appear before its field is filled.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.firmadialog)).setText(nome);
		premi(bottone);
	}

	@Test
	public void signatureIsAskedStoredAndSent() throws Exception {
		apri();
		View casella = reporter.findViewById(R.id.checkfirma);
		casella.performClick();
		// Cancelling with no name stores usa 0 and unchecks the box; accepting stores the name
		// with usa 1; the menu item replaces the name, keeps usa 1 and leaves the box checked; the
		// next report carries the latest name.
		firmaNelDialogo("", AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, firma().getInt(1));
		assertFalse(((android.widget.CheckBox) casella).isChecked());
		casella.performClick();
		firmaNelDialogo("Mario Rossi", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Mario Rossi", firma().getString(0));
		assertEquals(1, firma().getInt(1));
		shadowOf(reporter).clickMenuItem(R.id.menu_firma);
		firmaNelDialogo("Maria Bianchi", AlertDialog.BUTTON_POSITIVE);
		assertEquals("Maria Bianchi", firma().getString(0));
		assertEquals(1, firma().getInt(1));
		assertTrue(((android.widget.CheckBox) casella).isChecked());
		fotoDaGalleria();
		scrivi(R.id.corpodellasegnalazione, "Rifiuti");
		scrivi(R.id.indirizzo, "Via Maestranza");
		invia();
		assertEquals("Maria Bianchi", colonna(segnalazioni(), "firma"));
	}

	@Test
	public void sendChecksTheFieldsThenStoresAndStartsTheUpload() throws Exception {
		apri();
		// Checks run in order, photo, then description, then address, each failure shown as a
		// toast, and nothing is stored until all pass.
		invia();
		assertEquals("Devi scattare una foto o prenderne una  dalla galleria", ShadowToast.getTextOfLatestToast());
		fotoDaGalleria();
		invia();
		assertEquals("Manca la descrizione della segnalazione", ShadowToast.getTextOfLatestToast());
		scrivi(R.id.corpodellasegnalazione, "Lampione spento, all'angolo");
		invia();
		assertEquals("Manca l'indirizzo della segnlazione", ShadowToast.getTextOfLatestToast());
		assertEquals(0, segnalazioni().getCount());
		scrivi(R.id.indirizzo, "Via dell'Apollo");
		invia();
		Cursor c = segnalazioni();
		assertEquals(1, c.getCount());
		// A new photo report is stored with stato 0 and tipo 3, its file being the cache copy.
		assertEquals(0, c.getInt(c.getColumnIndex("stato")));
		assertEquals(3, c.getInt(c.getColumnIndex("tipo")));
		assertEquals("Lampione spento, all'angolo", colonna(c, "testosegnalazione"));
		assertEquals("Via dell'Apollo", colonna(c, "indirizzo"));
		assertEquals(inCache(".jpg")[0].getAbsolutePath(), colonna(c, "file"));
		Intent servizio = shadowOf(reporter).getNextStartedService();
		assertEquals(Segnalatore.class.getName(), servizio.getComponent().getClassName());
		// The service is told which row to upload through its id.
		assertEquals(colonna(c, "id"), servizio.getStringExtra("id"));
		// After storing, the description is cleared and the source choice shown again.
		assertEquals("", testo(R.id.corpodellasegnalazione));
		assertEquals(View.VISIBLE, visibile(R.id.sceltasorgente));
		shadowOf(reporter).clickMenuItem(R.id.menu_upload);
		assertEquals(Listasegnalazioni.class.getName(), shadowOf(reporter).getNextStartedActivity().getComponent().getClassName());
	}
}
