/*
 * Binds the activity_message_center layout: a ConstraintLayout root with back and clean images, a
 * LinearLayout named llEmpty and a RecyclerView named rvMsg. inflate delegates to bind, which
 * resolves img_back, img_clean, ll_empty and rv_msg in that order and throws on the first absent
 * id.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;

public final class ActivityMessageCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgClean;

  @NonNull
  public final LinearLayout llEmpty;

  @NonNull
  public final RecyclerView rvMsg;

  /**
   * Private; only bind creates instances, after all four views are found.
   */
  private ActivityMessageCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBack, @NonNull ImageView imgClean, @NonNull LinearLayout llEmpty,
      @NonNull RecyclerView rvMsg) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.imgClean = imgClean;
    this.llEmpty = llEmpty;
    this.rvMsg = rvMsg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMessageCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMessageCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root, not the parent, reaches bind.
    View root = inflater.inflate(R.layout.activity_message_center, parent, false);
    if (attachToParent) {
      // The caller must pass a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMessageCenterBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Any null lookup leaves this block early and carries the failing id to the throw below.
    missingId: {
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.img_clean;
      ImageView imgClean = ViewBindings.findChildViewById(rootView, id);
      if (imgClean == null) {
        break missingId;
      }

      id = R.id.ll_empty;
      LinearLayout llEmpty = ViewBindings.findChildViewById(rootView, id);
      if (llEmpty == null) {
        break missingId;
      }

      id = R.id.rv_msg;
      RecyclerView rvMsg = ViewBindings.findChildViewById(rootView, id);
      if (rvMsg == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ActivityMessageCenterBinding((ConstraintLayout) rootView, imgBack, imgClean,
          llEmpty, rvMsg);
    }
    // If only rv_msg were missing, the three earlier checks would pass and the message would end
    // in id/rv_msg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
