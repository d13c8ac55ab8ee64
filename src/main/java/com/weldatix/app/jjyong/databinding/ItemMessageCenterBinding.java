/*
 * Gives typed handles to the views of the item_message_center row under a FrameLayout root: the
 * icon, the overlay image imgTransparent, the ShadowLayout card slAll, and the title, description
 * and time texts. inflate creates the row and hands it to bind, which finds all six views below
 * the root and only then builds the holder.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;
import com.lihang.ShadowLayout;

/**
 * Binds item_message_center. imgTransparent lies over slAll and dims a read message.
 * Each field is set once by bind and is never null afterwards.
 */
public final class ItemMessageCenterBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, the class of the layout's root, and getRoot hands it out with that type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final ImageView imgTransparent;

  @NonNull
  public final ShadowLayout slAll;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvTitle;

  private ItemMessageCenterBinding(@NonNull FrameLayout rootView, @NonNull ImageView imgIcon,
      @NonNull ImageView imgTransparent, @NonNull ShadowLayout slAll,
      @NonNull TextView tvDescription, @NonNull TextView tvTime, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.imgTransparent = imgTransparent;
    this.slAll = slAll;
    this.tvDescription = tvDescription;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflate(inflater, null, false): the row comes back unattached and without
    // layout params from its root's layout_ attributes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the layout's own root; parent only supplies
    // layout params. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_message_center, parent, false);
    // Attaching happens only after inflation, through addView, so the binding's root is always the
    // row itself and never the parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageCenterBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.img_icon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.img_transparent;
      // img_transparent is required whether or not the overlay is shown. Removing it from the
      // layout, instead of hiding it, makes bind throw with a message naming img_transparent.
      ImageView imgTransparent = ViewBindings.findChildViewById(rootView, id);
      if (imgTransparent == null) {
        break missingId;
      }

      id = R.id.sl_all;
      ShadowLayout slAll = ViewBindings.findChildViewById(rootView, id);
      if (slAll == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // tv_title is the last lookup, so a layout that lacks both tv_time and tv_title is reported
      // as missing tv_time.
      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout.
      return new ItemMessageCenterBinding((FrameLayout) rootView, imgIcon, imgTransparent, slAll,
          tvDescription, tvTime, tvTitle);
    }
    // Nothing here catches the exception, so it reaches the caller of bind or inflate.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
