/*
 * Builds v3 API URLs for exhibit collections, a single collection, its items, a single item and an
 * item's linked events, and queues each as a Volley JsonArrayRequest on the caller's queue. The
 * four collection lookups share requestCollections, which parses every array element into an
 * ExhibitItemCollection and answers with a CollectionsResponseObject. The events lookup instead
 * collects the elements as strings into an UpcomingEventsResponseObject. Network failures on
 * either path are turned into text by errorMessage.
 */
package com.caldara.tapwrench.exhibits_v2;

import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.util.AppConfig;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Exhibit requests to the CMS. Every listener gets exactly one response object, a failed one
 * carrying the error message. Requests are tagged with the collection or item id they are about.
 */
public class ExhibitsCollectionsServices {

    /**
     * The page part's collections, without their items; only the active ones when activeOnly.
     */
    public static void getCollectionsList(Integer pagePartId, boolean activeOnly, Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        // For pagePartId 7 and activeOnly true the query is ?pagePartId=7&activeOnly=true; %b
        // writes the boolean as true or false, and a null Integer is written as null.
        String url = String.format(Locale.US, "%s/exhibits/collections/?pagePartId=%d&activeOnly=%b", AppConfig.getAPIv3(), pagePartId, activeOnly);
        // Tagged with the page part id. An empty list counts as success here, whereas the
        // single-collection lookups report 'Nothing was found.'
        requestCollections(url, pagePartId, true, listener, queue);
    }

    public static void getCollection(Integer collectionId, Integer pagePartId, Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        String url = String.format(Locale.US, "%s/exhibits/collections/%d/?pagePartId=%d", AppConfig.getAPIv3(), collectionId, pagePartId);
        requestCollections(url, collectionId, false, listener, queue);
    }

    public static void getCollectionItems(Integer collectionId, Integer pagePartId, Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        String url = String.format(Locale.US, "%s/exhibits/collections/%d/items/?pagePartId=%d", AppConfig.getAPIv3(), collectionId, pagePartId);
        requestCollections(url, collectionId, false, listener, queue);
    }

    /**
     * Answers with the item's collection holding that item alone.
     */
    public static void getItemDetails(Integer locationId, Integer pagePartId, Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        String url = String.format(Locale.US, "%s/exhibits/items/%d/?pagePartId=%d", AppConfig.getAPIv3(), locationId, pagePartId);
        // Parsed as collections like the lookups above and tagged with the item's id.
        requestCollections(url, locationId, false, listener, queue);
    }

    /**
     * Ids of the calendar events within the next days that are linked to the collection or item.
     */
    public static void getEventsForItemWithType(Integer id, int type, int days, final Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        String url = String.format(Locale.US, "%s/exhibits/events/?id=%d&type=%d&days=%d", AppConfig.getAPIv3(), id, type, days);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                ArrayList<String> eventIds = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // optString converts each element to its string form and does not throw, so
                    // this path has no parse-failure case.
                    eventIds.add(response.optString(i));
                }
                listener.onResponse(new UpcomingEventsResponseObject(true, null, eventIds));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(new UpcomingEventsResponseObject(false, errorMessage(error)));
            }
        });
        request.setTag(id);
        queue.add(request);
    }

    private static void requestCollections(String url, Object tag, final boolean emptyIsSuccess, final Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        Log.v("Exhibits", "Request: " + url);
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                ArrayList<ExhibitItemCollection> collections = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        collections.add(new ExhibitItemCollection(response.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    // Any exception while parsing discards the collections read so far and answers
                    // with a failure carrying the exception's message.
                    listener.onResponse(new CollectionsResponseObject(false, e.getMessage()));
                    return;
                }
                // For example, an empty array from getCollection fails with 'Nothing was found.',
                // while the same empty array from getCollectionsList succeeds with an empty list.
                if (collections.isEmpty() && !emptyIsSuccess) {
                    listener.onResponse(new CollectionsResponseObject(false, "Nothing was found."));
                } else {
                    listener.onResponse(new CollectionsResponseObject(true, null, collections));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onResponse(new CollectionsResponseObject(false, errorMessage(error)));
            }
        });
        request.setTag(tag);
        queue.add(request);
    }

    private static String errorMessage(VolleyError error) {
        // When the server answered, its response body is appended, decoded with the platform
        // default charset; with no response, such as when the connection fails, a fixed hint about
        // the connection is used.
        if (error != null && error.networkResponse != null) {
            return "Download error! " + new String(error.networkResponse.data);
        }
        return "Download error! Check internet connection.";
    }
}
