/*
 * Generic Volley callback: onSuccess gets the typed result, onError the VolleyError.
 */
package com.dalnera.talismans.callbacks;

import com.android.volley.VolleyError;

public interface VolleyCallback<T> {
    void onError(VolleyError volleyError);

    void onSuccess(T t);
}
