/*
 * Binds the activity_cancel_account layout, a ConstraintLayout with a back image, two text views
 * and a status view, to typed fields. Each inflate overload builds the tree and defers to bind.
 * bind resolves the four ids in turn and constructs the binding only after all are found. A
 * missing id ends in a NullPointerException carrying its resource name.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;

public final class ActivityCancelAccountBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final TextView tvCustomer;

  @NonNull
  public final TextView tvLogoff;

  /**
   * Typed as plain View, so whatever view class sits at view_status is accepted by bind without a
   * cast failure.
   */
  @NonNull
  public final View viewStatus;

  /**
   * Only bind calls this, and only with views already checked, so no field can be null.
   */
  private ActivityCancelAccountBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBack, @NonNull TextView tvCustomer, @NonNull TextView tvLogoff,
      @NonNull View viewStatus) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.tvCustomer = tvCustomer;
    this.tvLogoff = tvLogoff;
    this.viewStatus = viewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCancelAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root is detached and has no layout params
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCancelAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed here so the inflater returns the layout root. A true attachToParent
    // then adds it manually, which requires a non-null parent, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_cancel_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCancelAccountBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      // The lookup order is img_back, tv_customer, tv_logoff, view_status; the first one not found
      // is the one reported.
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.tv_customer;
      TextView tvCustomer = ViewBindings.findChildViewById(rootView, id);
      if (tvCustomer == null) {
        break missingId;
      }

      id = R.id.tv_logoff;
      TextView tvLogoff = ViewBindings.findChildViewById(rootView, id);
      if (tvLogoff == null) {
        break missingId;
      }

      id = R.id.view_status;
      View viewStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewStatus == null) {
        break missingId;
      }

      // Casting requires a ConstraintLayout root; another root type throws ClassCastException
      // despite all children being present.
      return new ActivityCancelAccountBinding((ConstraintLayout) rootView, imgBack, tvCustomer,
          tvLogoff, viewStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // e.g. a layout lacking tv_customer fails with "Missing required view with ID:
    // com.weldatix.app.jjyong:id/tv_customer".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
