/*
 * Holds the membership module's settings: API credentials, branding, contact details, sign-up
 * layout name, display switches and a verification URL. They are built from a config map or
 * rebuilt from a Parcel, and each field has a getter and a setter. The map constructor converts
 * values through Helpers, takes appID from a static value rather than the map, and prefixes the
 * background colour with "#". writeToParcel and the Parcel constructor handle the fields in the
 * same order, after the PageConfig part. Adding, removing or reordering a field means changing
 * both, or every later field reads the wrong value.
 */
package com.caldara.tapwrench.configs;

import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.shared.Helpers;

import java.util.Locale;
import java.util.Map;

public class CentamanConfig extends PageConfig {
    public static final String CENTAMAN = "CENTAMAN";

    /**
     * Static and not final, so every map-built instance copies its value at construction;
     * instances rebuilt from a Parcel keep the value that was written.
     */
    private static int APP_ID = 1;

    private boolean allowRefreshDetails;
    private boolean allowViewDetails;
    private String apiPassword;
    private String apiUsername;
    private Integer appID;
    private String appPackageName;
    private String backgroundColor;
    private String backgroundImage;
    private String clientCode;
    private String email;
    private String name;
    private String phone;
    private String signUpNibName;
    private boolean showBackButton;
    private boolean showExpirationMessage;
    private boolean showVenueNameOnBanner;
    private boolean showSplashOnMembershipCard;
    private String venueName;
    private String verificationURL;

    /**
     * The superclass reads its own keys from the same map first; each key below is read separately
     * and converted by Helpers.
     */
    public CentamanConfig(Map<String, Object> configs) {
        super(configs);
        allowRefreshDetails = Helpers.getBoolean(configs.get("AllowRefreshDetails"));
        allowViewDetails = Helpers.getBoolean(configs.get("AllowViewDetails"));
        apiPassword = Helpers.getString(configs.get("APIPassword"));
        apiUsername = Helpers.getString(configs.get("APIUsername"));
        // Not read from the map; it always comes from APP_ID.
        appID = APP_ID;
        appPackageName = Helpers.getString(configs.get("AppPackageName"));
        // Trace: "BackgroundColor" = "1A2B3C" gives "#1A2B3C", and C3C3C3 is the fallback passed
        // to Helpers.getString, giving "#C3C3C3". The map value must therefore omit its own "#".
        // Locale.US keeps the formatting independent of the device locale.
        backgroundColor = String.format(Locale.US, "#%s", Helpers.getString(configs.get("BackgroundColor"), "C3C3C3"));
        backgroundImage = Helpers.getString(configs.get("BackgroundImage"));
        clientCode = Helpers.getString(configs.get("ClientCode"));
        email = Helpers.getString(configs.get("Email"));
        name = Helpers.getString(configs.get("Name"));
        phone = Helpers.getString(configs.get("Phone"));
        signUpNibName = Helpers.getString(configs.get("SignUpNibName"));
        showBackButton = Helpers.getBoolean(configs.get("ShowBackButton"));
        showExpirationMessage = Helpers.getBoolean(configs.get("ShowExpirationMessage"));
        showSplashOnMembershipCard = Helpers.getBoolean(configs.get("ShowSplashOnMembershipCard"));
        showVenueNameOnBanner = Helpers.getBoolean(configs.get("ShowVenueNameOnBanner"));
        venueName = Helpers.getString(configs.get("VenueName"));
        verificationURL = Helpers.getString(configs.get("VerificationURL"));
    }

    /**
     * Rebuilds an instance through the Parcel constructor below.
     */
    public static Parcelable.Creator<CentamanConfig> CREATOR = new Parcelable.Creator<CentamanConfig>() {

        @Override
        public CentamanConfig[] newArray(int size) {
            return new CentamanConfig[size];
        }

        @Override
        public CentamanConfig createFromParcel(Parcel in) {
            return new CentamanConfig(in);
        }
    };

