/*
 * Binds the four views of a feature row (icon, name, coloured circle, subtitle) into the item
 * holder at construction and releases them in unbind. MainAdapter later casts circle's background
 * to GradientDrawable, so the layout behind R.id.circle must supply that kind of background.
 */
package com.dalnera.talismans.ui.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class MainAdapter$ViewHolderItem_ViewBinding implements Unbinder {
  private MainAdapter.ViewHolderItem target;

  @UiThread
  public MainAdapter$ViewHolderItem_ViewBinding(MainAdapter.ViewHolderItem target, View source) {
    this.target = target;

    target.featureIcon = Utils.findRequiredViewAsType(source, R.id.iv_icon, "field 'featureIcon'", ImageView.class);
    target.featureName = Utils.findRequiredViewAsType(source, R.id.feature_name, "field 'featureName'", TextView.class);
    target.circle = Utils.findRequiredViewAsType(source, R.id.circle, "field 'circle'", RelativeLayout.class);
    target.featureInfo = Utils.findRequiredViewAsType(source, R.id.feature_text, "field 'featureInfo'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainAdapter.ViewHolderItem target = this.target;
    // Throws on a repeated unbind; the target is detached before its fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.featureIcon = null;
    target.featureName = null;
    target.circle = null;
    target.featureInfo = null;
  }
}
