package com.dalnera.talismans.client.pojo;

import java.util.List;

/**
 * One page of a followers or following list: keys users and next_max_id (null on the last page).
 * responseCode is the HTTP status, set by the client after parsing.
 */
public class UsersResponse {
    private List<User> users;
    private String next_max_id;
    private transient int responseCode;

    public List<User> getUsers() {
        return users;
    }

    public String getNext_max_id() {
        return next_max_id;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
