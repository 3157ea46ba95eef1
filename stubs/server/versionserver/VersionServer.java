/*
 * Stand-in for the app's version server (tmp1.php), which can't be had here. It answers a posted
 * "app" with {"Code":1,"Version":N}, N read for that app from a versions file of app=version
 * lines, and with {"Code":0} for an app that the file does not list.
 * Run: java stubs/server/versionserver/VersionServer.java PORT VERSIONS_FILE
 */
package versionserver;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class VersionServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Version server on http://localhost:" + server.getAddress().getPort() + "/");
	}

	/**
	 * Listens on the loopback port (0 takes a free one) and reads the versions file at each request.
	 */
	public static HttpServer start(int port, final String versionsFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/tmp1.php", exchange -> {
			String app = null;
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] keyValue = pair.split("=", 2);
				if (keyValue.length == 2 && keyValue[0].equals("app")) {
					app = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
				}
			}
			Properties versions = new Properties();
			try (FileReader reader = new FileReader(versionsFile)) {
				versions.load(reader);
			}
			String version = app == null ? null : versions.getProperty(app);
			byte[] answer = (version == null ? "{\"Code\":0}"
					: "{\"Code\":1,\"Version\":" + Integer.parseInt(version.trim()) + "}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		return server;
	}
}
