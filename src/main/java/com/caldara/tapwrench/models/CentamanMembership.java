/*
 * Keeps the device's Centaman membership in SharedPreferences and refreshes it from the membership
 * service over Volley. The constructor loads every stored field, callers change the public fields,
 * and save() writes them all back; separate instances share the stored file but not their
 * in-memory fields. retrieveMembershipWith posts a lookup, replaces the members from the reply,
 * marks the membership present, stores it, and while it is unverified mails the stored
 * verification code through sendVerificationCode. reset clears the state and stores that at once.
 */
package com.caldara.tapwrench.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.caldara.tapwrench.R;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.CentamanVerificationHandler;
import com.caldara.tapwrench.util.CentamanVerificationHandler.ResponseType;
import com.caldara.tapwrench.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The Centaman membership stored on this device. Each instance reads the stored state when it is
 * created; save() writes it back.
 */
public class CentamanMembership {
    /**
     * Every instance reads and writes this one private preferences file.
     */
    static final String PREFERENCES_NAME = "CentamanMembership";
    /** A stored membership older than this is fetched again when its card shows. */
    static final long UPDATE_INTERVAL_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * Every request sent from here carries this tag, so the queue can cancel them together.
     */
    static final String REQUEST_TAG = "CentamanRequestsTag";

    public boolean isPresent;
    public boolean isVerified;
    public boolean isPrimary;
    public int numberOfChildren;
    public String membershipID;
    public String email;
    public String lastName;
    public String verificationCode;
    public ArrayList<CentamanMember> members = new ArrayList<>();
    /**
     * Milliseconds since the epoch of the last successful lookup; 0 means never, which makes
     * needsUpdating true for a present membership.
     */
    private long lastUpdated;

    private final Context context;

    public CentamanMembership(Context context) {
        // The application context is kept so the instance can outlive the screen that created it
        // while still reaching preferences and strings.
        this.context = context.getApplicationContext();
        SharedPreferences preferences = getPreferences();
        isPresent = preferences.getBoolean("IsPresent", false);
        isVerified = preferences.getBoolean("IsVerified", false);
        isPrimary = preferences.getBoolean("IsPrimary", false);
        numberOfChildren = preferences.getInt("NumberOfChildren", 0);
        membershipID = preferences.getString("MembershipID", null);
        email = preferences.getString("Email", null);
        lastName = preferences.getString("LastName", null);
        verificationCode = preferences.getString("VerificationCode", null);
        lastUpdated = preferences.getLong("LastUpdated", 0);
        try {
            // setMembers replaces the list before parsing, so stored members that fail partway
            // would leave a partial list; clearing it means an unreadable stored value yields no
            // members.
            setMembers(new JSONArray(preferences.getString("Members", "[]")));
        } catch (JSONException e) {
            members.clear();
        }
    }

    public String getEmail() {
        return email;
    }

