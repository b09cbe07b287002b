/*
 * Carries one chosen Item from the media picker to listeners on the app bus.
 */
package com.dalnera.talismans.mediaslots;

import com.dalnera.talismans.client.pojo.Item;

public class MediaItemEvent {
  private Item item;

  public MediaItemEvent(Item item) {
    this.item = item;
  }

  public Item getItem() {
    return item;
  }
}
