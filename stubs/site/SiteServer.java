// Stand-in for the site www.cronacacittadina.example, which can't be had: a small HTTP server on
// 127.0.0.1 that serves the files of a folder as the site's pages (feeds, images) and takes the
// reports posted to /segnala. The app reaches it with no change to its address: proxy() sets the
// JVM's http.proxyHost and http.proxyPort to this server.
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class SiteServer {
	private final HttpServer server;
	private final File cartella;

	public SiteServer(File cartella) throws IOException {
		this.cartella = cartella;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				pagina(ex);
			}
		});
		server.createContext("/segnala", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				segnala(ex);
			}
		});
		server.start();
	}

	/** Sends this JVM's plain HTTP requests to the server. */
	public void proxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
	}

	private void pagina(HttpExchange ex) throws IOException {
		File file = new File(cartella, ex.getRequestURI().getPath());
		if (file.isFile())
			rispondi(ex, 200, Files.readAllBytes(file.toPath()));
		else
			rispondi(ex, 404, "Non trovato".getBytes(StandardCharsets.UTF_8));
	}

	/** Stores the posted file and fields under segnalazioni/<id>/, one file per field. */
	private void segnala(HttpExchange ex) throws IOException {
		String tipo = ex.getRequestHeaders().getFirst("Content-Type");
		String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> campi = new HashMap<String, String>();
		String nomefile = null;
		byte[] file = null;
		if (tipo != null && tipo.contains("boundary=")) {
			String confine = "--" + tipo.substring(tipo.indexOf("boundary=") + 9);
			for (String parte : corpo.split(Pattern.quote(confine))) {
				int testa = parte.indexOf("\r\n\r\n");
				if (testa < 0 || !parte.endsWith("\r\n"))
					continue;
				String intestazione = parte.substring(0, testa);
				byte[] dati = parte.substring(testa + 4, parte.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				String nome = valore(intestazione, "name");
				if (intestazione.contains("filename=\"")) {
					nomefile = new File(valore(intestazione, "filename")).getName();
					file = dati;
				} else if (nome != null)
					campi.put(nome, new String(dati, StandardCharsets.UTF_8));
			}
		}
		String id = campi.get("id");
		if (id == null || id.isEmpty())
			rispondi(ex, 400, "Manca l'id della segnalazione".getBytes(StandardCharsets.UTF_8));
		else if (file == null || file.length == 0)
			rispondi(ex, 400, "Manca il file della segnalazione".getBytes(StandardCharsets.UTF_8));
		else {
			File dir = new File(cartella, "segnalazioni/" + new File(id).getName());
			dir.mkdirs();
			Files.write(new File(dir, nomefile).toPath(), file);
			for (Map.Entry<String, String> campo : campi.entrySet())
				Files.write(new File(dir, campo.getKey() + ".txt").toPath(), campo.getValue().getBytes(StandardCharsets.UTF_8));
			rispondi(ex, 200, "OK!!".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String valore(String intestazione, String chiave) {
		int inizio = intestazione.indexOf(" " + chiave + "=\"");
		if (inizio < 0)
			return null;
		inizio += chiave.length() + 3;
		return intestazione.substring(inizio, intestazione.indexOf('"', inizio));
	}

	private static void rispondi(HttpExchange ex, int codice, byte[] corpo) throws IOException {
		ex.sendResponseHeaders(codice, corpo.length);
		ex.getResponseBody().write(corpo);
		ex.close();
	}
}
