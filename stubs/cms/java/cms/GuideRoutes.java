// Stand-in for the CMS guides API: a page part's guides (without their locations) and one guide
// with its locations, read from stubs/cms/data/guides/guides.json.
package cms;

import org.json.JSONArray;
import org.json.JSONObject;

final class GuideRoutes {
	private static final String BASE = "/api/v3/guides/";

	static void register(CmsServer server) {
		// guides/?pagePartId=, guides/{id}?pagePartId=
		server.route("GET", BASE, request -> {
			String id = request.path().substring(BASE.length()).split("/")[0];
			JSONArray all = new JSONArray(CmsServer.data("guides/guides.json"));
			JSONArray found = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject guide = all.getJSONObject(i);
				if (!String.valueOf(guide.getInt("PagePartID")).equals(request.query("pagePartId"))) continue;
				if (id.isEmpty()) {
					guide.remove("Locations");
					found.put(guide);
				} else if (id.equals(String.valueOf(guide.getInt("ID")))) {
					found.put(guide);
				}
			}
			return Reply.json(new JSONObject().put("Guides", found));
		});
	}
}
