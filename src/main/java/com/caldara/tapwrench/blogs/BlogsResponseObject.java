/*
 * Carries the result of one blog post fetch: a success flag, an error message, and a list of items
 * that stays null when the two-argument constructor is used.
 */
package com.caldara.tapwrench.blogs;

import java.util.List;

public class BlogsResponseObject {

    private Boolean success;
    private String message;
    private List<BlogItem> items;

    BlogsResponseObject(Boolean success, String message) {
        super();
        this.success = success;
        this.message = message;
    }

    BlogsResponseObject(Boolean success, String message, List<BlogItem> items) {
        this(success, message);
        this.items = items;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public List<BlogItem> getItems() {
        return items;
    }
}
