package com.dalnera.talismans.ui.ghost_followers.model;

/**
 * A recent medium of the account; only its id is read.
 */
public class Media {
    private String id;

    public String getId() {
        return id;
    }
}
