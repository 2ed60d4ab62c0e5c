// Stand-in for the CMS matrix module renderer as the photo booth uses it: the frames of a page
// part (active or not), as a JSON array in the "Content" string, read from
// stubs/cms/data/photobooth/frames.json.
package cms;

import org.json.JSONArray;
import org.json.JSONObject;

final class PhotoBoothRoutes {
	static void register(CmsServer server) {
		// /api/v3/matrixmodules/render/?token=&siteId=&pagePartId=&encodedQS=
		server.route("GET", "/api/v3/matrixmodules/render/", request -> {
			JSONArray all = new JSONArray(CmsServer.data("photobooth/frames.json"));
			JSONArray frames = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject frame = all.getJSONObject(i);
				if (String.valueOf(frame.getInt("PagePartID")).equals(request.query("pagePartId"))) {
					frames.put(new JSONObject().put("FieldValues", frame.getJSONObject("FieldValues")));
				}
			}
			if (frames.length() == 0) return Reply.status(404, "No matrix module on page part " + request.query("pagePartId"));
			return Reply.json(new JSONObject().put("Content", frames.toString()));
		});
	}
}
