/*
 * Stand-in for the video site's upload server, which can't be had here. It wants a non-empty
 * access token (401 otherwise). POST /upload?name=NAME with X-Upload-Content-Length creates an
 * upload and answers with its address in Location; a PUT there writes the bytes of its
 * Content-Range "bytes FIRST-LAST/TOTAL" at their offset, and every PUT is answered with 308 and
 * the Range "0-LAST" held so far, or 200 once every byte is there. The file is kept under its name
 * in the folder.
 *
 * Start: java -cp target/classes uploadserver.UploadServer PORT FOLDER
 */
package uploadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.BitSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UploadServer {
	private static final Pattern RANGE = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

	private final HttpServer server;
	private final File folder;
	private final Map<String, Upload> uploads = new ConcurrentHashMap<String, Upload>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	private final AtomicInteger slices = new AtomicInteger();

	private static class Upload {
		final File file;
		final long total;
		final BitSet held = new BitSet();

		Upload(File file, long total) {
			this.file = file;
			this.total = total;
		}
	}

	public UploadServer(int port, File folder) throws IOException {
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upload", exchange -> {
			try {
				handle(exchange);
			} catch (RuntimeException e) {
				exchange.sendResponseHeaders(400, -1);
			} finally {
				exchange.close();
			}
		});
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** How many PUTs have written bytes. */
	public int slicesWritten() {
		return slices.get();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String auth = exchange.getRequestHeaders().getFirst("Authorization");
		byte[] body = exchange.getRequestBody().readAllBytes();
		// Any non-empty value after an optional Bearer prefix passes here, unlike the real
		// service, which checks the token itself and refuses an invalid one.
		if (auth == null || auth.replaceFirst("^Bearer\\s*", "").trim().isEmpty()) {
			exchange.sendResponseHeaders(401, -1);
			return;
		}
		String path = exchange.getRequestURI().getPath();
		if (exchange.getRequestMethod().equals("POST") && path.equals("/upload")) {
			create(exchange);
		} else if (exchange.getRequestMethod().equals("PUT") && uploads.containsKey(path)) {
			put(exchange, uploads.get(path), body);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
	}

	private void create(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String name = URLDecoder.decode(query.replaceFirst("^.*\\bname=([^&]*).*$", "$1"), StandardCharsets.UTF_8);
		long total = Long.parseLong(exchange.getRequestHeaders().getFirst("X-Upload-Content-Length"));
		File file = new File(folder, new File(name).getName());
		try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
			out.setLength(0);
		}
		String path = "/upload/" + nextId.getAndIncrement();
		uploads.put(path, new Upload(file, total));
		String host = exchange.getRequestHeaders().getFirst("Host");
		exchange.getResponseHeaders().add("Location", "http://" + host + path);
		exchange.sendResponseHeaders(200, -1);
	}

	private void put(HttpExchange exchange, Upload upload, byte[] body) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Content-Range");
		Matcher m = RANGE.matcher(range == null ? "" : range);
		synchronized (upload) {
			if (m.matches()) {
				long first = Long.parseLong(m.group(1));
				if (Long.parseLong(m.group(2)) - first + 1 != body.length || first + body.length > upload.total) {
					exchange.sendResponseHeaders(400, -1);
					return;
				}
				try (RandomAccessFile out = new RandomAccessFile(upload.file, "rw")) {
					out.seek(first);
					out.write(body);
				}
				upload.held.set((int) first, (int) first + body.length);
				slices.incrementAndGet();
			}
			int held = upload.held.nextClearBit(0);
			if (held >= upload.total) {
				// The finished upload gets a 200 with no body here. The real service answers with
				// the created video's resource as JSON.
				exchange.sendResponseHeaders(200, -1);
				return;
			}
			if (held > 0) {
				exchange.getResponseHeaders().add("Range", "0-" + (held - 1));
			}
			exchange.sendResponseHeaders(308, -1);
		}
	}

	public static void main(String[] args) throws IOException {
		UploadServer server = new UploadServer(Integer.parseInt(args[0]), new File(args[1]));
		server.start();
		System.out.println("upload server on 127.0.0.1:" + server.getPort() + ", files in " + args[1]);
	}
}
