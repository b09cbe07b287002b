/*
 * Gets a StringResponse through onResponse and a bare status through onStatus.
 */
package com.dalnera.talismans.callbacks;

import com.dalnera.talismans.client.core.StringResponse;

public interface ResponseCallback {
    void onResponse(StringResponse response);

    void onStatus(int status);
}
