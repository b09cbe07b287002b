/*
 * Holds one booked media slot as a plain bean with snake_case fields. MediaSlotManager sets
 * isLiked and isFollowing locally and ranks slots by likes_via_follow_cop. Identity rests on id
 * alone, so two slots with the same id are equal and hash alike whatever their other fields hold.
 */
package com.dalnera.talismans.mediaslots;

public class MediaSlot {
  private long id;
  private long user_id;
  private String media_url;
  private String user_name;
  private String booking_time;
  private String purchase_id;
  private int total_likes;
  private int slot_time;
  private int likes_via_follow_cop;
  private String profile_pic_url;
  /**
   * MediaSlotManager sets this true when the current user's liked ids contain this slot's id. It
   * sets it back to false when a like attempt fails.
   */
  private boolean isLiked;
  private String ig_media_id;
  private boolean isFollowing;

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public long getUser_id() {
    return user_id;
  }

  public void setUser_id(long user_id) {
    this.user_id = user_id;
  }

  public String getMedia_url() {
    return media_url;
  }

  public void setMedia_url(String media_url) {
    this.media_url = media_url;
  }

  public String getUser_name() {
    return user_name;
  }

  public void setUser_name(String user_name) {
    this.user_name = user_name;
  }

  public String getBooking_time() {
    return booking_time;
  }

  public void setBooking_time(String booking_time) {
    this.booking_time = booking_time;
  }

  public String getPurchase_id() {
    return purchase_id;
  }

  public void setPurchase_id(String purchase_id) {
    this.purchase_id = purchase_id;
  }

  public int getTotal_likes() {
    return total_likes;
  }

  public void setTotal_likes(int total_likes) {
    this.total_likes = total_likes;
  }

  public int getSlot_time() {
    return slot_time;
  }

  public void setSlot_time(int slot_time) {
    this.slot_time = slot_time;
  }

  public int getLikes_via_follow_cop() {
    return likes_via_follow_cop;
  }

  public void setLikes_via_follow_cop(int likes_via_follow_cop) {
    this.likes_via_follow_cop = likes_via_follow_cop;
  }

  public String getProfile_pic_url() {
    return profile_pic_url;
  }

  public void setProfile_pic_url(String profile_pic_url) {
    this.profile_pic_url = profile_pic_url;
  }

  public boolean isLiked() {
    return isLiked;
  }

  public void setLiked(boolean liked) {
    isLiked = liked;
  }

  public String getIg_media_id() {
    return ig_media_id;
  }

  public void setIg_media_id(String ig_media_id) {
    this.ig_media_id = ig_media_id;
  }

  public boolean isFollowing() {
    return isFollowing;
  }

  public void setFollowing(boolean following) {
    isFollowing = following;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // getClass is compared rather than instanceof, so an instance of a subclass never equals a
    // plain MediaSlot.
    if (o == null || getClass() != o.getClass()) return false;

    MediaSlot mediaSlot = (MediaSlot) o;

    // Only id is compared, so counts, urls and flags are ignored, and a refreshed copy of a slot
    // counts as the same slot in lists and sets.
    if (id != mediaSlot.id) return false;

    return true;
  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low ones to stay consistent with equals on id; for example
    // id (1L<<32)|5 gives 1 ^ 5 = 4.
    return (int) (id ^ (id >>> 32));
  }
}
