// Stand-in for the CMS asset store: every file key gets the same placeholder image.
package cms;

final class AssetRoutes {
	static void register(CmsServer server) {
		server.route("GET", "/assets/", request -> request.path().length() > "/assets/".length()
				? Reply.bytes("image/png", CmsServer.dataBytes("assets/placeholder.png"))
				: Reply.status(404, "no file key"));
	}
}
