/*
 * Holds one participant of the follow exchange. The id, username and picture URL are set at
 * construction, while the coin balance and the count of followers purchased start at zero. The
 * coin balance is changed only through increaseCoins and decreaseCoins, which both go through
 * setCoins, and MegaFollowersActivity keeps the session copy in step with the server after each
 * follow or order.
 */
package com.dalnera.talismans.megafollowers;

public class MGUser {

    private long user_id;
    private String username;
    private String profile_pic_url;

    /**
     * Both counters default to 0, which is also what a request copy built from the three-argument
     * constructor carries.
     */
    private int coins;
    private int followers_purchased;

    public MGUser(long user_id, String username, String profile_pic_url) {
        this.user_id = user_id;
        this.username = username;
        this.profile_pic_url = profile_pic_url;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getProfile_pic_url() {
        return profile_pic_url;
    }

    public void setProfile_pic_url(String profile_pic_url) {
        this.profile_pic_url = profile_pic_url;
    }

    public int getCoins() {
        return coins;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public int getFollowers_purchased() {
        return followers_purchased;
    }

    public void setFollowers_purchased(int followers_purchased) {
        this.followers_purchased = followers_purchased;
    }

    /**
     * The no-argument form adds a fixed five coins, the reward rewardFollow applies after a
     * successful follow; a balance of 40 becomes 45.
     */
    public void increaseCoins() {
        setCoins(getCoins() + 5);
    }

    public void increaseCoins(int count) {
        setCoins(getCoins() + count);
    }

    /**
     * purchaseFollowers passes ten times the follower count here, so ordering 100 followers from a
     * balance of 1200 leaves 200.
     */
    public void decreaseCoins(int count) {
        setCoins(getCoins() - count);
    }

    @Override
    public String toString() {
        return "MGUser{" +
                "user_id=" + user_id +
                ", username='" + username + '\'' +
                ", profile_pic_url='" + profile_pic_url + '\'' +
                ", coins=" + coins +
                ", followers_purchased=" + followers_purchased +
                '}';
    }
}
