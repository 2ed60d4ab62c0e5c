/*
 * Turns a broadcast carrying a beacon campaign ID into a screen launch. onReceive looks the
 * campaign up in the default Realm and passes it to retrieveIntentForCampaign, which picks one
 * builder from the campaign's action flags. The events, custom content, exhibits and URL builders
 * set the app's current module and return an Intent for onReceive to start. The two exhibit-detail
 * builders fetch data through BeaconsService and start their activity from the success callback,
 * so they return null and onReceive launches nothing.
 */
package com.caldara.tapwrench.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyError;
import com.caldara.tapwrench.Parcels;
import com.caldara.tapwrench.TapWrenchApplication;
import com.caldara.tapwrench.beacons.BeaconsService;
import com.caldara.tapwrench.configs.ExhibitsModuleConfig;
import com.caldara.tapwrench.configs.ModuleConfig;
import com.caldara.tapwrench.configs.PageConfig;
import com.caldara.tapwrench.custom_content.CustomContentActivity;
import com.caldara.tapwrench.events.EventsActivity;
import com.caldara.tapwrench.exhibits_v1.ExhibitItemActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionItemsActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionsActivity;
import com.caldara.tapwrench.models.ExhibitItem;
import com.caldara.tapwrench.models.ExhibitItemCollection;
import com.caldara.tapwrench.models.cached.CachedBeaconCampaign;
import com.caldara.tapwrench.shared.Helpers;

import io.realm.Realm;

import java.util.Locale;

public class BeaconMessageReceiver extends BroadcastReceiver {

    protected static String TAG = BeaconMessageReceiver.class.getName();

    /**
     * Intent extra key for the campaign ID; a broadcast without it reads as 0, which onReceive
     * treats as no campaign.
     */
    public static String CAMPAIGN_ID = "CAMPAIGN_ID";

