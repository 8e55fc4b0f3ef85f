/*
 * StatServer: a stand-in for the usage-report (stats) server, which is not part of this project.
 * It serves this machine only, on the port that the string user_stat_url names (8765).
 *
 *   java stubs/StatServer.java [port]
 *
 * Each request is answered with a body holding " <code>0</code>" when its sign is the MD5 hex of
 * its imei and the salt that UserState appends, and " <code>1</code>" otherwise; each request is
 * printed with the verdict.
 */
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

public class StatServer {
	/** The salt as UserState has it. */
	static final String SALT = "SIGN_SALT_PLACEHOLDER";

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> query = new HashMap<>();
			String raw = exchange.getRequestURI().getRawQuery();
			for (String pair : raw == null ? new String[0] : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			boolean signed = query.containsKey("sign")
					&& query.get("sign").equals(md5Hex(query.get("imei") + SALT));
			System.out.println("request " + exchange.getRequestURI() + " imei=" + query.get("imei")
					+ " chl=" + query.get("chl") + " sign " + (signed ? "ok" : "wrong"));
			byte[] body = ("<result>\n <code>" + (signed ? 0 : 1) + "</code>\n</result>\n")
					.getBytes(StandardCharsets.US_ASCII);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		System.out.println("StatServer listening on port " + port);
	}

	static String md5Hex(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
