/*
 * Receives the LoginResponse produced by InstagramApi.loginAsync.
 */
package com.dalnera.talismans.callbacks;

import com.dalnera.talismans.client.pojo.LoginResponse;

public interface LoginCallback {
    void onLogin(LoginResponse loginResponse);
}
