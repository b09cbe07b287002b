/*
 * Generic callback whose result may be null, with completion signalled separately.
 */
package com.dalnera.talismans.callbacks;

import android.support.annotation.Nullable;

public interface NullableCallback<T> {
    void onDone();

    void onResult(@Nullable T data);
}