    public void save() {
        JSONArray storedMembers = new JSONArray();
        // If a member cannot be turned into JSON, the array keeps the members written before it
        // and the other fields are still stored.
        try {
            for (CentamanMember member : members) {
                storedMembers.put(member.toJSON());
            }
        } catch (JSONException e) {
            Log.e("Centaman", "Could not store the members", e);
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a new instance created right after sees these values.
        getPreferences().edit()
                .putBoolean("IsPresent", isPresent)
                .putBoolean("IsVerified", isVerified)
                .putBoolean("IsPrimary", isPrimary)
                .putInt("NumberOfChildren", numberOfChildren)
                .putString("MembershipID", membershipID)
                .putString("Email", email)
                .putString("LastName", lastName)
                .putString("VerificationCode", verificationCode)
                .putLong("LastUpdated", lastUpdated)
                .putString("Members", storedMembers.toString())
                .apply();
    }

    /**
     * Forgets the membership and stores that. With includeLoginDetails the email, last name and
     * membership ID go too; without it they stay stored, and the sign-up form shows them again.
     */
    public void reset(boolean includeLoginDetails) {
        isPresent = false;
        isVerified = false;
        isPrimary = false;
        numberOfChildren = 0;
        verificationCode = null;
        members.clear();
        // Zero makes the membership look never fetched.
        lastUpdated = 0;
        if (includeLoginDetails) {
            email = null;
            lastName = null;
            membershipID = null;
        }
        save();
    }

    public boolean needsUpdating() {
        // Only a present membership can need updating; an absent one with an old or zero timestamp
        // returns false.
        return isPresent && System.currentTimeMillis() - lastUpdated > UPDATE_INTERVAL_MILLIS;
    }

    /**
     * Looks the membership up by email, last name and membership ID. A membership not yet on this
     * device asks for an activation, which the service refuses past the membership's activation
     * limit; a stored one is updated even then. An unverified membership gets its code mailed.
     */
    public void retrieveMembershipWith(final CentamanConfig config, final RequestQueue queue, final CentamanVerificationHandler handler) {
        String url = Helpers.getString(config.config.get("APIURL")) + "/members/lookup";
        JSONObject body = new JSONObject();
        try {
            body.put("Username", config.getApiUsername());
            body.put("Password", config.getApiPassword());
            body.put("ClientCode", config.getClientCode());
            body.put("AppID", config.getAppID());
            body.put("Email", email);
            body.put("LastName", lastName);
            body.put("MemberID", membershipID);
            // Activation is asked for only when no membership is yet stored here, so refreshing a
            // stored one does not use up an activation.
            body.put("Activate", !isPresent);
        } catch (JSONException e) {
            handler.onFailure(e.getMessage());
            return;
        }

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String status = response.optString("Status");
                if ("MemberNotFound".equals(status)) {
                    handler.onCompletion(false, context.getString(R.string.centaman_member_not_found), ResponseType.MemberNotFound);
                    return;
                }

                boolean limitReached = "ActivationLimitReached".equals(status);
                String limitMessage = context.getString(R.string.centaman_activation_limit_reached);
                // The limit only blocks a first activation; for a present membership the lookup
                // continues and the reply's members are stored.
                if (limitReached && !isPresent) {
                    handler.onCompletion(false, limitMessage, ResponseType.ActiviationLimitReached);
                    return;
                }

                try {
                    // A reply without a readable "Members" array fails the whole lookup before any
                    // other field is changed, though members may already hold the entries parsed
                    // before the failure.
                    setMembers(response.getJSONArray("Members"));
                } catch (JSONException e) {
                    handler.onFailure(e.getMessage());
                    return;
                }
                isPresent = true;
                isPrimary = response.optBoolean("IsPrimary");
                numberOfChildren = response.optInt("NumberOfChildren");
                lastUpdated = System.currentTimeMillis();
                // An existing code is kept so a code mailed earlier stays valid; a new one is made
                // only when none is stored.
                if (!isVerified && StringUtil.isNullOrEmpty(verificationCode)) {
                    // nextInt(1000000) gives 0 to 999999 and "%06d" pads it to six digits, so 42
                    // becomes "000042".
                    verificationCode = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
                }
                // Saving comes before the mail so the code the user receives is already stored
                // when they enter it.
                save();

                if (!isVerified) {
                    // The code is mailed again on each lookup while the membership stays
                    // unverified.
                    sendVerificationCode(config, queue);
                }

                if (limitReached) {
                    // For a present membership at its limit the call still counts as a success,
                    // but the handler gets the limit message as well.
                    handler.onCompletion(true, limitMessage, ResponseType.ActiviationLimitReached);
                } else {
                    handler.onCompletion(true, null, ResponseType.Success);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    // When the server sent an error body, its raw bytes are passed on as text;
                    // otherwise Volley's message, which may be null.
                    handler.onFailure(new String(error.networkResponse.data));
                } else {
                    handler.onFailure(error.getMessage());
                }
            }
        };

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body, listener, errorListener);
        request.setTag(REQUEST_TAG);
        queue.add(request);
    }

    /**
     * Asks the venue's mail service to send the verification code to the membership's email.
     */
    private void sendVerificationCode(CentamanConfig config, RequestQueue queue) {
        JSONObject body = new JSONObject();
        try {
            body.put("Email", email);
            body.put("LastName", lastName);
            body.put("MembershipID", membershipID);
            body.put("VenueName", config.getVenueName());
            body.put("Code", verificationCode);
        } catch (JSONException e) {
            Log.e("Centaman", "Could not build the verification mail", e);
            return;
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, config.getVerificationURL(), body, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Centaman", "The verification mail was not sent", error);
            }
        });
        request.setTag(REQUEST_TAG);
        queue.add(request);
    }

    /**
     * Builds a fresh list rather than clearing the old one; getJSONObject throws when an element
     * is not an object, ending the parse there.
     */
    private void setMembers(JSONArray array) throws JSONException {
        members = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            members.add(new CentamanMember(array.getJSONObject(i)));
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
