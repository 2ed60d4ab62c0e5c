/*
 * Holds one app module's settings: the raw map it was built from, plus typed fields read from that
 * map with defaults. It also maps the module's kind string to the activity or fragment that shows
 * the module. A config is built either from the map or from a Parcel. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them, and subclasses append their own
 * fields after. The content key and site fall back to app-wide values when the module sets none,
 * and equality compares id, kind, page part, title and URL.
 */
package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.DrawerNavigationActivity;
import com.caldara.tapwrench.calendars.CalendarActivity;
import com.caldara.tapwrench.centaman.CentamanActivity;
import com.caldara.tapwrench.custom_content.CustomContentActivity;
import com.caldara.tapwrench.events.EventsActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionItemsActivity;
import com.caldara.tapwrench.exhibits_v2.ExhibitsCollectionsActivity;
import com.caldara.tapwrench.guides.GuidesActivity;
import com.caldara.tapwrench.media_archive.MediaEpisodesActivity;
import com.caldara.tapwrench.photobooth.PhotoBoothFramesActivity;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.AppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One module of the app configuration: its raw settings map plus the fields every module has.
 * Subclasses read their own keys from the map. The fields are copies, so setters never change
 * the map, which other configs built from it may share.
 */
public class ModuleConfig implements Parcelable {
    public static final String PAGE = "PAGE";
    public static final String LINK = "LINK";
    public static final String HOME = "HOME";
    public static final String BLOG = "BLOG";
    public static final String PHOTOGALLERY = "PHOTOGALLERY";
    public static final String EVENTS = "EVENTS";
    public static final String CUSTOMCONTENT = "CUSTOMCONTENT";

    /**
     * Public and mutable; subclasses read their own keys from it. Both constructors leave it
     * non-null, since a null map becomes an empty HashMap.
     */
    public Map<String, Object> config;

    private int id;
    private String title;
    private String kind;
    private String screenName;
    /**
     * Boxed, so it can hold null. writeToParcel writes a null as 0, so after a parcel round trip
     * the value is never null.
     */
    private Integer pagePartID;
    private String url;
    private String banner;
    private boolean openLinksInSafari;
    private String apiKey;
    /**
     * 0 means not set, in which case getSiteIDForContent uses the app's site.
     */
    private long siteID;

    public static Parcelable.Creator<ModuleConfig> CREATOR = new Parcelable.Creator<ModuleConfig>() {
        @Override
        public ModuleConfig createFromParcel(Parcel in) {
            return new ModuleConfig(in);
        }

        @Override
        public ModuleConfig[] newArray(int size) {
            return new ModuleConfig[size];
        }
    };

    public ModuleConfig(Map<String, Object> map) {
        // A null map becomes an empty one, so the reads below take their defaults.
        config = map != null ? map : new HashMap<String, Object>();
        id = Helpers.parseInt(config.get("ID"));
        title = Helpers.getString(config.get("Title"), "");
        kind = Helpers.getString(config.get("Kind"), "");
        // Defaults to the title when no ScreenName is given: Title "News" with no ScreenName gives
        // "News".
        screenName = Helpers.getString(config.get("ScreenName"), title);
        pagePartID = Helpers.parseInt(config.get("PagePartID"));
        url = Helpers.getString(config.get("URL"), "");
        banner = Helpers.getString(config.get("Banner"), "");
        openLinksInSafari = Helpers.getBoolean(config.get("OpenLinksInSafari"), false);
        // Read without a default; getApiKeyForContent falls back to the app key when this is null
        // or empty.
        apiKey = Helpers.getString(config.get("APIKey"));
        siteID = Helpers.parseLong(config.get("SiteID"));
    }

