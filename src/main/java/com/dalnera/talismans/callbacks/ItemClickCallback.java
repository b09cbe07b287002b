package com.dalnera.talismans.callbacks;

/**
 * Receives the position of a clicked row.
 */
public interface ItemClickCallback {
    void onItemClick(int position);
}
