/*
 * Fixed width and height pairs that FetchImageTask appends to an asset URL as its w and h query
 * values when it downloads a scaled image.
 */
package com.caldara.tapwrench.models;

/**
 * Image sizes asked of the assets server.
 */
public enum ImageDimensions {
    THUMBNAIL_100(100, 100),
    NORMAL_480(480, 480);

    private final int width;
    private final int height;

    ImageDimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
