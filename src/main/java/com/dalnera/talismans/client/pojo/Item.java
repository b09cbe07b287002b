package com.dalnera.talismans.client.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One post of a user's feed; reads the JSON keys id, image_url and like_count.
 */
public class Item {
    private String id;
    @SerializedName("image_url")
    private String imageUrl;
    private int like_count;

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getLike_count() {
        return like_count;
    }
}
