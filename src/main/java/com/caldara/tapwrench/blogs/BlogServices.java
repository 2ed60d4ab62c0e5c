/*
 * Requests a page part's blog posts from the API and parses the JSON array into BlogItems. Both
 * the success path and the error path report through a single BlogsResponseObject listener, and
 * every request is tagged with a shared tag.
 */
package com.caldara.tapwrench.blogs;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Blog service calls. Every request answers its listener exactly once with a BlogsResponseObject.
 */
public class BlogServices {

    /**
     * Set on every request, so queue.cancelAll with this tag drops the blog requests still
     * pending.
     */
    static final String REQUEST_TAG = "BlogListRequestsTag";

    /** The posts of the blog page part, newest first as the server orders them. */
    public static void getBlogPosts(int pagePartId, final Response.Listener<BlogsResponseObject> listener, RequestQueue queue) {
        // The API key is sent in the query string along with the site and page part ids; Locale.US
        // keeps the numbers ASCII.
        String url = String.format(Locale.US, "%s/blogs/posts/?token=%s&siteId=%d&pagePartId=%d",
                AppConfig.getAPIv3(), AppConfig.getAPIKey(), AppConfig.getSiteID(), pagePartId);

        Response.Listener<JSONArray> responseListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Parsing is all or nothing: one malformed post fails the whole list with "Error:
                // " followed by the JSONException message.
                ArrayList<BlogItem> items = new ArrayList<>();
                try {
                    for (int i = 0; i < response.length(); i++) {
                        items.add(new BlogItem(response.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    listener.onResponse(new BlogsResponseObject(false, "Error: " + e.getMessage()));
                    return;
                }
                listener.onResponse(new BlogsResponseObject(true, null, items));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = "Unable to load the blog posts. Check internet connection.";
                // The message takes the server's response body first (decoded with the platform
                // charset), then the error's message, and falls back to the fixed text.
                if (error != null && error.networkResponse != null) {
                    message = "Unable to load the blog posts: " + new String(error.networkResponse.data);
                } else if (error != null && !StringUtil.isNullOrEmpty(error.getMessage())) {
                    message = "Unable to load the blog posts: " + error.getMessage();
                }
                listener.onResponse(new BlogsResponseObject(false, message));
            }
        };

        JsonArrayRequest request = new JsonArrayRequest(url, responseListener, errorListener);
        request.setTag(REQUEST_TAG);
        queue.add(request);
    }
}