    /**
     * super(in) must run first, because the PageConfig part sits at the front of the parcel.
     */
    public CentamanConfig(Parcel in) {
        super(in);
        // Each boolean was written as 1 or 0; any other value reads back as false.
        allowRefreshDetails = (in.readInt() == 1);
        allowViewDetails = (in.readInt() == 1);
        // Parcel string reads and writes carry null, so unset strings stay null after the round
        // trip.
        apiPassword = in.readString();
        apiUsername = in.readString();
        // The int is boxed back into the Integer field.
        appID = in.readInt();
        appPackageName = in.readString();
        backgroundColor = in.readString();
        backgroundImage = in.readString();
        clientCode = in.readString();
        email = in.readString();
        name = in.readString();
        phone = in.readString();
        signUpNibName = in.readString();
        showBackButton = (in.readInt() == 1);
        showExpirationMessage = (in.readInt() == 1);
        showSplashOnMembershipCard = (in.readInt() == 1);
        showVenueNameOnBanner = (in.readInt() == 1);
        venueName = in.readString();
        verificationURL = in.readString();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in the Parcel constructor field for field.
        super.writeToParcel(out, flags);
        out.writeInt(allowRefreshDetails ? 1 : 0);
        out.writeInt(allowViewDetails ? 1 : 0);
        out.writeString(apiPassword);
        out.writeString(apiUsername);
        // appID is unboxed here, so an appID set to null through setAppID throws
        // NullPointerException when the config is written to a Parcel.
        out.writeInt(appID);
        out.writeString(appPackageName);
        out.writeString(backgroundColor);
        out.writeString(backgroundImage);
        out.writeString(clientCode);
        out.writeString(email);
        out.writeString(name);
        out.writeString(phone);
        out.writeString(signUpNibName);
        out.writeInt(showBackButton ? 1 : 0);
        out.writeInt(showExpirationMessage ? 1 : 0);
        out.writeInt(showSplashOnMembershipCard ? 1 : 0);
        out.writeInt(showVenueNameOnBanner ? 1 : 0);
        out.writeString(venueName);
        out.writeString(verificationURL);
    }

    public boolean isAllowRefreshDetails() {
        return allowRefreshDetails;
    }

    public void setAllowRefreshDetails(boolean allowRefreshDetails) {
        this.allowRefreshDetails = allowRefreshDetails;
    }

    public boolean isAllowViewDetails() {
        return allowViewDetails;
    }

    public void setAllowViewDetails(boolean allowViewDetails) {
        this.allowViewDetails = allowViewDetails;
    }

    public String getApiPassword() {
        return apiPassword;
    }

    public void setApiPassword(String apiPassword) {
        this.apiPassword = apiPassword;
    }

    public String getApiUsername() {
        return apiUsername;
    }

    public void setApiUsername(String apiUsername) {
        this.apiUsername = apiUsername;
    }

    public Integer getAppID() {
        return appID;
    }

    /**
     * Changes only this instance; APP_ID and later map-built configs are untouched.
     */
    public void setAppID(Integer appID) {
        this.appID = appID;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Stored as given, with no "#" added, unlike the map constructor.
     */
    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getClientCode() {
        return clientCode;
    }

    public void setClientCode(String clientCode) {
        this.clientCode = clientCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSignUpNibName() {
        return signUpNibName;
    }

    /**
     * No check is made here; callers treat a null or empty name as "use the default layout" only
     * if they test for it themselves.
     */
    public void setSignUpNibName(String signUpNibName) {
        this.signUpNibName = signUpNibName;
    }

    public boolean isShowBackButton() {
        return showBackButton;
    }

    public void setShowBackButton(boolean showBackButton) {
        this.showBackButton = showBackButton;
    }

    public boolean isShowExpirationMessage() {
        return showExpirationMessage;
    }

    public void setShowExpirationMessage(boolean showExpirationMessage) {
        this.showExpirationMessage = showExpirationMessage;
    }

    public boolean isShowVenueNameOnBanner() {
        return showVenueNameOnBanner;
    }

    public void setShowVenueNameOnBanner(boolean showVenueNameOnBanner) {
        this.showVenueNameOnBanner = showVenueNameOnBanner;
    }

    public boolean isShowSplashOnMembershipCard() {
        return showSplashOnMembershipCard;
    }

    public void setShowSplashOnMembershipCard(boolean showSplashOnMembershipCard) {
        this.showSplashOnMembershipCard = showSplashOnMembershipCard;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVerificationURL() {
        return verificationURL;
    }

    public void setVerificationURL(String verificationURL) {
        this.verificationURL = verificationURL;
    }
}
