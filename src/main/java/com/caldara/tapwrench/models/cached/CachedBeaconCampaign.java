package com.caldara.tapwrench.models.cached;

import com.caldara.tapwrench.shared.Helpers;

import org.json.JSONObject;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A beacon campaign as the CMS lists it, cached at start so that a beacon broadcast can be turned
 * into a screen without the network. The action type names the module kind the campaign opens;
 * an exhibits campaign with a collection opens that collection, and with a map location too, that
 * item.
 */
public class CachedBeaconCampaign extends RealmObject {

    @PrimaryKey
    private Integer id = 0;
    private String actionType;
    private Integer actionPagePartID = 0;
    private Integer actionExhibitCollectionId = 0;
    private Integer actionLocatorMapLocationId = 0;
    private String actionURL;
    private String actionMessage;

    public CachedBeaconCampaign() {
    }

    public CachedBeaconCampaign(JSONObject json) {
        this.id = json.optInt("ID");
        this.actionType = json.optString("ActionType");
        this.actionPagePartID = json.optInt("ActionPagePartID");
        this.actionExhibitCollectionId = json.optInt("ActionExhibitCollectionID");
        this.actionLocatorMapLocationId = json.optInt("ActionLocatorMapLocationID");
        this.actionURL = Helpers.getString(json.opt("ActionURL"), "");
        this.actionMessage = Helpers.getString(json.opt("ActionMessage"), "");
    }

    /**
     * The cached campaign with that id, or null.
     */
    public static CachedBeaconCampaign getCampaignForID(Integer id, Realm realm) {
        return realm.where(CachedBeaconCampaign.class).equalTo("id", id).findFirst();
    }

    public boolean isExhibitsAction() {
        return "EXHIBITS".equalsIgnoreCase(actionType);
    }

    public boolean isExhibitsCollectionViewAction() {
        return isExhibitsAction() && actionExhibitCollectionId > 0;
    }

    public boolean isExhibitsItemViewAction() {
        return isExhibitsCollectionViewAction() && actionLocatorMapLocationId > 0;
    }

    public boolean isCalendarAction() {
        return "CALENDAR".equalsIgnoreCase(actionType);
    }

    public boolean isCustomContentAction() {
        return "CUSTOMCONTENT".equalsIgnoreCase(actionType);
    }

    public boolean isUrlAction() {
        return "URL".equalsIgnoreCase(actionType);
    }

    public Integer getActionPagePartID() {
        return actionPagePartID;
    }

    public Integer getActionExhibitCollectionId() {
        return actionExhibitCollectionId;
    }

    public Integer getActionLocatorMapLocationId() {
        return actionLocatorMapLocationId;
    }

    public String getActionURL() {
        return actionURL;
    }

    public String getActionMessage() {
        return actionMessage;
    }
}
