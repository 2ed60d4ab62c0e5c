// Stand-in for the CMS beacon API: the site's beacon campaigns, and the exhibit collection or item
// that a campaign opens, read from stubs/cms/data/beacons/.
package cms;

import org.json.JSONArray;
import org.json.JSONObject;

final class BeaconRoutes {
	static void register(CmsServer server) {
		server.route("GET", "/api/v3/beacons/campaigns", request -> {
			JSONArray all = new JSONArray(CmsServer.data("beacons/campaigns.json"));
			JSONArray found = new JSONArray();
			for (int i = 0; i < all.length(); i++) {
				JSONObject campaign = all.getJSONObject(i);
				if (String.valueOf(campaign.getLong("SiteID")).equals(request.query("siteId"))) found.put(campaign);
			}
			return Reply.json(found);
		});

		// /api/v3/beacons/collections/{collectionId}/ and .../items/{locationId}/, both with ?pagePartId=
		server.route("GET", "/api/v3/beacons/collections/", request -> {
			String[] parts = request.path().substring("/api/v3/beacons/collections/".length()).split("/");
			JSONObject collection = find(new JSONArray(CmsServer.data("beacons/collections.json")), parts[0], request.query("pagePartId"));
			if (collection == null) return Reply.status(404, "no collection " + parts[0]);
			if (parts.length < 3 || !parts[1].equals("items")) return Reply.json(collection);
			JSONObject item = find(collection.getJSONArray("Items"), parts[2], null);
			return item == null ? Reply.status(404, "no item " + parts[2]) : Reply.json(item);
		});
	}

	/** The entry with that ID (and page part, when one is asked for), or null. */
	private static JSONObject find(JSONArray all, String id, String pagePartId) throws Exception {
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.getJSONObject(i);
			if (String.valueOf(o.getInt("ID")).equals(id)
					&& (pagePartId == null || String.valueOf(o.getInt("PagePartID")).equals(pagePartId))) return o;
		}
		return null;
	}
}
