package update;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app's update server, which can't be had here: a small HTTP server on this
 * machine that serves the files of a folder by request path, 404 for any other. The app's
 * requests reach it as an HTTP proxy (http.proxyHost/http.proxyPort), so their request lines
 * carry the whole address and only its path is used.
 */
public class UpdateServer {
	private final HttpServer server;

	private UpdateServer(HttpServer server) {
		this.server = server;
	}

	/** Serves the folder on 127.0.0.1 at the port, or at a free port when it is 0. */
	public static UpdateServer start(int port, File folder) throws IOException {
		Path root = folder.toPath().toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> serve(exchange, root));
		server.start();
		return new UpdateServer(server);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void serve(HttpExchange exchange, Path root) throws IOException {
		Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(root) || !Files.isRegularFile(file)) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, Files.size(file));
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file, out);
			}
		}
		exchange.close();
	}
}
