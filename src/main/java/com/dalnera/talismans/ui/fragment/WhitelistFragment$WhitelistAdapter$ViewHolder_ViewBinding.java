/*
 * Fills the four view fields of one whitelist row holder from its item view, and sets them back to
 * null on unbind. The ViewHolder constructor reaches this class through ButterKnife.bind(this,
 * itemView). The required-view lookups throw if the row layout lacks any of the ids or a view has
 * another type.
 */
package com.dalnera.talismans.ui.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class WhitelistFragment$WhitelistAdapter$ViewHolder_ViewBinding implements Unbinder {
  private WhitelistFragment.WhitelistAdapter.ViewHolder target;

  @UiThread
  public WhitelistFragment$WhitelistAdapter$ViewHolder_ViewBinding(WhitelistFragment.WhitelistAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.userpic = Utils.findRequiredViewAsType(source, R.id.iv_userpic, "field 'userpic'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    target.fullname = Utils.findRequiredViewAsType(source, R.id.tv_fullname, "field 'fullname'", TextView.class);
    target.action = Utils.findRequiredViewAsType(source, R.id.action, "field 'action'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WhitelistFragment.WhitelistAdapter.ViewHolder target = this.target;
    // Unbinding the same holder twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userpic = null;
    target.username = null;
    target.fullname = null;
    target.action = null;
  }
}
