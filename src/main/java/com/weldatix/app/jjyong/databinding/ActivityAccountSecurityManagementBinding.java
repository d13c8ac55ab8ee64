/*
 * Binds the activity_account_security_management layout, whose root is a LinearLayout holding a
 * back image and two text views. inflate creates the tree and passes its root to bind. bind then
 * looks up each child by id and builds the object only when all three exist. Otherwise it throws
 * with the name of the first one missing.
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

public final class ActivityAccountSecurityManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final TextView tvLogoff;

  @NonNull
  public final TextView tvPermissions;

  /**
   * Reachable only from bind, after each argument has passed its null check, so the three public
   * fields are never null.
   */
  private ActivityAccountSecurityManagementBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgBack, @NonNull TextView tvLogoff, @NonNull TextView tvPermissions) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.tvLogoff = tvLogoff;
    this.tvPermissions = tvPermissions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSecurityManagementBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, which gives a detached root the caller can
    // place itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSecurityManagementBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater, so the returned view is always the layout root
    // that bind needs. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_account_security_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSecurityManagementBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.tv_logoff;
      TextView tvLogoff = ViewBindings.findChildViewById(rootView, id);
      if (tvLogoff == null) {
        break missingId;
      }

      id = R.id.tv_permissions;
      TextView tvPermissions = ViewBindings.findChildViewById(rootView, id);
      if (tvPermissions == null) {
        break missingId;
      }

      // Requires a LinearLayout at the layout root; any other root type throws ClassCastException
      // at this cast.
      return new ActivityAccountSecurityManagementBinding((LinearLayout) rootView, imgBack,
          tvLogoff, tvPermissions);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
