// Stand-in for the CMS photo gallery API (v1): a gallery's settings and photos, read from
// stubs/cms/data/gallery/galleries.json.
package cms;

import org.json.JSONArray;
import org.json.JSONObject;

final class GalleryRoutes {
	static void register(CmsServer server) {
		// /swx/api/v1/photo_galleries/{pagePartId}.json?api_key=
		server.route("GET", "/swx/api/v1/photo_galleries/", request -> {
			String id = request.path().substring("/swx/api/v1/photo_galleries/".length()).replace(".json", "");
			JSONArray all = new JSONArray(CmsServer.data("gallery/galleries.json"));
			for (int i = 0; i < all.length(); i++) {
				JSONObject gallery = all.getJSONObject(i);
				if (String.valueOf(gallery.getInt("id")).equals(id)) {
					JSONObject entity = new JSONObject();
					entity.put("settings", gallery.getJSONArray("settings"));
					entity.put("photos", gallery.getJSONArray("photos"));
					return Reply.json(new JSONArray().put(entity));
				}
			}
			return Reply.status(404, "no photo gallery " + id);
		});
	}
}
