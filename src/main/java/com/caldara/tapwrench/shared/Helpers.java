package com.caldara.tapwrench.shared;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.caldara.tapwrench.DrawerNavigationActivity;
import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.guides.GuideMapViewActivity;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.Position;
import com.caldara.tapwrench.util.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers: lenient reads of configuration values, dates, and the intents and fragments
 * that carry a module config.
 */
public class Helpers {

    /**
     * Extra (or fragment argument) that carries the module config.
     */
    public static final String ARG_CONFIG = "kConfig";
    /**
     * Extra (or fragment argument) asking the screen to show the Up button.
     */
    public static final String ARG_SHOW_UP = "ShowUpButton";

    /**
     * DATE_TIME_SITEWRENCH is the CMS's local time ("2024-05-01T18:30:00"); DATE_TIME_UNIVERSAL is
     * UTC, optionally with fractions and a trailing Z ("2024-05-01T16:30:00.000Z").
     */
    public enum DateFormatType {
        DATE_TIME_SITEWRENCH,
        DATE_TIME_UNIVERSAL
    }

    public static boolean getBoolean(Object value) {
        return getBoolean(value, false);
    }

    public static boolean getBoolean(Object value, boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return parseBoolean((String) value);
        }
        return defaultValue;
    }

    public static String getString(Object value) {
        return getString(value, null);
    }

    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static int parseInt(Object value) {
        return parseInt(value, 0);
    }

    public static int parseInt(Object value, int defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? defaultValue : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long parseLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0 : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static double parseDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * "true", "yes" and "1" (any case) are true; anything else is false.
     */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim().toLowerCase(Locale.US);
        return v.equals("true") || v.equals("yes") || v.equals("1");
    }

    /**
     * JSON nulls arrive as null or as the text "null"; both become "".
     */
    public static String sanitizeNotNull(String value) {
        return (value == null || value.equals("null")) ? "" : value;
    }

    /**
     * Null when the text is empty or not a date of that format.
     */
    public static Date convertStringToDate(String value, DateFormatType type) {
        if (value == null || value.trim().isEmpty() || value.equals("null")) {
            return null;
        }
        String text = value.trim();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        if (type == DateFormatType.DATE_TIME_UNIVERSAL) {
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (text.endsWith("Z")) {
                text = text.substring(0, text.length() - 1);
            }
            int fraction = text.indexOf('.');
            if (fraction > 0) {
                text = text.substring(0, fraction);
            }
        }
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Saved state when there is one, else the fragment's arguments.
     */
    public static Bundle getExtrasBundle(Bundle savedInstanceState, Bundle arguments) {
        return savedInstanceState != null ? savedInstanceState : arguments;
    }

    /**
     * Saved state when there is one, else the intent's extras.
     */
    public static Bundle getExtrasBundle(Bundle savedInstanceState, Intent intent) {
        return getExtrasBundle(savedInstanceState, intent == null ? null : intent.getExtras());
    }

    /**
     * Opens the screen that shows the module's kind.
     */
    public static Intent startingIntentWithConfig(ModuleConfig config, Context context) {
        return startingIntentWithConfig(config, config.getActivity(), context);
    }

    public static Intent startingIntentWithConfig(ModuleConfig config, Class activityClass, Context context) {
        return startingIntentWithConfig(config, activityClass, false, context);
    }

    public static Intent startingIntentWithConfig(ModuleConfig config, Class activityClass, boolean showUpButton, Context context) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(ARG_CONFIG, config);
        intent.putExtra(ARG_SHOW_UP, showUpButton);
        return intent;
    }

    public static Fragment newInstance(String fragmentClassName, ModuleConfig config) {
        return newInstance(fragmentClassName, config, false);
    }

    /**
     * A new fragment of that class whose arguments carry the config.
     */
    public static Fragment newInstance(String fragmentClassName, ModuleConfig config, boolean showUpButton) {
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(fragmentClassName).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create fragment " + fragmentClassName, e);
        }
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONFIG, config);
        args.putBoolean(ARG_SHOW_UP, showUpButton);
        fragment.setArguments(args);
        return fragment;
    }

    public static Intent getHomeActivityIntent(Context context) {
        return getHomeActivityIntent(context, DrawerNavigationActivity.class);
    }

    public static Intent getHomeActivityIntent(Context context, Class homeClass) {
        Intent intent = new Intent(context, homeClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The HOME module, so the drawer home does not show whichever module was current.
        ArrayList<ModuleConfig> homes = AppConfig.getAllModuleConfigFor(ModuleConfig.HOME);
        if (!homes.isEmpty()) intent.putExtra(ARG_CONFIG, homes.get(0));
        return intent;
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The map screen for one place, or null when the place has no coordinates.
     */
    public static Intent mapStartingIntentWithConfig(ModuleConfig config, GeographicMapLocation location, Context context) {
        if (location == null) {
            return null;
        }
        Position position = location.getPosition();
        if (position == null || (position.getLatitude() == 0 && position.getLongitude() == 0)) {
            return null;
        }
        ArrayList<GeographicMapLocation> locations = new ArrayList<>();
        locations.add(location);
        GuidesConfig guidesConfig = config instanceof GuidesConfig ? (GuidesConfig) config : new GuidesConfig(config.config);
        return GuideMapViewActivity.startingIntentWithExtras(guidesConfig, locations, context);
    }
}
