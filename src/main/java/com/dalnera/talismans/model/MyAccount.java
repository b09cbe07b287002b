/*
 * Describes a signed-in account (numeric id, names, picture URL, uuid and cookie list) and moves
 * it between a Builder, a JSON object and an Android Parcel. toJson and fromJSON share the keys
 * userId, username, fullname, profilePic, uuid and cookies. Both the JSON and the Parcel path
 * store the cookie list as one string made by CookieSerializer. An account's identity rests on
 * userId alone.
 */
package com.dalnera.talismans.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.dalnera.talismans.util.CookieSerializer;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccount implements Parcelable {
    private long userId;
    private String username;
    private String fullname;
    private String profilePicUrl;
    private String uuid;
    private List<Cookie> cookies;

    /**
     * Assigns the builder's fields as they are, the cookie list reference included; any field the
     * builder never set stays null.
     */
    public MyAccount(Builder builder) {
        this.userId = builder.userId;
        this.username = builder.username;
        this.fullname = builder.fullname;
        this.profilePicUrl = builder.profilePicUrl;
        this.uuid = builder.uuid;
        this.cookies = builder.cookies;
    }

    @NonNull
    public static JSONObject toJson(MyAccount account) {
        // The returned object is never null; if put throws, the keys written before the failure
        // stay in it.
        JSONObject json = new JSONObject();
        try {
            json.put("userId", account.getUserId());
            json.put("username", account.getUsername());
            json.put("fullname", account.getFullname());
            json.put("profilePic", account.getProfilePicUrl());
            json.put("uuid", account.getUuid());
            // Cookies are written as CookieSerializer's string form, which fromJSON reads back
            // from the same key.
            json.put("cookies", CookieSerializer.serialize(account.getCookies()));
        } catch (JSONException e) {
            // TODO Handle
        }
        return json;
    }

    /**
     * Returns null when the text is not valid JSON or has no usable userId; every other key is
     * optional and defaults to an empty string.
     */
    public static MyAccount fromJSON(String jsonAccount) {
        MyAccount account = null;
        try {
            JSONObject json = new JSONObject(jsonAccount);
            // getLong throws for a missing userId, which jumps to the catch and leaves account
            // null.
            MyAccount.Builder builder = new MyAccount.Builder(json.getLong("userId"));
            builder.username(json.optString("username", ""));
            builder.fullname(json.optString("fullname", ""));
            builder.profilePic(json.optString("profilePic", ""));
            builder.uuid(json.optString("uuid", ""));
            // A missing cookies key hands CookieSerializer the text {} instead.
            builder.cookies(CookieSerializer.deserialize(json.optString("cookies", "{}")));
            account = builder.build();
        } catch (JSONException e) {
            // TODO Handle
        }
        return account;
    }

    public long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    public String getProfilePicUrl() {
        return profilePicUrl;
    }

    public String getUuid() {
        return uuid;
    }

    public List<Cookie> getCookies() {
        return cookies;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setProfilePicUrl(String profilePicUrl) {
        this.profilePicUrl = profilePicUrl;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setCookies(List<Cookie> cookies) {
        this.cookies = cookies;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MyAccount myAccount = (MyAccount) o;

        // Two accounts with the same user id are equal even if their names or cookies differ, so
        // sets and maps treat them as one account.
        return userId == myAccount.userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves. For example, userId
        // 5 gives 5 ^ 0 = 5. Ids that are equal under equals always hash alike.
        return (int) (userId ^ (userId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; adding a field
        // means adding it to both at the same position.
        dest.writeLong(this.userId);
        dest.writeString(this.username);
        dest.writeString(this.fullname);
        dest.writeString(this.profilePicUrl);
        dest.writeString(this.uuid);
        // Cookies cross the Parcel as a string and are deserialized again on read.
        dest.writeString(CookieSerializer.serialize(this.cookies));
    }

    /**
     * Lets Android rebuild accounts from a Parcel through the protected constructor below.
     */
    public static final Creator<MyAccount> CREATOR = new Creator<MyAccount>() {
        @Override
        public MyAccount createFromParcel(Parcel source) {
            return new MyAccount(source);
        }

        @Override
        public MyAccount[] newArray(int size) {
            return new MyAccount[size];
        }
    };

    protected MyAccount(Parcel in) {
        this.userId = in.readLong();
        this.username = in.readString();
        this.fullname = in.readString();
        this.profilePicUrl = in.readString();
        this.uuid = in.readString();
        this.cookies = CookieSerializer.deserialize(in.readString());
    }

    /**
     * Only userId is required, through the constructor. Each setter returns the builder for
     * chaining, and build may be called with the rest left unset.
     */
    public static class Builder {
        private long userId;
        private String username;
        private String fullname;
        private String profilePicUrl;
        private String uuid;
        private List<Cookie> cookies;

        public Builder(long userId) {
            this.userId = userId;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder fullname(String fullname) {
            this.fullname = fullname;
            return this;
        }

        public Builder profilePic(String profilePicUrl) {
            this.profilePicUrl = profilePicUrl;
            return this;
        }

        public Builder uuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public Builder cookies(List<Cookie> cookies) {
            this.cookies = cookies;
            return this;
        }

        public MyAccount build() {
            return new MyAccount(this);
        }
    }
}
