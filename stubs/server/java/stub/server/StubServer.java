// The stand-in backend for tests and runs: an HTTP server answering the app's API (/api), its web pages, images and upgrade APK.
package stub.server;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.*;

/**
 * Start in-process with {@code StubServer.start(0)} (a free port) or alone with
 * {@code java -cp <classes>:<gson.jar> stub.server.StubServer [port]} (default 8800) from the project root.
 * Paths: /api?api=NAME&action=A&...&sid=S (GET, or POST with a form body); /common/*.html and other files
 * under stubs/server/web; /img/*.png (generated pictures); /upload/* (uploaded avatars);
 * /download/*.apk (the upgrade file, with Range support). The seed is stubs/server/seed.json, or the file
 * named by the system property stub.seed.
 */
public class StubServer {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	final HttpServer http;
	final ExecutorService pool = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "stub-server");
		t.setDaemon(true);
		return t;
	});
	final Api api;
	final File web;
	final byte[] apk;

	StubServer(int port) throws IOException {
		File seed = new File(System.getProperty("stub.seed", "stubs/server/seed.json"));
		if (!seed.isFile()) seed = new File("seed.json");
		api = new Api(seed);
		File w = new File(api.dir, "web");
		web = w.isDirectory() ? w : new File("stubs/server/web");
		apk = new byte[Math.max(1024, Api.i(api.update, "size"))];
		new Random(7).nextBytes(apk);
		// The upgrade file is random bytes from a fixed seed of 7, behind only the four-byte ZIP
		// local-header signature. A real APK is a complete ZIP archive, but these bytes are not,
		// so only their length and first four bytes match.
		System.arraycopy(new byte[] {'P', 'K', 3, 4}, 0, apk, 0, 4);
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(int port) {
		try {
			return new StubServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() { return http.getAddress().getPort(); }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
		System.out.println("stub server on http://127.0.0.1:" + s.port() + "/api");
	}

	void handle(HttpExchange x) {
		try {
			String p = x.getRequestURI().getPath();
			if (p.equals("/api") || p.equals("/api/")) api(x);
			else file(x, p);
		} catch (Exception e) {
			try { send(x, 500, "text/plain", String.valueOf(e).getBytes(UTF_8)); } catch (IOException ignored) { /* gone */ }
		} finally {
			x.close();
		}
	}

	static void parse(String s, Map<String, String> v) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int k = kv.indexOf('=');
			if (k != 0 && !kv.isEmpty()) v.put(URLDecoder.decode(k < 0 ? kv : kv.substring(0, k), UTF_8), k < 0 ? "" : URLDecoder.decode(kv.substring(k + 1), UTF_8));
		}
	}

	void api(HttpExchange x) throws IOException {
		Map<String, String> v = new HashMap<>();
		parse(x.getRequestURI().getRawQuery(), v);
		if (x.getRequestMethod().equals("POST")) parse(new String(x.getRequestBody().readAllBytes(), UTF_8), v);
		String host = x.getRequestHeaders().getFirst("Host");
		Api.Req q = new Api.Req(v, host == null ? "127.0.0.1:" + port() : host);
		String status = "succeed";
		synchronized (api) {
			try {
				api.call(q);
			} catch (Api.Fail f) {
				status = f.status;
				q.message = f.getMessage();
				q.body.addProperty("message", f.getMessage());
			} catch (RuntimeException e) {
				status = "failed";
				q.message = "服务器错误: " + e;
				q.body.addProperty("message", q.message);
			}
		}
		JsonObject head = new JsonObject(), reply = new JsonObject();
		head.addProperty("status", status);
		head.addProperty("message", q.message);
		head.addProperty("time", String.valueOf(Api.now()));
		reply.add("head", head);
		reply.add("body", q.body);
		send(x, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
	}

	void file(HttpExchange x, String p) throws IOException {
		byte[] b = null;
		if (p.startsWith("/upload/")) synchronized (api) { b = api.uploads.get(p.substring(1)); }
		else if (p.startsWith("/img/") && p.endsWith(".png")) b = png(p);
		else if (p.startsWith("/download/") && p.endsWith(".apk")) b = apk;
		else {
			File f = new File(web, p);
			if (f.isFile() && f.getCanonicalPath().startsWith(web.getCanonicalPath())) b = Files.readAllBytes(f.toPath());
		}
		if (b == null) {
			send(x, 404, "text/plain", ("not found: " + p).getBytes(UTF_8));
			return;
		}
		String type = p.endsWith(".html") ? "text/html; charset=utf-8" : p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") ? "image/jpeg"
				: p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = x.getRequestHeaders().getFirst("Range");
		if (range == null || !range.startsWith("bytes=")) {
			send(x, 200, type, b);
			return;
		}
		String[] r = range.substring(6).split(",")[0].trim().split("-", 2);
		int n = b.length, from, to;
		try {
			from = r[0].isEmpty() ? n - Integer.parseInt(r[1]) : Integer.parseInt(r[0]);
			to = r[0].isEmpty() || r.length < 2 || r[1].isEmpty() ? n - 1 : Math.min(Integer.parseInt(r[1]), n - 1);
		} catch (RuntimeException e) {
			from = n;
			to = 0;
		}
		if (from < 0 || from > to) {
			x.getResponseHeaders().set("Content-Range", "bytes */" + n);
			send(x, 416, "text/plain", new byte[0]);
			return;
		}
		x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + n);
		send(x, 206, type, Arrays.copyOfRange(b, from, to + 1));
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) x.getResponseBody().write(b);
	}

	/** A 48x48 picture: a white frame around a colour taken from the path, so each image differs. */
	static byte[] png(String name) throws IOException {
		int w = 48, c = name.hashCode() & 0xffffff;
		ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < w; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					int rgb = x < 4 || y < 4 || x >= w - 4 || y >= w - 4 ? 0xffffff : c;
					z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
				}
			}
		}
		out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(w).put(new byte[] {8, 2, 0, 0, 0}).array());
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		DataOutputStream d = new DataOutputStream(out);
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		d.writeInt(data.length);
		d.write(type.getBytes(UTF_8));
		d.write(data);
		d.writeInt((int) crc.getValue());
	}
}
