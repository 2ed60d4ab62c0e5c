// Stand-in for the Centaman membership API and the venue's verification mail service: looks
// members up in stubs/cms/data/centaman/members.json, counts each device activation against the
// member's limit (in memory, from the file's count), and keeps the mails it is asked to send so
// that a run or test can read the verification code (GET /api/v3/centaman/verification/mails).
package cms;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class CentamanRoutes {
	private static final String[] MEMBER_FIELDS = {"MemberID", "FirstName", "LastName", "MembershipType", "Expiry", "Photo"};

	static void register(CmsServer server) {
		Map<String, Integer> activations = new HashMap<>();
		JSONArray mails = new JSONArray();

		server.route("POST", "/api/v3/centaman/members/lookup", request -> lookup(new JSONObject(request.body()), activations));

		server.route("POST", "/api/v3/centaman/verification", request -> {
			JSONObject mail = new JSONObject(request.body());
			if (mail.optString("Email").isEmpty() || mail.optString("Code").isEmpty()) {
				return Reply.status(400, "Email and Code are required.");
			}
			mail.put("Sent", System.currentTimeMillis());
			synchronized (mails) {
				mails.put(mail);
			}
			return Reply.json(new JSONObject().put("Sent", true));
		});

		server.route("GET", "/api/v3/centaman/verification/mails", request -> {
			String email = request.query("email");
			JSONArray sent = new JSONArray();
			synchronized (mails) {
				for (int i = 0; i < mails.length(); i++) {
					JSONObject mail = mails.getJSONObject(i);
					if (email == null || email.equalsIgnoreCase(mail.getString("Email"))) sent.put(mail);
				}
			}
			return Reply.json(sent);
		});
	}

	private static Reply lookup(JSONObject body, Map<String, Integer> activations) throws Exception {
		if (body.optString("Username").isEmpty() || body.optString("Password").isEmpty()) {
			return Reply.status(401, "Invalid API credentials.");
		}
		JSONArray all = new JSONArray(CmsServer.data("centaman/members.json"));
		JSONObject member = null;
		for (int i = 0; i < all.length() && member == null; i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.getString("Email").equalsIgnoreCase(body.optString("Email").trim())
					&& m.getString("LastName").equalsIgnoreCase(body.optString("LastName").trim())
					&& m.getString("MemberID").equals(body.optString("MemberID").trim())) member = m;
		}
		if (member == null) return Reply.json(new JSONObject().put("Status", "MemberNotFound"));

		String id = member.getString("MemberID");
		int limit = member.getInt("ActivationLimit");
		int count;
		boolean reached;
		synchronized (activations) {
			count = activations.getOrDefault(id, member.getInt("ActivationCount"));
			reached = count >= limit;
			// A new device counts as one activation, refused once the limit is reached.
			if (body.optBoolean("Activate") && !reached) activations.put(id, ++count);
		}

		JSONArray members = new JSONArray().put(memberJson(member));
		JSONArray children = member.getBoolean("Primary") ? member.getJSONArray("Children") : new JSONArray();
		for (int c = 0; c < children.length(); c++) {
			for (int i = 0; i < all.length(); i++) {
				if (all.getJSONObject(i).getString("MemberID").equals(children.getString(c))) members.put(memberJson(all.getJSONObject(i)));
			}
		}
		return Reply.json(new JSONObject()
				.put("Status", reached ? "ActivationLimitReached" : "OK")
				.put("IsPrimary", member.getBoolean("Primary"))
				.put("NumberOfChildren", children.length())
				.put("ActivationCount", count)
				.put("ActivationLimit", limit)
				.put("Members", members));
	}

	private static JSONObject memberJson(JSONObject record) throws Exception {
		JSONObject json = new JSONObject();
		for (String field : MEMBER_FIELDS) json.put(field, record.getString(field));
		return json;
	}
}
