/*
 * Binds the activity_customer_service_center layout: a back image, a FAQ list inside a
 * ShadowLayout, two text views and a status view, all under a ConstraintLayout root. The inflate
 * overloads create the tree and pass the root to bind. bind looks up the six ids in order and
 * calls the private constructor only when each is found. The first missing id is turned into its
 * resource name and thrown in a NullPointerException, so callers either get a complete binding or
 * an exception.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;
import com.lihang.ShadowLayout;

public final class ActivityCustomerServiceCenterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final RecyclerView rvFaq;

  /**
   * The ShadowLayout type comes from the com.lihang library. If the view at sl_faq is of another
   * class, the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ShadowLayout slFaq;

  @NonNull
  public final TextView tvOnline;

  @NonNull
  public final TextView tvPhone;

  /**
   * Declared as plain View, so the view_status lookup accepts any view class.
   */
  @NonNull
  public final View viewStatus;

  /**
   * Only bind constructs this class, after confirming each of the six views, so all public fields
   * are non-null.
   */
  private ActivityCustomerServiceCenterBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBack, @NonNull RecyclerView rvFaq, @NonNull ShadowLayout slFaq,
      @NonNull TextView tvOnline, @NonNull TextView tvPhone, @NonNull View viewStatus) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.rvFaq = rvFaq;
    this.slFaq = slFaq;
    this.tvOnline = tvOnline;
    this.tvPhone = tvPhone;
    this.viewStatus = viewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomerServiceCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomerServiceCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachment off, so the returned view is the layout root that bind
    // requires. A true attachToParent is applied by addView and needs a non-null parent, or
    // addView throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_customer_service_center, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomerServiceCenterBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      // Order of lookups fixes which id is reported: img_back, rv_faq, sl_faq, tv_online,
      // tv_phone, then view_status.
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.rv_faq;
      RecyclerView rvFaq = ViewBindings.findChildViewById(rootView, id);
      if (rvFaq == null) {
        break missingId;
      }

      id = R.id.sl_faq;
      ShadowLayout slFaq = ViewBindings.findChildViewById(rootView, id);
      if (slFaq == null) {
        break missingId;
      }

      id = R.id.tv_online;
      TextView tvOnline = ViewBindings.findChildViewById(rootView, id);
      if (tvOnline == null) {
        break missingId;
      }

      id = R.id.tv_phone;
      TextView tvPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvPhone == null) {
        break missingId;
      }

      id = R.id.view_status;
      View viewStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewStatus == null) {
        break missingId;
      }

      // The root cast succeeds only for a ConstraintLayout root; otherwise ClassCastException is
      // thrown even though every child was found.
      return new ActivityCustomerServiceCenterBinding((ConstraintLayout) rootView, imgBack, rvFaq,
          slFaq, tvOnline, tvPhone, viewStatus);
    }
    // Reached only through break, e.g. "com.weldatix.app.jjyong:id/tv_phone" when tv_phone is the
    // first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
