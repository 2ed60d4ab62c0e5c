/*
 * Builds a one-line address from a location JSON object, preferring a ready FullAddress and
 * otherwise joining address, city, state and postal code.
 */
package com.caldara.tapwrench.exhibits_v2;

import com.caldara.tapwrench.util.StringUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Helpers extends com.caldara.tapwrench.shared.Helpers {
    public static String getAddressFromData(JSONObject locationData) throws JSONException {
        // Missing keys stay empty strings and are skipped below; with no keys at all the result is
        // an empty string.
        String address = "", city = "", state="", zip="";
        String fullAddress = "";
        if (locationData.has("Address"))
            address = locationData.getString("Address");
        if (locationData.has("City"))
            city = locationData.getString("City");
        if (locationData.has("State"))
            state = locationData.getString("State");
        if (locationData.has("PostalCode"))
            zip = locationData.getString("PostalCode");
        if (locationData.has("FullAddress"))
            fullAddress = locationData.getString("FullAddress");
        else {
            // build the address
            if (!StringUtil.isNullOrEmpty(address))
                fullAddress = String.format(Locale.US,"%s,",address);
            if (!StringUtil.isNullOrEmpty(city))
                fullAddress = String.format(Locale.US,"%s %s,",fullAddress.trim(), city);
            if (!StringUtil.isNullOrEmpty(state))
                fullAddress = String.format(Locale.US, "%s %s", fullAddress.trim(), state);
            if (!StringUtil.isNullOrEmpty(zip))
                fullAddress = String.format(Locale.US, "%s %s", fullAddress.trim(), zip);
        }
        return fullAddress;
    }
}
