/*
 * Loads the asset config.json into two static fields, settings (the whole parsed JSON object) and
 * modules (one ModuleConfig per entry of "Modules"), and every getter below reads only those
 * fields. Until load succeeds, settings is an empty object, so string getters return "", flags
 * return false, getSiteID returns 0 and the colour getters use their defaults. Each module entry
 * is turned recursively into plain maps and lists, then dispatched on its "Kind" to a config
 * subclass. Callers get copies of the module list but share the ModuleConfig objects.
 */
package com.caldara.tapwrench.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.util.Log;

import com.caldara.tapwrench.configs.BlogConfig;
import com.caldara.tapwrench.configs.CalendarConfig;
import com.caldara.tapwrench.configs.CentamanConfig;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.configs.MediaArchiveModuleConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.configs.PageConfig;
import com.caldara.tapwrench.configs.PhotoBoothConfig;
import com.caldara.tapwrench.shared.Helpers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The app configuration, read from the asset config.json: site settings, colours, fonts, feature
 * flags and the modules. Every CMS URL in the file starts with its "CMSBaseURL"; when the system
 * property tapwrench.cms.url is set, that prefix is replaced by the property's value.
 */
public class AppConfig {
    public static final String CMS_URL_PROPERTY = "tapwrench.cms.url";
    private static final String TAG = AppConfig.class.getSimpleName();

    /**
     * Never changed in place; load replaces both fields only after the whole file has parsed.
     */
    private static JSONObject settings = new JSONObject();
    private static ArrayList<ModuleConfig> modules = new ArrayList<>();

    public static synchronized void load(Context context) {
        String sourceText = TextAssetUtil.getAssetContent("config.json", context.getAssets());
        // Null when the property is unset, which leaves the text untouched.
        String cmsUrl = System.getProperty(CMS_URL_PROPERTY);
        try {
            JSONObject json = new JSONObject(sourceText);
            String cmsBase = json.optString("CMSBaseURL");
            // An empty base is skipped because String.replace("", x) would insert x before every
            // character, e.g. "ab" becomes "xaxbx".
            if (cmsUrl != null && !cmsBase.isEmpty()) {
                // Plain text substitution of every occurrence in the source, then a fresh parse,
                // so the base is swapped wherever it appears, not only at the start of a value.
                json = new JSONObject(sourceText.replace(cmsBase, cmsUrl));
            }
            ArrayList<ModuleConfig> list = new ArrayList<>();
            JSONArray jsonModules = json.optJSONArray("Modules");
            // A missing or non-array "Modules" gives an empty module list.
            for (int i = 0; jsonModules != null && i < jsonModules.length(); i++) {
                // getJSONObject throws when an entry is not an object, which abandons the whole
                // load.
                list.add(createModuleConfig(toMap(jsonModules.getJSONObject(i))));
            }
            // Reached only when everything parsed; on a JSONException, including the "" that
            // TextAssetUtil returns for an unreadable asset, both fields keep their previous
            // values.
            settings = json;
            modules = list;
        } catch (JSONException e) {
            // Only logged; load returns normally and the caller is not told.
            Log.e(TAG, "Invalid config.json", e);
        }
    }

    /**
     * Builds the config class of the module's kind.
     */
    public static ModuleConfig createModuleConfig(Map<String, Object> map) {
        // A missing or null Kind becomes "", which matches no case and falls to the plain
        // ModuleConfig.
        switch (Helpers.getString(map.get("Kind"), "")) {
            case ModuleConfig.PAGE:
            case ModuleConfig.LINK:
                return new PageConfig(map);
            case ModuleConfig.BLOG:
                return new BlogConfig(map);
            case CalendarConfig.CALENDAR:
            case ModuleConfig.EVENTS:
                return new CalendarConfig(map);
            case CentamanConfig.CENTAMAN:
                return new CentamanConfig(map);
            case ExhibitsModuleConfig.EXHIBITS:
            case ExhibitsModuleConfig.EXHIBITS_V2:
            case ExhibitsModuleConfig.EXHIBITS_COLLECTION_V2:
                return new ExhibitsModuleConfig(map);
            case GuidesConfig.GUIDES:
                return new GuidesConfig(map);
            case MediaArchiveModuleConfig.MEDIA_ARCHIVE:
            case MediaArchiveModuleConfig.MEDIA_ARCHIVE_V2:
                return new MediaArchiveModuleConfig(map);
            case PhotoBoothConfig.PHOTOBOOTH:
                return new PhotoBoothConfig(map);
            default:
                return new ModuleConfig(map);
        }
    }

