/*
 * Stand-in for the data and news server www.river-data.example, which cannot be reached here.
 * A file server on loopback: a request is answered with the file of the data folder at its path
 * (DataIphone/data/delta/<dd-MM-yyyy>, rss/feed/latest-news), or 404 where there is none.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public final class DataServer {

	private DataServer() {
	}

	/**
	 * Starts the server on a free loopback port and points the JVM's HTTP proxy setting at it, so
	 * that the app's fixed URLs reach it unchanged: the request then carries the absolute URL,
	 * whose path is used.
	 */
	public static HttpServer start(Path dataFolder) throws IOException {
		Path root = dataFolder.toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
			byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
