/*
 * Connects each cell of the row's small slot grid to its picture, name and follow button, and
 * later disconnects them. Each view is found by resource id under the cell's root, and the lookup
 * fails if a view is missing or has the wrong type. unbind clears the three fields and drops the
 * target, so it can run only once.
 */
package com.dalnera.talismans.globalshoutout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class ViewHolderGlobalShoutout$GSAdapter$ViewHolder_ViewBinding implements Unbinder
{
  private ViewHolderGlobalShoutout.GSAdapter.ViewHolder target;

  @UiThread
  public ViewHolderGlobalShoutout$GSAdapter$ViewHolder_ViewBinding(ViewHolderGlobalShoutout.GSAdapter.ViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.profile_pic, "field 'imageView'", ImageView.class);
    target.username = Utils.findRequiredViewAsType(source, R.id.username, "field 'username'", TextView.class);
    target.btnFollow = Utils.findRequiredViewAsType(source, R.id.btn_follow, "field 'btnFollow'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewHolderGlobalShoutout.GSAdapter.ViewHolder target = this.target;
    // A repeated unbind throws because the target is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.username = null;
    target.btnFollow = null;
  }
}
