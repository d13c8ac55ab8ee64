/*
 * Gives typed handles to the views of item_bank_card, whose root is a SideslipView. The handles
 * cover the icon, the name and number texts, the ShadowLayout content block and the ShadowLayout
 * delete block. inflate creates the row and hands its root to bind, which takes the root by a cast
 * and finds the other five views by id beneath it. rootView and sideslipView end up as the same
 * object, so getRoot() and sideslipView can be used interchangeably.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;
import com.lihang.ShadowLayout;
import com.weldatix.app.jjyong.views.SideslipView;

/**
 * Binds item_bank_card. The root is the SideslipView itself (id sideslipView): slBac is its
 * content child and slDelete the menu a swipe reveals.
 * Each field is set once by bind and is never null afterwards.
 */
public final class ItemBankCardBinding implements ViewBinding {
  /**
   * The same instance as sideslipView, typed as SideslipView so that getRoot returns it without a
   * cast.
   */
  @NonNull
  private final SideslipView rootView;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final SideslipView sideslipView;

  @NonNull
  public final ShadowLayout slBac;

  @NonNull
  public final ShadowLayout slDelete;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNumber;

  private ItemBankCardBinding(@NonNull SideslipView rootView, @NonNull ImageView imgIcon,
      @NonNull SideslipView sideslipView, @NonNull ShadowLayout slBac,
      @NonNull ShadowLayout slDelete, @NonNull TextView tvName, @NonNull TextView tvNumber) {
    this.rootView = rootView;
    this.imgIcon = imgIcon;
    this.sideslipView = sideslipView;
    this.slBac = slBac;
    this.slDelete = slDelete;
    this.tvName = tvName;
    this.tvNumber = tvNumber;
  }

  @Override
  @NonNull
  public SideslipView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBankCardBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the SideslipView's layout_ attributes produce no layout params, so the
    // container it is added to decides its size.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBankCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the layout's own root; parent only supplies
    // layout params. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_bank_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * findChildViewById searches only below the root, so a lookup could never find the root's own
   * id. The cast also runs before any lookup, so a layout whose root is not a SideslipView fails
   * with ClassCastException instead of a missing-id message.
   */
  @NonNull
  public static ItemBankCardBinding bind(@NonNull View rootView) {
    // The root is the view with id sideslipView, so it is bound by a cast rather than a lookup.
    SideslipView sideslipView = (SideslipView) rootView;

    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      // If sl_bac is absent, imgIcon has already been found but is dropped, the exception names
      // sl_bac, and sl_delete and the later ids are not searched.
      id = R.id.img_icon;
      ImageView imgIcon = ViewBindings.findChildViewById(rootView, id);
      if (imgIcon == null) {
        break missingId;
      }

      id = R.id.sl_bac;
      ShadowLayout slBac = ViewBindings.findChildViewById(rootView, id);
      if (slBac == null) {
        break missingId;
      }

      id = R.id.sl_delete;
      ShadowLayout slDelete = ViewBindings.findChildViewById(rootView, id);
      if (slDelete == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_number;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      return new ItemBankCardBinding(sideslipView, imgIcon, sideslipView, slBac, slDelete, tvName,
          tvNumber);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
