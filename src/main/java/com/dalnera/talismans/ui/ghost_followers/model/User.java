package com.dalnera.talismans.ui.ghost_followers.model;

/**
 * A user as the public API lists it (a like's data entry, a comment's "from"). The id is the
 * numeric pk as a String, so the same person matches a client.pojo.User with that pk.
 */
public class User {
    private String id;
    private String username;
    private String fullname;
    private String profile_picture;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getFullname() {
        return fullname;
    }

    public String getProfile_picture() {
        return profile_picture;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof com.dalnera.talismans.client.pojo.User) {
            return String.valueOf(((com.dalnera.talismans.client.pojo.User) o).getPk()).equals(id);
        }
        return o instanceof User && id != null && id.equals(((User) o).id);
    }

    /**
     * The pk's hash, as client.pojo.User has it.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : Long.valueOf(id).hashCode();
    }
}
