/*
 * Describes one configurable button: its colours, image references, title text and font, kind, ID,
 * URL and placement flags. Values come either from a string-keyed map through Helpers or from a
 * Parcel, whose constructor must read in the same order that writeToParcel writes. Most values are
 * stored raw as strings and converted only in the getters. When the stored string is null or
 * empty, the getters fall back to the app's bar colours, a sans-serif family or a size of 16. The
 * numeric style code is mapped to a Typeface style.
 */
package com.caldara.tapwrench.configs;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;

import com.caldara.tapwrench.models.Model;
import com.caldara.tapwrench.shared.Helpers;
import com.caldara.tapwrench.util.AppConfig;
import com.caldara.tapwrench.util.StringUtil;

import java.util.Map;

public class LandingButtonConfig extends Model {

    private String buttonAlpha;
    /**
     * Hex colour without a '#'; getButtonBackgroundColor prepends the '#' before parsing, and
     * buttonTitleColor follows the same convention.
     */
    private String buttonBackgroundColor;
    private String buttonDrawable;
    private String buttonImage;
    private String buttonTitle;
    private String buttonTitleColor;
    private String buttonTitleFontName;
    private String buttonTitleSize;
    /**
     * Raw numeric code from TitleFontStyle; getButtonTitleStyle converts it to a Typeface
     * constant.
     */
    private int buttonTitleStyle;
    private String buttonKind;
    private Integer buttonID;
    private String buttonURL;
    private int offsetFromBottom;
    private boolean shouldCenterButton;
    private boolean shouldStretchButton;

    public static Parcelable.Creator<LandingButtonConfig> CREATOR = new Parcelable.Creator<LandingButtonConfig>() {
        @Override
        public LandingButtonConfig createFromParcel(Parcel source) {
            return new LandingButtonConfig(source);
        }

        @Override
        public LandingButtonConfig[] newArray(int size) {
            return new LandingButtonConfig[size];
        }
    };

    /**
     * The fallbacks given here are "18" for the title size and 0 for the style, ID and bottom
     * offset. The 16 in getButtonTitleSize therefore applies only when the stored size string ends
     * up null or empty.
     */
    public LandingButtonConfig(Map<String, Object> map) {
        buttonAlpha = Helpers.getString(map.get("Alpha"));
        buttonBackgroundColor = Helpers.getString(map.get("BackgroundColor"));
        buttonDrawable = Helpers.getString(map.get("Drawable"));
        buttonImage = Helpers.getString(map.get("Image"));
        buttonTitle = Helpers.getString(map.get("Title"));
        buttonTitleColor = Helpers.getString(map.get("TitleFontColor"));
        buttonTitleFontName = Helpers.getString(map.get("TitleFontName"));
        buttonTitleSize = Helpers.getString(map.get("TitleFontSize"), "18");
        buttonTitleStyle = Helpers.parseInt(map.get("TitleFontStyle"), 0);
        buttonKind = Helpers.getString(map.get("Kind"));
        buttonID = Helpers.parseInt(map.get("ID"), 0);
        buttonURL = Helpers.getString(map.get("URL"));
        offsetFromBottom = Helpers.parseInt(map.get("OffsetFromBottom"), 0);
        shouldCenterButton = Helpers.getBoolean(map.get("CenterButton"));
        shouldStretchButton = Helpers.getBoolean(map.get("StretchButton"));
    }

