/*
 * Fetches the photo frames configured for a module from the v3 API through Volley.
 * downloadFramesForModule builds the request URL from the module's key, site id and page-part id.
 * It parses the JSON reply into PhotoFrame objects. Each outcome (success, parse failure or
 * network error) reaches the caller's listener once, as a FramesResponseObject.
 */
package com.caldara.tapwrench.photobooth;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class PBServices {

    /**
     * Every request from this class carries this tag, so a Volley queue can cancel them all at
     * once with it.
     */
    static final String REQUEST_TAG = "PBServicesRequestsTag";

    static void downloadFramesForModule(ModuleConfig moduleConfig, Response.Listener<FramesResponseObject> listener, RequestQueue queue) {

        String apiURL = AppConfig.getAPIv3();
        String token = moduleConfig.getApiKeyForContent();
        long siteId = moduleConfig.getSiteIDForContent();
        long pagePartId = moduleConfig.getPagePartID().intValue();

        // Locale.US keeps the %d numbers in ASCII digits whatever the device locale; encodedQS is
        // sent with an empty value.
        String getProductsURL = String.format(Locale.US, "%s/matrixmodules/render/?token=%s&siteId=%d&pagePartId=%d&encodedQS=", apiURL, token, siteId, pagePartId);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // A null object, or one with no keys, counts as an empty reply and is reported as
                // a failure.
                if (response == null || response.length() == 0) {
                    listener.onResponse(new FramesResponseObject(false, "Empty response data!"));
                }
                else {
                    try {
                        // The Content field holds the frames as a JSON array encoded inside a
                        // string, so it is parsed a second time; a missing field or bad JSON lands
                        // in the catch and becomes a failure message.
                        String content = response.getString("Content");
                        JSONArray frames = new JSONArray(content);
                        ArrayList<PhotoFrame> list = PhotoFrame.framesListFromData(frames);
                        listener.onResponse(new FramesResponseObject(true, "Download finished with success!", list));
                    } catch (Exception err) {
                        err.printStackTrace();
                        listener.onResponse(new FramesResponseObject(false, "Error: " +err.getMessage()));
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                String message = "Download error! Check internet connection.";
                if (volleyError != null) {

                    // When the server answered, its raw body bytes, decoded with the platform
                    // charset, become the message, so a body of Not found gives Download error!
                    // Not found; otherwise the error's own message is used when non-empty, else
                    // the generic connection text.
                    if (volleyError.networkResponse != null)
                    {
                        volleyError = new VolleyError(new String(volleyError.networkResponse.data));
                        message = "Download error! " +volleyError.getMessage();
                    } else if(!StringUtil.isNullOrEmpty(volleyError.getMessage())) {
                        message = "Download error! " +volleyError.getMessage();
                    }
                }

                listener.onResponse(new FramesResponseObject(false, message));
            }
        };

        Log.v("PhotoBooth", "Frames source: " +getProductsURL);

        /// Request a JSONObject response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(getProductsURL, null, responseListener, errorListener);
        jsonObjectRequest.setTag(REQUEST_TAG);
        // Each attempt waits up to 50000 ms, with up to 5 retries; with a backoff multiplier of 1,
        // Volley doubles the timeout after each retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 5, 1));// 1=multiplier
        queue.add(jsonObjectRequest);
    }
}
