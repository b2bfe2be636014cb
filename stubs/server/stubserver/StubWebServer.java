// Stand-in for the two web services the app asks, which can't be reached from here: the
// healthcare.gs1jp.org device API and the www.pmda.go.jp package-insert search and its PDFs.
// It listens on 127.0.0.1 only and answers from data/stub-data.json and the PDFs beside it;
// unknown GTINs get a 404 (device API) or a result page without rows (pmda search).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class StubWebServer {

	private final HttpServer server;
	private final JsonObject data;

	public StubWebServer(int port, Path dataDir) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve("stub-data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/v1/medical_devices/01/", ex -> {
			JsonElement record = data.getAsJsonObject("devices").get(lastSegment(ex));
			send(ex, record == null ? 404 : 200, "application/json", record == null ? "" : record.toString());
		});
		server.createContext("/PmdaSearch/rdSearch/01/", ex -> {
			StringBuilder page = new StringBuilder("<html><body><table>\n<tr><th>一般名</th><th>販売名</th><th>製造販売</th><th>添付文書</th></tr>\n");
			JsonArray rows = data.getAsJsonObject("drugs").getAsJsonArray(lastSegment(ex));
			for (int i = 0; rows != null && i < rows.size(); i++) {
				JsonObject row = rows.get(i).getAsJsonObject();
				page.append("<tr><td>").append(row.get("ippanMei").getAsString())
						.append("</td><td>").append(row.get("hanbaiMei").getAsString())
						.append("</td><td>").append(row.get("seizoHanbai").getAsString())
						.append("</td><td><a href=\"").append(row.get("pdfLink").getAsString()).append("\">PDF</a></td></tr>\n");
			}
			send(ex, 200, "text/html; charset=UTF-8", page.append("</table></body></html>\n").toString());
		});
		server.createContext("/PmdaSearch/", ex -> {
			// Only the file name counts, so no path leaves the data folder.
			Path pdf = dataDir.resolve(lastSegment(ex));
			byte[] body = pdf.toString().endsWith(".pdf") && Files.isRegularFile(pdf) ? Files.readAllBytes(pdf) : null;
			send(ex, body == null ? 404 : 200, "application/pdf", body);
		});
	}

	// The last segment of the request path: the GTIN, or a PDF's file name.
	private static String lastSegment(HttpExchange ex) {
		String path = ex.getRequestURI().getPath();
		return path.substring(path.lastIndexOf('/') + 1);
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (body == null) body = new byte[0];
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The base URL to give the app as gs1jpscan.serviceHost. */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
