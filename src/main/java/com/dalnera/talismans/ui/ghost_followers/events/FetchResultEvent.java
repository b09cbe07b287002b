package com.dalnera.talismans.ui.ghost_followers.events;

/**
 * Posted by MediaDetailsService when a fetch ends; failed is true when it did not.
 */
public class FetchResultEvent {
    public boolean failed;

    public FetchResultEvent(boolean failed) {
        this.failed = failed;
    }
}
