// Stand-in for the CMS media archive API: a page part's episodes, newest first, read from
// stubs/cms/data/media/episodes.json.
package cms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class MediaRoutes {
	static void register(CmsServer server) {
		// media/episodes/?pagePartId=
		server.route("GET", "/api/v3/media/episodes/", request -> {
			JSONArray all = new JSONArray(CmsServer.data("media/episodes.json"));
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject episode = all.getJSONObject(i);
				if (String.valueOf(episode.getInt("PagePartID")).equals(request.query("pagePartId"))) found.add(episode);
			}
			found.sort((a, b) -> b.optString("DatePublished").compareTo(a.optString("DatePublished")));
			return Reply.json(new JSONObject().put("Episodes", new JSONArray(found)));
		});
	}
}