    @Override
    public void onReceive(final Context context, Intent intent) {
        // 0 is the default for a missing extra, so an ID of 0 is never looked up successfully: the
        // check below rejects it even if a campaign were found.
        Integer beaconCampaignId = intent.getIntExtra(CAMPAIGN_ID, 0);

        Realm realm = Realm.getDefaultInstance();

        CachedBeaconCampaign cachedBeaconCampaign = CachedBeaconCampaign.getCampaignForID(beaconCampaignId, realm);

        if (beaconCampaignId != 0 && cachedBeaconCampaign != null) {
            // The campaign was read through this Realm instance, so the Intent is built before the
            // Realm is closed.
            final Intent intentForCampaign = retrieveIntentForCampaign(context, cachedBeaconCampaign);

            realm.close();
            if (intentForCampaign != null) {
                // A receiver's Context is not an Activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK for startActivity to succeed here.
                intentForCampaign.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentForCampaign);

            }
        } else {
            realm.close();
            Log.d(TAG, String.format(Locale.US, "Campaign not found for ID: %d", beaconCampaignId));
        }
    }

    public Intent retrieveIntentForCampaign(Context context, CachedBeaconCampaign cachedBeaconCampaign) {

        // The first matching action flag wins, and the item and collection views are tested before
        // the general exhibits action; a campaign matching no flag yields null and nothing is
        // launched.
        if (cachedBeaconCampaign.isExhibitsItemViewAction()) {


            return retrieveExhibitsItemDetailViewIntent(context, cachedBeaconCampaign);

        } else if (cachedBeaconCampaign.isExhibitsCollectionViewAction()) {

            return retrieveExhibitsCollectionViewIntent(context, cachedBeaconCampaign);

        } else if (cachedBeaconCampaign.isExhibitsAction()) {
            return retrieveExhibitsIntent(context, cachedBeaconCampaign);
        } else if (cachedBeaconCampaign.isCalendarAction()) {

            return retrieveCalendarIntent(context, cachedBeaconCampaign);

        } else if (cachedBeaconCampaign.isCustomContentAction()) {

            return retrieveCustomContentIntent(context, cachedBeaconCampaign);

        } else if (cachedBeaconCampaign.isUrlAction()) {
            return retrieveUrlIntentForCampaign(context, cachedBeaconCampaign);
        }
        return null;
    }

    private Intent retrieveExhibitsCollectionViewIntent(final Context context, CachedBeaconCampaign cachedBeaconCampaign) {
        final TapWrenchApplication instance = TapWrenchApplication.getInstance();

        // Picks the first exhibits module config for the campaign's page part ID; with none,
        // nothing is fetched or started.
        final ModuleConfig moduleConfig = AppConfig.getFirstModuleConfigFor(ExhibitsModuleConfig.EXHIBITS, cachedBeaconCampaign.getActionPagePartID());

        if (moduleConfig == null)
            return null;

        final ExhibitsModuleConfig exhibitsConfig = new ExhibitsModuleConfig(moduleConfig.config);



        // The request completes after this method returns, so the activity is started from the
        // callback and the method itself always returns null past the config check.
        BeaconsService.retrieveSubCollection(cachedBeaconCampaign.getActionPagePartID(), cachedBeaconCampaign.getActionExhibitCollectionId(),
                instance.getRequestQueue(), new BeaconsService.BeaconsServiceSubCollectionListener() {

                    @Override
                    public void onSuccess(ExhibitItemCollection collection) {
                        Log.d(TapWrenchApplication.class.toString(), collection.toString());

                        instance.setCurrentModule(exhibitsConfig);

                        // A collection with items opens its item list at position 0; an empty one
                        // falls back to a map of the collection's map location, which may give no
                        // Intent, in which case nothing opens.
                        if (collection.getItems().size() > 0) {

                                Intent intentForCampaign = ExhibitsCollectionItemsActivity.startingIntentWithExtras(exhibitsConfig, 0, collection, context);
                                // SINGLE_TOP reuses the activity if it is already on top; NEW_TASK
                                // is needed because the context is the receiver's.
                                intentForCampaign.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intentForCampaign);

                        } else {

                            Intent intent = Helpers.mapStartingIntentWithConfig(exhibitsConfig, collection.getMapLocation(), context);

                            if (intent != null) {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                            }
                        }

                    }


                    @Override
                    public void onError(VolleyError e) {
                    // A failed fetch is only logged, so the beacon event produces no visible
                    // screen.
                    Log.d(TapWrenchApplication.class.toString(), e.toString());
                }
            });
        return null;

    }

    private Intent retrieveExhibitsItemDetailViewIntent(final Context context, CachedBeaconCampaign cachedBeaconCampaign) {

        final TapWrenchApplication instance = TapWrenchApplication.getInstance();

        final ModuleConfig moduleConfig = AppConfig.getFirstModuleConfigFor(ExhibitsModuleConfig.EXHIBITS, cachedBeaconCampaign.getActionPagePartID());

        if (moduleConfig == null)
            return null;


        // Fetches the single exhibit item named by the campaign's page part, collection and map
        // location IDs; as with collections, the launch happens in the callback and the method
        // returns null.
        BeaconsService.retrievePPDetail(cachedBeaconCampaign.getActionPagePartID(), cachedBeaconCampaign.getActionExhibitCollectionId(), cachedBeaconCampaign.getActionLocatorMapLocationId(),
                instance.getRequestQueue(), new BeaconsService.BeaconsServicePPDetailListener() {
                    @Override
                    public void onSuccess(ExhibitItem item) {
                        Log.d(TapWrenchApplication.class.toString(), item.toString());
                        instance.setCurrentModule(moduleConfig);
                        Intent intentForCampaign = new Intent(context, ExhibitItemActivity.class);
                        intentForCampaign.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The fetched item travels to ExhibitItemActivity as an extra under the
                        // Parcels.EXHIBIT_ITEM key.
                        intentForCampaign.putExtra(Parcels.EXHIBIT_ITEM.toString(), item);
                        context.startActivity(intentForCampaign);
                    }


                    @Override
                    public void onError(VolleyError e) {
                        Log.d(TapWrenchApplication.class.toString(), e.toString());
                    }
                });
        return null;
    }

    public Intent retrieveUrlIntentForCampaign(Context context, CachedBeaconCampaign cachedBeaconCampaign) {
        // URL campaigns need no module config lookup: a page config is built straight from the
        // campaign's URL and message.
        PageConfig pageConfig = PageConfig.newInstance(cachedBeaconCampaign.getActionURL(), cachedBeaconCampaign.getActionMessage());
        TapWrenchApplication.getInstance().setCurrentModule(pageConfig);
        return Helpers.startingIntentWithConfig(pageConfig, context);
    }

    public Intent retrieveCalendarIntent(Context context, CachedBeaconCampaign cachedBeaconCampaign) {
        // An events campaign opens EventsActivity only if a module config for its page part
        // exists; otherwise null means no launch.
        ModuleConfig moduleConfig = AppConfig.getFirstModuleConfigFor(ModuleConfig.EVENTS, cachedBeaconCampaign.getActionPagePartID());
        if (moduleConfig == null)
            return null;

        TapWrenchApplication.getInstance().setCurrentModule(moduleConfig);
        return new Intent(context, EventsActivity.class);
    }

    public Intent retrieveCustomContentIntent(Context context, CachedBeaconCampaign cachedBeaconCampaign) {
        // Same pattern as the calendar builder, using the custom content module type.
        ModuleConfig moduleConfig = AppConfig.getFirstModuleConfigFor(ModuleConfig.CUSTOMCONTENT, cachedBeaconCampaign.getActionPagePartID());
        if (moduleConfig == null)
            return null;

        TapWrenchApplication.getInstance().setCurrentModule(moduleConfig);
        return new Intent(context, CustomContentActivity.class);
    }

    public Intent retrieveExhibitsIntent(Context context, CachedBeaconCampaign cachedBeaconCampaign) {

        // The general exhibits action opens the collections list for the first exhibits module
        // config matching the page part ID.
        ModuleConfig moduleConfig = AppConfig.getFirstModuleConfigFor(ExhibitsModuleConfig.EXHIBITS, cachedBeaconCampaign.getActionPagePartID());
        if (moduleConfig == null) {
            return null;
        }
        TapWrenchApplication.getInstance().setCurrentModule(moduleConfig);


            return new Intent(context, ExhibitsCollectionsActivity.class);

    }

}