    /**
     * Reads what writeToParcel writes, in the same order; subclasses read their fields after.
     */
    @SuppressWarnings("unchecked")
    public ModuleConfig(Parcel in) {
        config = new HashMap<>();
        // Map values are read with this class's loader so that Parcelable values in the map can be
        // rebuilt.
        in.readMap(config, ModuleConfig.class.getClassLoader());
        id = in.readInt();
        title = in.readString();
        kind = in.readString();
        screenName = in.readString();
        // readInt always yields a number, so a null pagePartID, written as 0, comes back as 0 and
        // not null.
        pagePartID = in.readInt();
        url = in.readString();
        banner = in.readString();
        openLinksInSafari = in.readInt() == 1;
        apiKey = in.readString();
        siteID = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeMap(config);
        out.writeInt(id);
        out.writeString(title);
        out.writeString(kind);
        out.writeString(screenName);
        // A null page part is written as 0, and the parcel constructor reads it back as 0.
        out.writeInt(pagePartID == null ? 0 : pagePartID);
        out.writeString(url);
        out.writeString(banner);
        out.writeInt(openLinksInSafari ? 1 : 0);
        out.writeString(apiKey);
        out.writeLong(siteID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The activity that shows a module of this kind. Modules shown by a fragment open in the
     * drawer screen, which picks the fragment through getFragmentClassName().
     */
    public Class getActivity() {
        // Kinds not listed here, including PAGE, LINK, BLOG, PHOTOGALLERY, HOME and the empty
        // string, fall through to DrawerNavigationActivity.
        switch (kind) {
            case CalendarConfig.CALENDAR:
                return CalendarActivity.class;
            case EVENTS:
                return EventsActivity.class;
            case CUSTOMCONTENT:
                return CustomContentActivity.class;
            case CentamanConfig.CENTAMAN:
                return CentamanActivity.class;
            case ExhibitsModuleConfig.EXHIBITS:
            // Both exhibits kinds open the collections list, while EXHIBITS_COLLECTION_V2 goes
            // straight to a collection's items.
            case ExhibitsModuleConfig.EXHIBITS_V2:
                return ExhibitsCollectionsActivity.class;
            case ExhibitsModuleConfig.EXHIBITS_COLLECTION_V2:
                return ExhibitsCollectionItemsActivity.class;
            case GuidesConfig.GUIDES:
                return GuidesActivity.class;
            case MediaArchiveModuleConfig.MEDIA_ARCHIVE:
            case MediaArchiveModuleConfig.MEDIA_ARCHIVE_V2:
                return MediaEpisodesActivity.class;
            case PhotoBoothConfig.PHOTOBOOTH:
                return PhotoBoothFramesActivity.class;
            default:
                return DrawerNavigationActivity.class;
        }
    }

    /**
     * The fragment that DrawerNavigationActivity shows for this module, or null when the module
     * has its own activity or an unknown kind.
     */
    public String getFragmentClassName() {
        // Only kinds that DrawerNavigationActivity shows get a name. The class is given as a
        // string and so is resolved at run time.
        switch (kind) {
            case PAGE:
            case LINK:
                return "com.caldara.tapwrench.page.WebFragment";
            case BLOG:
                return "com.caldara.tapwrench.blogs.BlogItemsFragment";
            case PHOTOGALLERY:
                return "com.caldara.tapwrench.photos.PhotoGalleryFragment";
            case HOME:
                return "com.caldara.hopechurch.HopeHomeFragment";
            default:
                return null;
        }
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public Integer getPagePartID() {
        return pagePartID;
    }

    public void setPagePartID(Integer pagePartID) {
        this.pagePartID = pagePartID;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The name of a drawable shown as the module's banner, or "".
     */
    public String getBanner() {
        return banner;
    }

    /**
     * Whether links leave the app for the device's browser (the setting keeps its iOS name).
     */
    public boolean isOpenLinksInSafari() {
        return openLinksInSafari;
    }

    /**
     * The module's own content API key, else the site's.
     */
    public String getApiKeyForContent() {
        // An empty module key counts as unset: "" gives AppConfig.getAPIKey().
        return apiKey != null && !apiKey.isEmpty() ? apiKey : AppConfig.getAPIKey();
    }

    /**
     * The module's own content site, else the app's site.
     */
    public long getSiteIDForContent() {
        // A site id of 0 counts as unset, and a null app site id also gives 0.
        if (siteID != 0) {
            return siteID;
        }
        Long appSiteID = AppConfig.getSiteID();
        return appSiteID == null ? 0 : appSiteID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass keeps a subclass config from equaling a base config with the same
        // fields.
        if (o == null || getClass() != o.getClass()) return false;
        ModuleConfig that = (ModuleConfig) o;
        // Title and URL take part in equals but not in hashCode. Equal objects still hash alike,
        // because every hashed field is also compared here.
        return id == that.id && Objects.equals(kind, that.kind) && Objects.equals(pagePartID, that.pagePartID)
                && Objects.equals(title, that.title) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, kind, pagePartID);
    }
}