    /**
     * Keys go into a HashMap, so the JSON key order is not kept.
     */
    private static Map<String, Object> toMap(JSONObject json) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(json.get(key)));
        }
        return map;
    }

    /**
     * Objects become maps and arrays lists, recursively; JSONObject.NULL becomes Java null so
     * Helpers readers treat it as absent. For example {"a":[1,{"b":null}]} becomes
     * {a=[1,{b=null}]}.
     */
    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    // region Modules

    public static ArrayList<ModuleConfig> getModuleConfigs() {
        // A new list each call, so callers may change it without touching the loaded modules.
        return new ArrayList<>(modules);
    }

    /**
     * kind must be non-null; matches keep the config order.
     */
    public static ArrayList<ModuleConfig> getAllModuleConfigFor(String kind) {
        ArrayList<ModuleConfig> result = new ArrayList<>();
        for (ModuleConfig module : getModuleConfigs()) {
            if (kind.equals(module.getKind())) {
                result.add(module);
            }
        }
        return result;
    }

    /**
     * Null when no module has that ID.
     */
    public static ModuleConfig getModuleConfigForID(int id) {
        // With duplicate IDs the first module in config order wins.
        for (ModuleConfig module : getModuleConfigs()) {
            if (module.getId() == id) {
                return module;
            }
        }
        return null;
    }

    /**
     * The first module of that kind on that page part, or null.
     */
    public static ModuleConfig getFirstModuleConfigFor(String kind, Integer pagePartId) {
        for (ModuleConfig module : getAllModuleConfigFor(kind)) {
            // equals compares the Integer values; a null pagePartId never matches, and modules
            // without a page part are skipped.
            if (module.getPagePartID() != null && module.getPagePartID().equals(pagePartId)) {
                return module;
            }
        }
        return null;
    }

    // endregion

    // region Site

    public static String getSiteName() {
        return settings.optString("SiteName");
    }

    public static Long getSiteID() {
        // optLong gives 0 when the key is missing or not a number, so the result is never null.
        return settings.optLong("SiteID");
    }

    public static String getSiteURL() {
        return settings.optString("SiteURL");
    }

    public static String getAPIKey() {
        return settings.optString("APIKey");
    }

    public static String getAPIv3() {
        return settings.optString("APIv3");
    }

    /**
     * No trailing "/": callers append "/" and the file key.
     */
    public static String getAssetsBaseURL() {
        return settings.optString("AssetsBaseURL");
    }

    /**
     * This app shows one site, whose assets all come from the one assets base URL.
     */
    public static String getAssetsBaseURLForSiteID(Long siteID) {
        // siteID is not used.
        return getAssetsBaseURL();
    }

    // endregion

    // region Look

    /**
     * The colours are given as hex without "#", e.g. "1B4F72".
     */
    public static int getBarColor() {
        // For example "1B4F72" becomes "#1B4F72", parsed as the opaque colour 0xFF1B4F72;
        // Color.parseColor throws IllegalArgumentException for text that is not hex of a length it
        // accepts.
        return color("BarColor", "1B4F72");
    }

    public static int getBarTextColor() {
        return color("BarTextColor", "FFFFFF");
    }

    /**
     * An empty or missing value falls back to defaultHex.
     */
    private static int color(String key, String defaultHex) {
        String hex = settings.optString(key);
        return Color.parseColor("#" + (StringUtil.isNullOrEmpty(hex) ? defaultHex : hex));
    }

    public static String getBodyFontName() {
        return settings.optString("BodyFontName");
    }

    public static String getTitleFontName() {
        return settings.optString("TitleFontName");
    }

    public static Spanned fromHtml(String html) {
        return StringUtil.fromHtml(html);
    }

    // endregion

    // region Flags

    public static boolean shouldHideDateDetails() {
        // Each flag is false when its key is missing.
        return settings.optBoolean("HideDateDetails");
    }

    public static boolean shouldHideEndTime() {
        return settings.optBoolean("HideEndTime");
    }

    public static boolean showExtendedSplashScreen() {
        return settings.optBoolean("ShowExtendedSplashScreen");
    }

    public static boolean usesMaps() {
        return settings.optBoolean("UsesMaps");
    }

    public static boolean usesBeacons() {
        return settings.optBoolean("UsesBeacons");
    }

    public static boolean usesBarcodeScanner() {
        return settings.optBoolean("UsesBarcodeScanner");
    }

    public static boolean usesCamera() {
        return settings.optBoolean("UsesCamera");
    }

    public static boolean usesStorage() {
        return settings.optBoolean("UsesStorage");
    }

    public static String reasonToUseBarcodeScanner() {
        return settings.optString("ReasonToUseBarcodeScanner");
    }

    public static String reasonToWriteToStorage() {
        return settings.optString("ReasonToWriteToStorage");
    }

    public static String reasonToReadFromStorage() {
        return settings.optString("ReasonToReadFromStorage");
    }

    // endregion
}
