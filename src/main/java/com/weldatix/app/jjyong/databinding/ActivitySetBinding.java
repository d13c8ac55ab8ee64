/*
 * Binds the settings layout, a vertical list of a back button and five text rows, into typed
 * fields. inflate creates R.layout.activity_set and passes the result to bind. bind finds the six
 * required children in a fixed order, stops at the first one missing with a NullPointerException
 * naming its resource, and otherwise builds the instance. Unlike several sibling layouts, the root
 * here is a LinearLayout, and getRoot returns that type.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;

/**
 * Fields are final and non-null, so each click target (tvExit, tvPush and the others) is resolved
 * once per tree.
 */
public final class ActivitySetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final TextView tvAbout;

  @NonNull
  public final TextView tvAccount;

  @NonNull
  public final TextView tvExit;

  @NonNull
  public final TextView tvPush;

  @NonNull
  public final TextView tvRebinding;

  private ActivitySetBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgBack,
      @NonNull TextView tvAbout, @NonNull TextView tvAccount, @NonNull TextView tvExit,
      @NonNull TextView tvPush, @NonNull TextView tvRebinding) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.tvAbout = tvAbout;
    this.tvAccount = tvAccount;
    this.tvExit = tvExit;
    this.tvPush = tvPush;
    this.tvRebinding = tvRebinding;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySetBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root stays detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so the inflater returns the layout's root; attaching, if
    // requested, happens next through addView on parent, which must then be non-null.
    View root = inflater.inflate(R.layout.activity_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySetBinding bind(@NonNull View rootView) {
    // id always holds the lookup in progress, so the error path can report which view was absent,
    // for example tv_exit if the three before it were found and it was not.
    int id;
    missingId: {
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.tv_about;
      TextView tvAbout = ViewBindings.findChildViewById(rootView, id);
      if (tvAbout == null) {
        break missingId;
      }

      id = R.id.tv_account;
      TextView tvAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvAccount == null) {
        break missingId;
      }

      id = R.id.tv_exit;
      TextView tvExit = ViewBindings.findChildViewById(rootView, id);
      if (tvExit == null) {
        break missingId;
      }

      id = R.id.tv_push;
      TextView tvPush = ViewBindings.findChildViewById(rootView, id);
      if (tvPush == null) {
        break missingId;
      }

      id = R.id.tv_rebinding;
      TextView tvRebinding = ViewBindings.findChildViewById(rootView, id);
      if (tvRebinding == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; binding a tree with another root type
      // throws ClassCastException here.
      return new ActivitySetBinding((LinearLayout) rootView, imgBack, tvAbout, tvAccount, tvExit,
          tvPush, tvRebinding);
    }
    // Runs only after a break; getResourceName turns the failing id into its package:type/entry
    // name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
