package com.dalnera.talismans.client.pojo;

import java.util.List;

/**
 * A page of a user's feed: key items.
 */
public class UserFeedResponse {
    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }
}
