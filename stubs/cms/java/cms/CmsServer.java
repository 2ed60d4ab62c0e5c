// Stand-in for the CMS content and membership services that the app calls: a small local HTTP
// server (JDK com.sun.net.httpserver) whose routes compute their answers from stubs/cms/data.
package cms;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CmsServer {
	public interface Handler {
		Reply handle(Request request) throws Exception;
	}

	private static final class Route {
		final String method, prefix;
		final Handler handler;

		Route(String method, String prefix, Handler handler) {
			this.method = method;
			this.prefix = prefix;
			this.handler = handler;
		}
	}

	private final HttpServer http;
	private final List<Route> routes = new ArrayList<>();

	private CmsServer(HttpServer http) {
		this.http = http;
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port) with every area's routes. */
	public static CmsServer start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		CmsServer server = new CmsServer(http);
		registerAll(server);
		http.createContext("/", server::serve);
		http.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "cms");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		return server;
	}

	private static void registerAll(CmsServer server) {
		// Each area adds one line here: <Area>Routes.register(server);
		AssetRoutes.register(server);
		BlogRoutes.register(server);
		GalleryRoutes.register(server);
		PhotoBoothRoutes.register(server);
		BeaconRoutes.register(server);
		CalendarRoutes.register(server);
		ExhibitsRoutes.register(server);
		CentamanRoutes.register(server);
		GuideRoutes.register(server);
		MediaRoutes.register(server);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Adds a handler for requests of this method whose path starts with pathPrefix; the longest prefix wins. */
	public synchronized void route(String method, String pathPrefix, Handler handler) {
		routes.add(new Route(method, pathPrefix, handler));
	}

	private synchronized Route find(String method, String path) {
		Route best = null;
		for (Route r : routes) {
			if (r.method.equalsIgnoreCase(method) && path.startsWith(r.prefix)
					&& (best == null || r.prefix.length() > best.prefix.length())) best = r;
		}
		return best;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange);
			Route route = find(request.method(), request.path());
			reply = route == null ? Reply.status(404, "no route for " + request.method() + " " + request.path())
					: route.handler.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			reply = Reply.status(500, String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", reply.contentType);
		exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply.body);
		}
	}

	/** The data folder: system property cms.data, else stubs/cms/data below the working directory or a parent. */
	static File dataDir() {
		String given = System.getProperty("cms.data");
		if (given != null) return new File(given);
		for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			File data = new File(dir, "stubs/cms/data");
			if (data.isDirectory()) return data;
		}
		throw new IllegalStateException("stubs/cms/data not found");
	}

	static byte[] dataBytes(String relPath) throws IOException {
		return Files.readAllBytes(new File(dataDir(), relPath).toPath());
	}

	/** The text of stubs/cms/data/relPath. */
	public static String data(String relPath) throws IOException {
		return new String(dataBytes(relPath), StandardCharsets.UTF_8);
	}

	/** Starts the server (port from the first argument, default any free one) and prints its base URL. */
	public static void main(String[] args) throws IOException {
		CmsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(server.baseUrl());
	}
}
