/*
 * A plain bag of public profile fields: counts, flags, names, picture fields and a key. It has no
 * methods, so each field keeps the Java default (false, 0 or null) until other code sets it.
 */
package com.dalnera.talismans.model;

public class FullUser {
    public boolean is_private;
    public int follower_count;
    public int following_count;
    public boolean is_business;
    public int usertags_count;
    public String external_url;
    public int media_count;
    public int geo_media_count;
    public String username;
    public boolean has_chaining;
    public String profile_pic_id;
    public String profile_pic_url;
    public String full_name;
    /**
     * pk is kept as a String, unlike the long user ids used by MyAccount and Stats.
     */
    public String pk;
    public boolean is_verified;
    public boolean include_direct_blacklist_status;
    public String biography;
    public boolean has_anonymous_profile_picture;
    public boolean is_profile_action_needed;
    public boolean is_needy;
    public boolean can_see_organic_insights;
    public boolean can_boost_post;
    public boolean can_convert_to_business;
    public boolean usertag_review_enabled;
    public boolean auto_expand_chaining;
    public boolean show_insights_terms;
}
