/*
 * ButterKnife binding for a row view holder of SpeechlessLikersFragment's adapter. The constructor
 * looks up four views in the row by id and assigns them to the holder's fields. unbind sets those
 * fields back to null and can run only once.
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

public class SpeechlessLikersFragment$Adapter$ViewHolder_ViewBinding implements Unbinder {
  private SpeechlessLikersFragment.Adapter.ViewHolder target;

  @UiThread
  public SpeechlessLikersFragment$Adapter$ViewHolder_ViewBinding(
      SpeechlessLikersFragment.Adapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row layout or the view is not of
    // the given class, and the quoted field name appears in that message.
    target.userpic = Utils.findRequiredViewAsType(source, R.id.iv_userpic, "field 'userpic'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'", TextView.class);
    target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", TextView.class);
    target.countImg = Utils.findRequiredViewAsType(source, R.id.count_img, "field 'countImg'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeechlessLikersFragment.Adapter.ViewHolder target = this.target;
    // The target is cleared before the fields, so a second unbind call throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userpic = null;
    target.username = null;
    target.count = null;
    target.countImg = null;
  }
}
