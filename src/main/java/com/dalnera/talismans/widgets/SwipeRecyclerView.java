/*
 * Attaches an ItemTouchHelper at construction whose callback forwards each of its three questions
 * to the owner's SwipeCallback. Swipe behaviour is therefore fixed once the view is built.
 */
package com.dalnera.talismans.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * A RecyclerView whose row swipes reach the given callback.
 */
public class SwipeRecyclerView extends RecyclerView {

    public SwipeRecyclerView(Context context, final SwipeCallback callback) {
        super(context);
        new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                // Drag directions are always 0, so rows are only swiped; the owner's value becomes
                // the swipe flags.
                return makeMovementFlags(0, callback.getMovementFlags(recyclerView, viewHolder));
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                return callback.onMove(recyclerView, viewHolder, target);
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
                callback.onSwiped(viewHolder, direction);
            }
        }).attachToRecyclerView(this);
    }
}
