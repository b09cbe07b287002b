/*
 * Fills the header holder's four view fields from its inflated layout when constructed, and sets
 * them back to null in unbind. Three lookups also check the view's type; removeAds is taken as a
 * plain View, so any element with that id is accepted.
 */
package com.dalnera.talismans.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class MainAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
  private MainAdapter.ViewHolderHeader target;

  @UiThread
  public MainAdapter$ViewHolderHeader_ViewBinding(MainAdapter.ViewHolderHeader target,
      View source) {
    this.target = target;

    target.profileImg = Utils.findRequiredViewAsType(source, R.id.profile_img, "field 'profileImg'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.fullname, "field 'fullname'", TextView.class);
    target.removeAds = Utils.findRequiredView(source, R.id.remove_ads_container, "field 'removeAds'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAdapter.ViewHolderHeader target = this.target;
    // A second unbind finds target already null and throws, because the first call cleared the
    // reference before nulling the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImg = null;
    target.username = null;
    target.fullname = null;
    target.removeAds = null;
  }
}
