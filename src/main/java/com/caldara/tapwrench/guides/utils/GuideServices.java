/*
 * Sends Volley JSON requests to the API v3 base for the guides of a page part and turns each
 * answer into one GuidesResponseObject for the caller's listener. Both public methods go through
 * guidesRequest, so a single guide is parsed from the same "Guides" array as a full list. An empty
 * array, a parse error or a network error each end as a failed response with a message, so a
 * listener only needs to check getSuccess.
 */
package com.caldara.tapwrench.guides.utils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldara.tapwrench.guides.models.GuideItem;
import com.caldara.tapwrench.shared.BooleanMessageResponseObject;
import com.caldara.tapwrench.util.AppConfig;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Guide requests to the CMS. Each listener gets one GuidesResponseObject, success or failure.
 */
public class GuideServices {

    /**
     * The guides of a page part, without their locations.
     */
    public static void getGuides(Integer pagePartId, Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        // For example, page part 12 gives ".../guides/?pagePartId=12".
        String url = String.format(Locale.US, "%s/guides/?pagePartId=%d", AppConfig.getAPIv3(), pagePartId);
        queue.add(guidesRequest(url, listener));
    }

    /**
     * One guide with its locations, as the only guide of the response.
     */
    public static void getGuideWithId(long guideId, Integer pagePartId, Response.Listener<BooleanMessageResponseObject> listener, RequestQueue queue) {
        String url = String.format(Locale.US, "%s/guides/%d?pagePartId=%d", AppConfig.getAPIv3(), guideId, pagePartId);
        JsonObjectRequest request = guidesRequest(url, listener);
        // Tagging with the guide id lets pending requests for this guide be cancelled through the
        // queue's cancelAll(tag).
        request.setTag(guideId);
        queue.add(request);
    }

    private static JsonObjectRequest guidesRequest(String url, final Response.Listener<BooleanMessageResponseObject> listener) {
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "Guides" key throws JSONException, which the catch below turns
                    // into a failed response.
                    JSONArray jsonGuides = response.getJSONArray("Guides");
                    ArrayList<GuideItem> guides = new ArrayList<>();
                    for (int i = 0; i < jsonGuides.length(); i++) {
                        guides.add(new GuideItem(jsonGuides.getJSONObject(i)));
                    }
                    // An empty array is reported as a failure, not as an empty success.
                    if (guides.size() == 0) {
                        listener.onResponse(new GuidesResponseObject(false, "No guides found"));
                    } else {
                        listener.onResponse(new GuidesResponseObject(true, null, guides));
                    }
                } catch (Exception ex) {
                    // Any exception, including one thrown while parsing a single guide, fails the
                    // whole batch.
                    listener.onResponse(new GuidesResponseObject(false, "Error: " + ex.getMessage()));
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, whatever its cause, produces this same message.
                listener.onResponse(new GuidesResponseObject(false, "Download error! Check internet connection."));
            }
        };
        // A null request body makes this a GET request.
        return new JsonObjectRequest(url, null, responseListener, errorListener);
    }
}
