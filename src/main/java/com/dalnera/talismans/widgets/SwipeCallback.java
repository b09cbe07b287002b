/*
 * Lets the owner of a SwipeRecyclerView choose per row which swipe directions apply, react to a
 * finished swipe, and accept or refuse a move.
 */
package com.dalnera.talismans.widgets;

import android.support.v7.widget.RecyclerView;

/**
 * What a SwipeRecyclerView asks of its owner. getMovementFlags returns the swipe directions
 * (0 turns swiping off).
 */
public interface SwipeCallback {
    void onSwiped(RecyclerView.ViewHolder viewHolder, int direction);

    int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder);

    boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target);
}
