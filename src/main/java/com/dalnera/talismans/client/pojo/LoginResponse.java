package com.dalnera.talismans.client.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * The login answer: keys logged_in_user (absent when the login failed) and message.
 */
public class LoginResponse {
    @SerializedName("logged_in_user")
    private User loggedInUser;
    private String message;

    public User getLoggedInUser() {
        return loggedInUser;
    }

    public String getMessage() {
        return message;
    }
}
