// Stand-in for the CMS exhibits API: a page part's collections, one collection, its items, one
// item, and the upcoming calendar events linked to a collection or item, read from
// stubs/cms/data/exhibits/collections.json (and the calendar's events for their dates).
package cms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ExhibitsRoutes {
	private static final String BASE = "/api/v3/exhibits/";

	static void register(CmsServer server) {
		// collections/?pagePartId=&activeOnly=, collections/{id}/, collections/{id}/items/
		server.route("GET", BASE + "collections/", request -> {
			String[] parts = request.path().substring((BASE + "collections/").length()).split("/");
			String pagePartId = request.query("pagePartId");
			JSONArray found = new JSONArray();
			for (JSONObject collection : collections()) {
				if (!String.valueOf(collection.getInt("PagePartID")).equals(pagePartId)) continue;
				if (parts[0].isEmpty()) {
					collection.remove("Items");
					if (!"true".equals(request.query("activeOnly")) || !"false".equals(collection.optString("IsActive"))) found.put(collection);
				} else if (parts[0].equals(String.valueOf(collection.getInt("ID")))) {
					if (parts.length < 2 || !parts[1].equals("items")) collection.remove("Items");
					found.put(collection);
				}
			}
			return Reply.json(found);
		});

		// items/{id}/?pagePartId=: the item's collection holding that item alone
		server.route("GET", BASE + "items/", request -> {
			String id = request.path().substring((BASE + "items/").length()).split("/")[0];
			for (JSONObject collection : collections()) {
				if (!String.valueOf(collection.getInt("PagePartID")).equals(request.query("pagePartId"))) continue;
				JSONArray items = collection.getJSONArray("Items");
				for (int i = 0; i < items.length(); i++) {
					if (id.equals(String.valueOf(items.getJSONObject(i).getInt("ID")))) {
						collection.put("Items", new JSONArray().put(items.getJSONObject(i)));
						return Reply.json(new JSONArray().put(collection));
					}
				}
			}
			return Reply.json(new JSONArray());
		});

		// events/?id=&type=&days=: linked event ids starting from now to the end of that many days
		server.route("GET", BASE + "events/", request -> {
			JSONObject linked = null;
			for (JSONObject collection : collections()) {
				if ("2".equals(request.query("type")) && request.query("id").equals(String.valueOf(collection.getInt("ID")))) linked = collection;
				JSONArray items = collection.getJSONArray("Items");
				for (int i = 0; i < items.length(); i++) {
					if ("3".equals(request.query("type")) && request.query("id").equals(String.valueOf(items.getJSONObject(i).getInt("ID")))) linked = items.getJSONObject(i);
				}
			}
			JSONArray ids = new JSONArray();
			JSONArray eventIds = linked == null ? null : linked.optJSONArray("EventIds");
			for (int i = 0; eventIds != null && i < eventIds.length(); i++) {
				if (CalendarRoutes.startsWithinDays(eventIds.getString(i), Integer.parseInt(request.query("days")))) ids.put(eventIds.getString(i));
			}
			return Reply.json(ids);
		});
	}

	private static List<JSONObject> collections() throws Exception {
		JSONArray all = new JSONArray(CmsServer.data("exhibits/collections.json"));
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			list.add(all.getJSONObject(i));
		}
		return list;
	}
}
