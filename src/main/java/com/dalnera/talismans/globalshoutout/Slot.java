/*
 * Holds one shoutout slot as plain mutable data: the owner's ids, names and picture address,
 * purchase details, and view and follow counts. All fields except following are only stored and
 * returned by their accessors. The following flag is kept on the client and is set by the adapters
 * while binding and when the follow button is tapped.
 */
package com.dalnera.talismans.globalshoutout;

public class Slot
{
    /**
     * Slot id, separate from user_id. Owner checks in the adapters and in the booking pre-check
     * compare user_id.
     */
    private long id;
    private String full_name;
    private long user_id;
    /**
     * Both counts are shown as text in the grid cells and in the slot stats message.
     */
    private int view_count;
    private int follow_count;
    private String profile_pic_url;
    /**
     * purchase_time is an int and time_of_purchase a String; neither is read by the screens here.
     */
    private int purchase_time;
    private String time_of_purchase;
    private String purchase_id;

    private String user_name;
    /**
     * Once set true by a bind or a follow tap, this keeps the button reading "following" on later
     * binds.
     */
    private boolean following;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getFullname()
    {
        return full_name;
    }

    public void setFullname(String fullName)
    {
        this.full_name = fullName;
    }

    public long getUserId()
    {
        return user_id;
    }

    public void setUserId(long userId)
    {
        this.user_id = userId;
    }

    public String getProfilePicUrl()
    {
        return profile_pic_url;
    }

    public void setProfilePicUrl(String profilePicUrl)
    {
        this.profile_pic_url = profilePicUrl;
    }

    public int getPurchaseTime()
    {
        return purchase_time;
    }

    public void setPurchaseTime(int purchaseTime)
    {
        this.purchase_time = purchaseTime;
    }

    public String getTimeOfPurchase()
    {
        return time_of_purchase;
    }

    public void setTimeOfPurchase(String timeOfPurchase)
    {
        this.time_of_purchase = timeOfPurchase;
    }

    public String getPurchaseId()
    {
        return purchase_id;
    }

    public void setPurchaseId(String purchaseId)
    {
        this.purchase_id = purchaseId;
    }

    public String getUsername()
    {
        return user_name;
    }

    public void setUsername(String username)
    {
        this.user_name = username;
    }

    public boolean isFollowing()
    {
        return following;
    }

    public void setFollowing(boolean following)
    {
        this.following = following;
    }

    public int getFollowCount()
    {
        return follow_count;
    }

    public void setFollowCount(int follow_count)
    {
        this.follow_count = follow_count;
    }

    public int getViewCount()
    {
        return view_count;
    }

    public void setViewCount(int view_count)
    {
        this.view_count = view_count;
    }
}
