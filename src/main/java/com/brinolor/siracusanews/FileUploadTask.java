/*
 * Uploads one stored report in the background: doInBackground writes each listed column as a form
 * part, then streams the file while publishing the percent sent, then reads the site's reply. The
 * id and errore fields are set on the worker thread and read by the main-thread callbacks, which
 * pass progress and outcome to the listener.
 */
package com.brinolor.siracusanews;

import android.database.Cursor;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts one stored report, its row's columns and its file, to the site as multipart/form-data,
 * and tells the listener the share of the file sent and the site's answer.
 */
public class FileUploadTask extends AsyncTask<Cursor, Integer, String> {
	private static final String INDIRIZZO = "http://www.cronacacittadina.example/segnala";
	/**
	 * All eight are columns of the segnalazioni table in Db; the file column travels separately,
	 * as the file part.
	 */
	private static final String[] CAMPI = {"id", "data", "testosegnalazione", "firma", "lat", "long", "indirizzo", "tipo"};
	private final EventUploadFile listener;
	private String id;
	/**
	 * Stays null only when the reply is exactly OK!!; otherwise it holds the reply text or the
	 * exception's message.
	 */
	private String errore;

	public FileUploadTask(EventUploadFile listener) {
		this.listener = listener;
	}

	@Override
	protected String doInBackground(Cursor... righe) {
		// The cursor must already sit on the report's row, as Db.query leaves it.
		Cursor riga = righe[0];
		id = riga.getString(riga.getColumnIndex("id"));
		String confine = "----siracusanews" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(INDIRIZZO).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setChunkedStreamingMode(4096);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + confine);
			OutputStream out = conn.getOutputStream();
			for (String campo : CAMPI) {
				scrivi(out, "--" + confine + "\r\nContent-Disposition: form-data; name=\"" + campo + "\"\r\n\r\n");
				String valore = riga.getString(riga.getColumnIndex(campo));
				// A null column is sent as an empty value, so every field part is always present.
				scrivi(out, (valore != null ? valore : "") + "\r\n");
			}
			File file = new File(riga.getString(riga.getColumnIndex("file")));
			scrivi(out, "--" + confine + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = new FileInputStream(file);
			long totale = file.length(), inviati = 0;
			byte[] buffer = new byte[4096];
			int letti;
			while ((letti = in.read(buffer)) != -1) {
				out.write(buffer, 0, letti);
				inviati += letti;
				// Multiplying before dividing keeps whole percents: for a 10000-byte file, 4096
				// sent gives 40, 8192 gives 81, and the end gives 100.
				publishProgress((int) (inviati * 100 / totale));
			}
			in.close();
			scrivi(out, "\r\n--" + confine + "--\r\n");
			out.close();
			// Status 400 and above is read from the error stream, so the site's error text still
			// reaches the listener as res and errore.
			InputStream risposta = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream testo = new ByteArrayOutputStream();
			while ((letti = risposta.read(buffer)) != -1)
				testo.write(buffer, 0, letti);
			risposta.close();
			String res = testo.toString("UTF-8");
			if (!res.equals("OK!!"))
				errore = res;
			return res;
		} catch (IOException e) {
			errore = e.getMessage();
			return null;
		}
	}

	private static void scrivi(OutputStream out, String testo) throws IOException {
		out.write(testo.getBytes("UTF-8"));
	}

	@Override
	protected void onProgressUpdate(Integer... percentuale) {
		listener.onprogress(percentuale[0], id);
	}

	@Override
	protected void onPostExecute(String res) {
		listener.onfinish(res, errore, id);
	}
}
