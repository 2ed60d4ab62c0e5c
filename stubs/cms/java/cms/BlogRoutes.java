// Stand-in for the CMS blog API: the posts of a blog page part, newest first, read from
// stubs/cms/data/blog/posts.json.
package cms;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class BlogRoutes {
	static void register(CmsServer server) {
		// /api/v3/blogs/posts/?token=&siteId=&pagePartId=
		server.route("GET", "/api/v3/blogs/posts/", request -> {
			JSONArray all = new JSONArray(CmsServer.data("blog/posts.json"));
			List<JSONObject> found = new ArrayList<>();
			for (int i = 0; i < all.length(); i++) {
				JSONObject post = all.getJSONObject(i);
				if (String.valueOf(post.getInt("PagePartID")).equals(request.query("pagePartId"))) found.add(post);
			}
			// the dates are ISO local times, so text order is time order
			found.sort((a, b) -> b.optString("DatePublished").compareTo(a.optString("DatePublished")));
			return Reply.json(new JSONArray(found));
		});
	}
}
