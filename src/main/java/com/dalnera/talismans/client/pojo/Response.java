package com.dalnera.talismans.client.pojo;

/**
 * A bare API answer: key status ("ok" on success).
 */
public class Response {
    private String status;

    public String getStatus() {
        return status;
    }
}
