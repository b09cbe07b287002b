/*
 * Looks up ten views of a GetLikesViewHolder's row layout by id and stores them straight into that
 * holder's fields, then clears them again on unbind. The constructor fills every field as soon as
 * it runs. unbind may run only once, and after it the holder's view fields are null.
 */
package com.dalnera.talismans.mediaslots;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class GetLikesViewHolder_ViewBinding implements Unbinder {
  private GetLikesViewHolder target;

  @UiThread
  public GetLikesViewHolder_ViewBinding(GetLikesViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with this id or the view is of another type; the
    // quoted field name is used in that error message.
    target.btn1 = Utils.findRequiredViewAsType(source, R.id.ms_btn1, "field 'btn1'", TextView.class);
    target.btn2 = Utils.findRequiredViewAsType(source, R.id.ms_btn2, "field 'btn2'", TextView.class);
    target.btn3 = Utils.findRequiredViewAsType(source, R.id.ms_btn3, "field 'btn3'", TextView.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.ms_img1, "field 'img1'", ImageView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.ms_img2, "field 'img2'", ImageView.class);
    target.img3 = Utils.findRequiredViewAsType(source, R.id.ms_img3, "field 'img3'", ImageView.class);
    target.layout1 = Utils.findRequiredViewAsType(source, R.id.ll_1, "field 'layout1'", LinearLayout.class);
    target.layout2 = Utils.findRequiredViewAsType(source, R.id.ll_2, "field 'layout2'", LinearLayout.class);
    target.layout3 = Utils.findRequiredViewAsType(source, R.id.ll_3, "field 'layout3'", LinearLayout.class);
    target.pBar = Utils.findRequiredViewAsType(source, R.id.pBar, "field 'pBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetLikesViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer keeps the
    // holder reachable even if clearing is interrupted.
    this.target = null;

    target.btn1 = null;
    target.btn2 = null;
    target.btn3 = null;
    target.img1 = null;
    target.img2 = null;
    target.img3 = null;
    target.layout1 = null;
    target.layout2 = null;
    target.layout3 = null;
    target.pBar = null;
  }
}
