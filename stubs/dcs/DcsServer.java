/*
 * Stand-in for the tour's data collection server (DCS), for trying the app on this machine.
 * Run with the JDK alone: java stubs/dcs/DcsServer.java PORT DIR
 * GET /tours/{id} serves DIR/{id}.json (404 when there is none); POST /tours/{id}/locations
 * appends the body as a line to DIR/{id}-locations.txt and prints it.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class DcsServer {
	public static void main(String[] args) throws IOException {
		Path dir = Paths.get(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext("/tours/", exchange -> handle(exchange, dir));
		server.start();
		System.out.println("DCS stand-in on port " + args[0] + ", serving " + dir.toAbsolutePath());
	}

	private static void handle(HttpExchange exchange, Path dir) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		// parts: "", "tours", id[, "locations"]
		String id = parts.length > 2 ? parts[2].replaceAll("[^A-Za-z0-9_-]", "") : "";
		int status = 404;
		byte[] body = new byte[0];
		if ("GET".equals(exchange.getRequestMethod()) && parts.length == 3
				&& Files.exists(dir.resolve(id + ".json"))) {
			status = 200;
			body = Files.readAllBytes(dir.resolve(id + ".json"));
			exchange.getResponseHeaders().set("Content-Type", "application/json");
		} else if ("POST".equals(exchange.getRequestMethod()) && parts.length == 4
				&& "locations".equals(parts[3])) {
			String location = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			Files.write(dir.resolve(id + "-locations.txt"), (location + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			System.out.println("tour " + id + ": " + location);
			status = 201;
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
