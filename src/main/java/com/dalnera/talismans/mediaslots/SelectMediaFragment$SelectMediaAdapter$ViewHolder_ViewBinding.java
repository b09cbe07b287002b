/*
 * Binds the single ImageView of one picker grid cell by id and clears it on unbind. unbind may run
 * only once, and a second call throws because target is already null.
 */
package com.dalnera.talismans.mediaslots;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class SelectMediaFragment$SelectMediaAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SelectMediaFragment.SelectMediaAdapter.ViewHolder target;

  @UiThread
  public SelectMediaFragment$SelectMediaAdapter$ViewHolder_ViewBinding(
      SelectMediaFragment.SelectMediaAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if the cell layout has no ImageView with this id.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectMediaFragment.SelectMediaAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
