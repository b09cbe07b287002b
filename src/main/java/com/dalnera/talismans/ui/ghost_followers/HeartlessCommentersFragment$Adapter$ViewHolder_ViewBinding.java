/*
 * Puts the four views of a heartless-commenter row into the Adapter's ViewHolder fields when
 * ButterKnife.bind(this, v) runs in the holder's constructor. unbind later nulls them.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class HeartlessCommentersFragment$Adapter$ViewHolder_ViewBinding implements Unbinder {
  private HeartlessCommentersFragment.Adapter.ViewHolder target;

  @UiThread
  public HeartlessCommentersFragment$Adapter$ViewHolder_ViewBinding(HeartlessCommentersFragment.Adapter.ViewHolder target,
      View source) {
    this.target = target;

    // A missing id, or a view of another type, throws IllegalStateException naming the quoted
    // field.
    target.userpic = Utils.findRequiredViewAsType(source, R.id.iv_userpic, "field 'userpic'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    target.countImg = Utils.findRequiredViewAsType(source, R.id.count_img, "field 'countImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HeartlessCommentersFragment.Adapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a second unbind hits the check above and throws.
    this.target = null;

    target.userpic = null;
    target.username = null;
    target.count = null;
    target.countImg = null;
  }
}
