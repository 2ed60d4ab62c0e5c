// Stand-in for the CMS calendar endpoints: a calendar module's events between two days, and an
// events module's events. The data in stubs/cms/data/calendar dates each event relative to today
// ("DayOffset" with "Start" and "End" times), so that it stays valid whenever the stand-in runs.
package cms;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CalendarRoutes {
	private static final DateTimeFormatter SITEWRENCH = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

	static void register(CmsServer server) {
		// ?pagePartId=&startDate=yyyy-MM-dd&endDate=yyyy-MM-dd: events starting on startDate up to
		// (not including) endDate.
		server.route("GET", "/api/v3/calendar/events", request -> {
			if (request.query("pagePartId") == null || request.query("startDate") == null || request.query("endDate") == null) {
				return Reply.status(400, "pagePartId, startDate and endDate are required.");
			}
			long pagePartId = Long.parseLong(request.query("pagePartId"));
			LocalDate from = LocalDate.parse(request.query("startDate"));
			LocalDate to = LocalDate.parse(request.query("endDate"));
			JSONArray events = new JSONArray();
			for (JSONObject event : datedEvents("calendar/events.json")) {
				LocalDate day = LocalDateTime.parse(event.getString("StartDateTime")).toLocalDate();
				if (event.getLong("PagePartId") == pagePartId && !day.isBefore(from) && day.isBefore(to)) {
					events.put(event);
				}
			}
			return Reply.json(new JSONObject().put("Events", events));
		});

		// ?pagePartId=: every event of the events module, past ones included.
		server.route("GET", "/api/v3/calendar/moduleevents", request -> {
			if (request.query("pagePartId") == null) return Reply.status(400, "pagePartId is required.");
			long pagePartId = Long.parseLong(request.query("pagePartId"));
			JSONArray events = new JSONArray();
			for (JSONObject event : datedEvents("calendar/module_events.json")) {
				if (event.getLong("PagePartId") == pagePartId) events.put(event);
			}
			return Reply.json(events);
		});
	}

	/** Whether the calendar event starts from now and before 00:00 that many days from today (for the exhibits routes). */
	static boolean startsWithinDays(String guid, int days) throws Exception {
		for (JSONObject event : datedEvents("calendar/events.json")) {
			if (event.getString("Guid").equals(guid)) {
				LocalDateTime start = LocalDateTime.parse(event.getString("StartDateTime"));
				return !start.isBefore(LocalDateTime.now()) && start.toLocalDate().isBefore(LocalDate.now().plusDays(days));
			}
		}
		return false;
	}

	/** The events of a data file with StartDateTime and EndDateTime set from today, by start. */
	static List<JSONObject> datedEvents(String file) throws Exception {
		JSONArray all = new JSONObject(CmsServer.data(file)).getJSONArray("Events");
		LocalDate today = LocalDate.now();
		List<JSONObject> events = new ArrayList<>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject event = all.getJSONObject(i);
			LocalDate day = today.plusDays(event.getInt("DayOffset"));
			event.put("StartDateTime", day.atTime(LocalTime.parse(event.getString("Start"))).format(SITEWRENCH));
			event.put("EndDateTime", day.atTime(LocalTime.parse(event.getString("End"))).format(SITEWRENCH));
			event.remove("DayOffset");
			event.remove("Start");
			event.remove("End");
			events.add(event);
		}
		events.sort(Comparator.comparing(event -> event.optString("StartDateTime")));
		return events;
	}
}
