/*
 * Builds CMS request URLs from the configured API base and adds one Volley request per call; each
 * response is then handled through Volley's callback delivery. Campaign downloads are written into
 * the Realm cache and report nothing back. The two lookups turn the JSON into a model and answer
 * their listener once, with either the model or an error.
 */
package com.caldara.tapwrench.beacons;

import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.cached.CachedBeaconCampaign;
import com.caldara.tapwrench.util.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Locale;

import io.realm.Realm;

/**
 * Beacon requests to the CMS: the site's campaigns (cached for BeaconMessageReceiver), and the
 * exhibit collection or item that a campaign opens.
 */
public class BeaconsService {

    private static final String TAG = BeaconsService.class.getSimpleName();

    /**
     * Each retrieveSubCollection call ends in exactly one of these two callbacks.
     */
    public interface BeaconsServiceSubCollectionListener {
        void onSuccess(ExhibitItemCollection collection);

        void onError(VolleyError e);
    }

    public interface BeaconsServicePPDetailListener {
        void onSuccess(ExhibitItem item);

        void onError(VolleyError e);
    }

    /**
     * Replaces the cached campaigns with the site's current ones; on failure the cache stays.
     */
    public static void downloadCampaigns(RequestQueue queue) {
        // For site 12, the URL is the API base followed by "/beacons/campaigns/?siteId=12".
        // Locale.US keeps the digits ASCII.
        String url = String.format(Locale.US, "%s/beacons/campaigns/?siteId=%d", AppConfig.getAPIv3(), AppConfig.getSiteID());
        queue.add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The delete and the inserts share one transaction, so the cache moves from the
                // old campaign set to the new one in a single commit. Array items that are not
                // objects are skipped.
                try (Realm realm = Realm.getDefaultInstance()) {
                    realm.beginTransaction();
                    realm.delete(CachedBeaconCampaign.class);
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject json = response.optJSONObject(i);
                        if (json != null) {
                            realm.copyToRealmOrUpdate(new CachedBeaconCampaign(json));
                        }
                    }
                    realm.commitTransaction();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed download is only logged, and the previously cached campaigns stay in
                // use.
                Log.d(TAG, "Campaigns not downloaded: " + error);
            }
        }));
    }

    public static void retrieveSubCollection(Integer pagePartId, Integer collectionId, RequestQueue queue,
                                             final BeaconsServiceSubCollectionListener listener) {
        // Argument order differs from the URL: collection 5 with page part 9 gives
        // "/beacons/collections/5/?pagePartId=9".
        String url = String.format(Locale.US, "%s/beacons/collections/%d/?pagePartId=%d", AppConfig.getAPIv3(), collectionId, pagePartId);
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ExhibitItemCollection collection;
                // Any parsing exception becomes a ParseError, so listeners see a single error
                // type. onSuccess is called outside the try, so an exception thrown by the
                // listener is not reported as a parse error.
                try {
                    collection = new ExhibitItemCollection(response);
                } catch (Exception e) {
                    listener.onError(new ParseError(e));
                    return;
                }
                listener.onSuccess(collection);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }));
    }

    public static void retrievePPDetail(Integer pagePartId, Integer collectionId, Integer locationId, RequestQueue queue,
                                        final BeaconsServicePPDetailListener listener) {
        // For collection 5, location 7 and page part 9, the URL ends in
        // "/beacons/collections/5/items/7/?pagePartId=9".
        String url = String.format(Locale.US, "%s/beacons/collections/%d/items/%d/?pagePartId=%d", AppConfig.getAPIv3(), collectionId, locationId, pagePartId);
        queue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ExhibitItem item;
                try {
                    item = new ExhibitItem(response);
                } catch (Exception e) {
                    listener.onError(new ParseError(e));
                    return;
                }
                listener.onSuccess(item);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(error);
            }
        }));
    }
}
