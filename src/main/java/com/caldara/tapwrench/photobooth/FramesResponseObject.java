/*
 * Holds the outcome of a frame download: a success flag, a message for the user and the list of
 * frames, which only the three-argument constructor sets and which is null otherwise.
 */
package com.caldara.tapwrench.photobooth;

import java.util.ArrayList;

public class FramesResponseObject {

    private Boolean success;

    private String message;

    private ArrayList<PhotoFrame> products;

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<PhotoFrame> getProducts() {
        return products;
    }

    public FramesResponseObject(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public FramesResponseObject(Boolean success, String message, ArrayList<PhotoFrame> products) {
        this.success = success;
        this.message = message;
        this.products = products;
    }
}
