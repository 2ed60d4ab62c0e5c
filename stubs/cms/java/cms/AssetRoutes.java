// Stand-in for the CMS asset store: a file key gets the data folder's assets/<key> where that file
// exists, else the same placeholder image.
package cms;

import java.io.File;

final class AssetRoutes {
	static void register(CmsServer server) {
		server.route("GET", "/assets/", request -> request.path().length() > "/assets/".length()
				? Reply.bytes("image/png", CmsServer.dataBytes(new File(CmsServer.dataDir(), request.path().substring(1)).isFile()
						? request.path().substring(1) : "assets/placeholder.png"))
				: Reply.status(404, "no file key"));
	}
}
