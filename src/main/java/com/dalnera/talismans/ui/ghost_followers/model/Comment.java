package com.dalnera.talismans.ui.ghost_followers.model;

/**
 * A comment on a medium; only its author is read.
 */
public class Comment {
    private User from;

    public User getFrom() {
        return from;
    }
}
