/*
 * Delivers a FullUser; AccountsManager ignores a null one without updating.
 */
package com.dalnera.talismans.callbacks;

import com.dalnera.talismans.model.FullUser;

public interface UserCallback {
    void onFinished();

    void onUser(FullUser fullUser);
}
