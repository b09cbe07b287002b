package com.dalnera.talismans.client.core;

/**
 * An HTTP answer as read: its body text and status code.
 */
public class StringResponse {
    private final String responseString;
    private final int statusCode;

    public StringResponse(String body, int statusCode) {
        this.responseString = body;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponseString() {
        return responseString;
    }
}
