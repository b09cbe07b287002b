package com.dalnera.talismans.client.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user of the network as its API lists it (keys full_name, pk, profile_pic_url, username,
 * has_anonymous_profile_picture). Two users are equal when their pk is.
 */
public class User implements Parcelable {
    private String full_name;
    private long pk;
    private String profile_pic_url;
    private String username;
    private boolean has_anonymous_profile_picture;
    private long unfollowedTimestamp;

    public User(String fullName, long pk, String profilePicUrl, String username) {
        this.full_name = fullName;
        this.pk = pk;
        this.profile_pic_url = profilePicUrl;
        this.username = username;
    }

    public long getPk() {
        return pk;
    }

    public String getUsername() {
        return username;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public boolean getHas_anonymous_profile_picture() {
        return has_anonymous_profile_picture;
    }

    public long getUnfollowedTimestamp() {
        return unfollowedTimestamp;
    }

    public void setUnfollowedTimestamp(long unfollowedTimestamp) {
        this.unfollowedTimestamp = unfollowedTimestamp;
    }

    @Override
    public boolean equals(Object o) {
        // The public API's user (ui.ghost_followers.model.User) matches by id == pk, both ways.
        return o instanceof User ? ((User) o).pk == pk : o instanceof com.dalnera.talismans.ui.ghost_followers.model.User && o.equals(this);
    }

    @Override
    public int hashCode() {
        return (int) (pk ^ (pk >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeString(full_name);
        dest.writeLong(pk);
        dest.writeString(profile_pic_url);
        dest.writeString(username);
        dest.writeByte((byte) (has_anonymous_profile_picture ? 1 : 0));
        dest.writeLong(unfollowedTimestamp);
    }

    protected User(Parcel in) {
        full_name = in.readString();
        pk = in.readLong();
        profile_pic_url = in.readString();
        username = in.readString();
        has_anonymous_profile_picture = in.readByte() != 0;
        unfollowedTimestamp = in.readLong();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
