// Stand-in for the guide map view: a map renderer cannot run here (see the class comment).
package com.caldara.tapwrench.guides;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.caldara.tapwrench.calendars.Helpers;
import com.caldara.tapwrench.configs.GuidesConfig;
import com.caldara.tapwrench.models.GeographicMapLocation;
import com.caldara.tapwrench.models.Position;
import com.caldara.tapwrench.shared.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Stand-in for the map view (a map renderer cannot run here): lists the places by name and
 * address, and hands a tapped place to the device's maps app with a geo: intent.
 */
public class GuideMapViewActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Package-private key, so other classes in the guides package can read or write the same
     * extra.
     */
    static final String MAP_LOCATIONS = "MapLocations";
    /**
     * Kept so onItemClick can map a tapped row back to its location: row i was built from element
     * i.
     */
    private ArrayList<GeographicMapLocation> mLocations;

    public static Intent startingIntentWithExtras(GuidesConfig config, ArrayList<GeographicMapLocation> locations, Context packageContext) {
        Intent intent = Helpers.startingIntentWithConfig(config, GuideMapViewActivity.class, packageContext);
        // For example, a page part id of 12 gives the ScreenName 'Guide Map for 12'.
        intent.putExtra("ScreenName", String.format(Locale.US, "Guide Map for %d", config.getPagePartID()));
        intent.putParcelableArrayListExtra(MAP_LOCATIONS, locations);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocations = getIntent().getParcelableArrayListExtra(MAP_LOCATIONS);
        // Without the list extra there is nothing to show, so the screen closes.
        if (mLocations == null) {
            finish();
            return;
        }
        ArrayList<String> rows = new ArrayList<>();
        for (GeographicMapLocation location : mLocations) {
            rows.add(location.getName() + "\n" + Helpers.sanitizeNotNull(location.getAddress()));
        }
        // The list view built in code is the whole content, so no layout resource is inflated.
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GeographicMapLocation location = mLocations.get(position);
        Position p = location.getPosition();
        // Locale.US keeps '.' as the decimal mark, and %f writes six decimals: latitude 51.5 and
        // longitude -0.12 give geo:51.500000,-0.120000?q=<address>(<name>).
        String geo = String.format(Locale.US, "geo:%f,%f?q=%s(%s)", p.getLatitude(), p.getLongitude(),
                Helpers.sanitizeNotNull(location.getAddress()), location.getName());
        try {
            // With no app able to handle geo: URIs, startActivity throws
            // ActivityNotFoundException; it is logged and the tap does nothing.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(geo)));
        } catch (ActivityNotFoundException ex) {
            Log.w("GuideMap", "No maps app for " + geo);
        }
    }
}
