/*
 * Stand-in for the promotion feed servers (an ad service that can't be had here). Not part of
 * the app build. It answers a POST to each of the app's three feed paths with
 * {"data":[...]} from feed.json beside it, the icon names resolved against this server, and
 * serves those icons. Run: java stubs/feedserver/FeedServer.java [port] [folder]
 */
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public class FeedServer {

	/** The catalog link of the home screen, then the exit and fixed feeds of the exit screen. */
	static final List<String> FEEDS = List.of("/catalog/list.php", "/apps/exit.php",
			"/apps/PhotoZipperLock/photozipperlock.php");

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/feedserver");
		HttpServer server = start(port, folder);
		System.out.println("feed server on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts on 127.0.0.1 at the port (0 picks a free one) and serves the folder's feed.json. */
	public static HttpServer start(int port, Path folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				answer(exchange, folder);
			} finally {
				exchange.close();
			}
		});
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Path folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		exchange.getRequestBody().readAllBytes();
		if (FEEDS.contains(path) && exchange.getRequestMethod().equals("POST")) {
			String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
			String feed = Files.readString(folder.resolve("feed.json"))
					.replace("\"app_icon\": \"", "\"app_icon\": \"" + base);
			send(exchange, 200, "application/json", feed.getBytes(StandardCharsets.UTF_8));
			return;
		}
		Path file = folder.resolve(path.substring(1)).normalize();
		if (path.startsWith("/icons/") && file.startsWith(folder.resolve("icons").normalize())
				&& Files.isRegularFile(file)) {
			send(exchange, 200, "image/png", Files.readAllBytes(file));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
