package com.dalnera.talismans.callbacks;

/**
 * Reports progress as an int; the caller decides the scale.
 */
public interface ProgressCallback {
    void onProgress(int i);
}