    /**
     * Reads follow the exact order used by writeToParcel. The two placement flags arrive as ints,
     * and only 1 reads as true.
     */
    public LandingButtonConfig(Parcel source) {
        buttonAlpha = source.readString();
        buttonBackgroundColor = source.readString();
        buttonDrawable = source.readString();
        buttonImage = source.readString();
        buttonTitle = source.readString();
        buttonTitleColor = source.readString();
        buttonTitleFontName = source.readString();
        buttonTitleSize = source.readString();
        buttonTitleStyle = source.readInt();
        buttonKind = source.readString();
        buttonID = source.readInt();
        buttonURL = source.readString();
        offsetFromBottom = source.readInt();
        shouldCenterButton = (source.readInt() == 1);
        shouldStretchButton = (source.readInt() == 1);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(buttonAlpha);
        parcel.writeString(buttonBackgroundColor);
        parcel.writeString(buttonDrawable);
        parcel.writeString(buttonImage);
        parcel.writeString(buttonTitle);
        parcel.writeString(buttonTitleColor);
        parcel.writeString(buttonTitleFontName);
        parcel.writeString(buttonTitleSize);
        parcel.writeInt(buttonTitleStyle);
        parcel.writeString(buttonKind);
        parcel.writeInt(buttonID);
        parcel.writeString(buttonURL);
        parcel.writeInt(offsetFromBottom);
        parcel.writeInt(shouldCenterButton ? 1 : 0);
        parcel.writeInt(shouldStretchButton ? 1 : 0);
    }

    /**
     * Returning 0 declares that the parcel holds no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getButtonAlpha() {
        return buttonAlpha;
    }

    /**
     * Starts from AppConfig.getBarColor() and replaces it only when a colour string is stored; for
     * example, "0053A1" becomes Color.parseColor("#0053A1"). A string that is not a valid colour
     * makes parseColor throw IllegalArgumentException.
     */
    public int getButtonBackgroundColor() {
        int barColor = AppConfig.getBarColor();

        if (!StringUtil.isNullOrEmpty(buttonBackgroundColor)) {
            barColor = Color.parseColor("#" + buttonBackgroundColor);
        }

        return barColor;
    }

    public String getButtonDrawable() {
        return buttonDrawable;
    }

    public String getButtonImage() {
        return buttonImage;
    }

    public String getButtonTitle() {
        return buttonTitle;
    }

    /**
     * Uses the same scheme as the background colour, with AppConfig.getBarTextColor() as the base
     * value.
     */
    public int getButtonTitleColor() {
        int buttonTitleColor = AppConfig.getBarTextColor();

        if (!StringUtil.isNullOrEmpty(this.buttonTitleColor)) {
            buttonTitleColor = Color.parseColor("#" + this.buttonTitleColor);
        }

        return buttonTitleColor;
    }

    public String getButtonTitleFontName() {
        String buttonTitleFontName = "sans-serif";

        if (!StringUtil.isNullOrEmpty(this.buttonTitleFontName)) {
            buttonTitleFontName = this.buttonTitleFontName;
        }

        return buttonTitleFontName;
    }

    /**
     * Parses the stored string, so "18" yields 18.0f. A non-numeric string throws
     * NumberFormatException, and a null or empty string gives 16.
     */
    public float getButtonTitleSize() {
        float buttonTitleSize = 16;

        if (!StringUtil.isNullOrEmpty(this.buttonTitleSize)) {
            buttonTitleSize = Float.parseFloat(this.buttonTitleSize);
        }

        return buttonTitleSize;
    }

    /**
     * Codes 0, 1 and 2 map to NORMAL, BOLD and ITALIC. Every other code, including a negative one
     * such as -1 or a larger one such as 5, falls through to BOLD_ITALIC.
     */
    public int getButtonTitleStyle() {
        switch (buttonTitleStyle) {
            case 0:
                return Typeface.NORMAL;
            case 1:
                return Typeface.BOLD;
            case 2:
                return Typeface.ITALIC;
            default:
                return Typeface.BOLD_ITALIC;
        }
    }

    /**
     * Combines the resolved family name and style, so the sans-serif and style fallbacks also
     * apply to the typeface.
     */
    public Typeface getButtonTypeface() {
        return Typeface.create(getButtonTitleFontName(), getButtonTitleStyle());
    }

    public String getButtonKind() { return buttonKind; }

    public Integer getButtonID() { return buttonID; }

    public String getButtonURL() { return buttonURL; }

    public int getOffsetFromBottom() { return offsetFromBottom; }

    public boolean isShouldCenterButton() { return shouldCenterButton; }

    public boolean isShouldStretchButton() { return shouldStretchButton; }

}
