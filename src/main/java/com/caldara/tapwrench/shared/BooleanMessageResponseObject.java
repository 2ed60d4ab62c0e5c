package com.caldara.tapwrench.shared;

/**
 * Outcome of a request: whether it succeeded and, usually on failure, a message.
 */
public class BooleanMessageResponseObject {
    private Boolean success;
    private String message;

    public BooleanMessageResponseObject(Boolean success) {
        this(success, null);
    }

    public BooleanMessageResponseObject(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
