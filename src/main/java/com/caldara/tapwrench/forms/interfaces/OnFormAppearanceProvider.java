/*
 * Declares eight int color getters that an implementer supplies: primary, secondary and plain text
 * colors, action and accent colors, main button text color, and background colors for images and
 * secondary buttons.
 */
package com.caldara.tapwrench.forms.interfaces;

public interface OnFormAppearanceProvider {

    int getPrimaryTextColor();

    int getSecondaryTextColor();

    int getColorAction();

    int getColorAccent();

    int getTextColor();

    int getMainButtonTextColor();

    int getBackgroundColorForImage();

    int getBackgroundColorForSecondaryButton();

}
