// Stand-in: one HTTP request to the CMS stand-in server (see CmsServer).
package cms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public final class Request {
	private final String method;
	private final String path;
	private final Map<String, String> query = new LinkedHashMap<>();
	private final String body;

	Request(HttpExchange exchange) throws IOException {
		method = exchange.getRequestMethod();
		path = exchange.getRequestURI().getPath();
		parse(exchange.getRequestURI().getRawQuery());
		try (InputStream in = exchange.getRequestBody()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
			body = new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) parse(body);
	}

	private void parse(String raw) {
		if (raw == null || raw.isEmpty()) return;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			query.putIfAbsent(name, value);
		}
	}

	public String method() { return method; }

	/** The path without the query, e.g. "/api/v3/blogs/items". */
	public String path() { return path; }

	/** A query parameter (or form field of a form-encoded body), or null. */
	public String query(String name) { return query.get(name); }

	public String body() { return body; }
}
