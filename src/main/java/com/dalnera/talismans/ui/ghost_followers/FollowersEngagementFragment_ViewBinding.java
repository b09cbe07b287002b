package com.dalnera.talismans.ui.ghost_followers;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalnera.talismans.R;

public class FollowersEngagementFragment_ViewBinding implements Unbinder {
  private FollowersEngagementFragment target;

  private View mostLikesView;

  private View mostCommentsView;

  private View ghostFollowersView;

  private View speechlessLikersView;

  private View heartlessCommentersView;

  @UiThread
  public FollowersEngagementFragment_ViewBinding(final FollowersEngagementFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.most_likes, "method 'openMostLikesFragment'");
    mostLikesView = view;
    // A debouncing listener ignores further clicks until it re-enables itself on the main thread.
    // A double tap therefore does not push the same screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openMostLikesFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.most_comments, "method 'openMostCommentsFragment'");
    mostCommentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openMostCommentsFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.ghost_followers, "method 'openGhostFollowersFragment'");
    ghostFollowersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openGhostFollowersFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.speechless_likers, "method 'openSpeechlessLikers'");
    speechlessLikersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openSpeechlessLikers();
      }
    });
    view = Utils.findRequiredView(source, R.id.heartless_commenters, "method 'openHeartlessCommentors'");
    heartlessCommentersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.openHeartlessCommentors();
      }
    });
  }

  /**
   * Removes every listener so the views no longer reach the fragment. A second call throws because
   * target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    mostLikesView.setOnClickListener(null);
    mostLikesView = null;
    mostCommentsView.setOnClickListener(null);
    mostCommentsView = null;
    ghostFollowersView.setOnClickListener(null);
    ghostFollowersView = null;
    speechlessLikersView.setOnClickListener(null);
    speechlessLikersView = null;
    heartlessCommentersView.setOnClickListener(null);
    heartlessCommentersView = null;
  }
}
