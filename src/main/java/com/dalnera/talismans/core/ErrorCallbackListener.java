/*
 * Volley error listener that forwards each error unchanged to a VolleyCallback's onError. Its
 * constructor is private, so instances come only from forCallback.
 */
package com.dalnera.talismans.core;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalnera.talismans.callbacks.VolleyCallback;

final class ErrorCallbackListener implements Response.ErrorListener {

    private final VolleyCallback callback;

    private ErrorCallbackListener(VolleyCallback callback) {
        this.callback = callback;
    }

    static Response.ErrorListener forCallback(VolleyCallback callback) {
        return new ErrorCallbackListener(callback);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        callback.onError(error);
    }
}
