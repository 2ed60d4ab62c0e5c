package com.caldara.tapwrench.util;

/**
 * Receives the outcome of a Centaman membership lookup.
 */
public interface CentamanVerificationHandler {
    enum ResponseType {
        Success,
        MemberNotFound,
        ActiviationLimitReached
    }

    /**
     * The service answered. success is true when the membership was found and stored.
     */
    void onCompletion(Boolean success, String message, ResponseType responseType);

    /**
     * The service could not be reached or its answer could not be read.
     */
    void onFailure(String errorString);
}
