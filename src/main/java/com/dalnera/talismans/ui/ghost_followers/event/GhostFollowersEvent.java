package com.dalnera.talismans.ui.ghost_followers.event;

/**
 * Asks the host to open the followers engagement screen.
 */
public class GhostFollowersEvent {
}
