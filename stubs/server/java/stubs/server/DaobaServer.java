package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's REST server (not reachable here): a small working replacement, data in memory ({@link Store}).
 * Port 8080: every endpoint under /app/rest/ and /daoba/rest/, uploaded files under /files/, the Weibo open API
 * stand-in under /weibo/, the contacts' avatar /app/default/ic_avatar_default.png. Port 80: /update/update.txt, the file
 * named by -Ddaoba.update (default stubs/server/update.txt), and the download it names, /update/daoba.apk. Those
 * files are the placeholders of the same name in stubs/server.
 * The app's host names reach it through -Djdk.net.hosts.file=stubs/hosts.
 */
public class DaobaServer {
	private static final String JSON = "application/json; charset=utf-8";
	private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\"");
	private final HttpServer api, updates;
	private volatile Store store = new Store();

	private DaobaServer() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		api = HttpServer.create(new InetSocketAddress(lo, 8080), 0);
		try {
			updates = HttpServer.create(new InetSocketAddress(lo, 80), 0);
		} catch (IOException e) {
			api.stop(0);
			throw e;
		}
		api.createContext("/", this::api);
		api.createContext("/app/default/ic_avatar_default.png", this::file);
		updates.createContext("/update/update.txt", this::file);
		updates.createContext("/update/daoba.apk", this::file);
		api.start();
		updates.start();
	}

	/** Binds port 8080 (REST) and port 80 (update file); fails loudly when either can't be bound. */
	public static DaobaServer start() {
		try {
			return new DaobaServer();
		} catch (IOException e) {
			throw new UncheckedIOException("DaobaServer: cannot bind ports 8080 and 80 on the loopback (80 needs root)", e);
		}
	}

	public void stop() {
		api.stop(0);
		updates.stop(0);
	}

	/** Forgets every user, photo, comment, message and file. */
	public void reset() {
		store = new Store();
	}

	/** Runs the server alone until the process is killed. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("DaobaServer: REST on :8080, update file on :80");
		Thread.currentThread().join();
	}

	private void api(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = new HashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		Object r;
		try {
			r = store.serve(path, p, body(ex, p));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
			return;
		}
		if (r instanceof byte[]) {
			String type = URLConnection.guessContentTypeFromName(path);
			send(ex, 200, type == null ? "application/octet-stream" : type, (byte[]) r);
		} else if (r != null) send(ex, 200, JSON, r.toString().getBytes(UTF_8));
		else send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
	}

	/** The file of stubs/server that the address ends in (update.txt: the file -Ddaoba.update names). */
	private void file(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String name = Path.of(ex.getRequestURI().getPath()).getFileName().toString();
		boolean update = name.equals("update.txt");
		Path file = Path.of(update ? System.getProperty("daoba.update", "stubs/server/update.txt") : "stubs/server/" + name);
		String type = update ? JSON : URLConnection.guessContentTypeFromName(name);
		if (Files.isRegularFile(file)) send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file));
		else send(ex, 404, "text/plain", ("no " + file).getBytes(UTF_8));
	}

	/** Reads a form-urlencoded or multipart body into p; returns the bytes of a file part (p holds its file name). */
	private static byte[] body(HttpExchange ex, Map<String, String> p) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (type == null || !type.startsWith("multipart/form-data")) {
			form(new String(body, UTF_8), p);
			return null;
		}
		byte[] file = null;
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher m = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!m.find()) continue;
			byte[] value = part.substring(h + 4, part.length() - 2).getBytes(ISO_8859_1);
			Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (f.find()) {
				file = value;
				p.put(m.group(1), f.group(1));
			} else p.put(m.group(1), new String(value, UTF_8));
		}
		return file;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (!kv.isEmpty()) p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8),
					i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
