/*
 * Binds the layout that shows supplemental information back to the user: a title frame, a back
 * button, four company text fields and two numbered sets of contact name, phone and relationship
 * fields. inflate builds R.layout.activity_supplemental_information_echoes and passes it to bind.
 * bind finds twelve required children in a fixed order and fails fast with a NullPointerException
 * naming the first id it cannot find. Suffix 1 or 2 on the name, phone and relationship fields
 * marks which contact a field belongs to, so a caller fills one contact from the three fields that
 * share a suffix.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;

/**
 * All fields are final and non-null after construction; the ten TextView fields are all plain text
 * targets, with no typed distinction between company and contact data.
 */
public final class ActivitySupplementalInformationEchoesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flTitle;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final TextView tvCompanyAddress;

  @NonNull
  public final TextView tvCompanyName;

  @NonNull
  public final TextView tvCompanyPhone;

  @NonNull
  public final TextView tvDetailAddress;

  @NonNull
  public final TextView tvMyName1;

  @NonNull
  public final TextView tvMyName2;

  @NonNull
  public final TextView tvMyPhone1;

  @NonNull
  public final TextView tvMyPhone2;

  @NonNull
  public final TextView tvRelationship1;

  @NonNull
  public final TextView tvRelationship2;

  /**
   * Private, used only by bind. Ten consecutive parameters are TextViews, so any reordering of
   * arguments would still compile and silently put text in the wrong view; the call in bind must
   * keep this order.
   */
  private ActivitySupplementalInformationEchoesBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flTitle, @NonNull ImageView imgBack,
      @NonNull TextView tvCompanyAddress, @NonNull TextView tvCompanyName,
      @NonNull TextView tvCompanyPhone, @NonNull TextView tvDetailAddress,
      @NonNull TextView tvMyName1, @NonNull TextView tvMyName2, @NonNull TextView tvMyPhone1,
      @NonNull TextView tvMyPhone2, @NonNull TextView tvRelationship1,
      @NonNull TextView tvRelationship2) {
    this.rootView = rootView;
    this.flTitle = flTitle;
    this.imgBack = imgBack;
    this.tvCompanyAddress = tvCompanyAddress;
    this.tvCompanyName = tvCompanyName;
    this.tvCompanyPhone = tvCompanyPhone;
    this.tvDetailAddress = tvDetailAddress;
    this.tvMyName1 = tvMyName1;
    this.tvMyName2 = tvMyName2;
    this.tvMyPhone1 = tvMyPhone1;
    this.tvMyPhone2 = tvMyPhone2;
    this.tvRelationship1 = tvRelationship1;
    this.tvRelationship2 = tvRelationship2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySupplementalInformationEchoesBinding inflate(
      @NonNull LayoutInflater inflater) {
    // No parent: the root is left detached and gets no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySupplementalInformationEchoesBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the result is the layout's root; attaching, when asked
    // for, is done next with addView.
    View root = inflater.inflate(R.layout.activity_supplemental_information_echoes, parent, false);
    // When this is true, parent must be non-null, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySupplementalInformationEchoesBinding bind(@NonNull View rootView) {
    // Assigned before each search, so after a break it identifies the view that was missing.
    int id;
    // A break anywhere in this block jumps to the error path below; the block's only normal exit
    // is the return at its end.
    missingId: {
      id = R.id.fl_title;
      FrameLayout flTitle = ViewBindings.findChildViewById(rootView, id);
      if (flTitle == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      // Company fields are checked before contact fields, so if tv_companyPhone and tv_myName1
      // were both absent, the exception would name tv_companyPhone.
      id = R.id.tv_companyAddress;
      TextView tvCompanyAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyAddress == null) {
        break missingId;
      }

      id = R.id.tv_companyName;
      TextView tvCompanyName = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyName == null) {
        break missingId;
      }

      id = R.id.tv_companyPhone;
      TextView tvCompanyPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvCompanyPhone == null) {
        break missingId;
      }

      id = R.id.tv_detailAddress;
      TextView tvDetailAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailAddress == null) {
        break missingId;
      }

      // Each contact field is checked in suffix order (name 1, name 2, phone 1, phone 2,
      // relationship 1, relationship 2), and the constructor arguments follow the same order.
      id = R.id.tv_myName1;
      TextView tvMyName1 = ViewBindings.findChildViewById(rootView, id);
      if (tvMyName1 == null) {
        break missingId;
      }

      id = R.id.tv_myName2;
      TextView tvMyName2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMyName2 == null) {
        break missingId;
      }

      id = R.id.tv_myPhone1;
      TextView tvMyPhone1 = ViewBindings.findChildViewById(rootView, id);
      if (tvMyPhone1 == null) {
        break missingId;
      }

      id = R.id.tv_myPhone2;
      TextView tvMyPhone2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMyPhone2 == null) {
        break missingId;
      }

      id = R.id.tv_relationship1;
      TextView tvRelationship1 = ViewBindings.findChildViewById(rootView, id);
      if (tvRelationship1 == null) {
        break missingId;
      }

      id = R.id.tv_relationship2;
      TextView tvRelationship2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRelationship2 == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root; any other root type fails here with
      // ClassCastException.
      return new ActivitySupplementalInformationEchoesBinding((ConstraintLayout) rootView, flTitle,
          imgBack, tvCompanyAddress, tvCompanyName, tvCompanyPhone, tvDetailAddress, tvMyName1,
          tvMyName2, tvMyPhone1, tvMyPhone2, tvRelationship1, tvRelationship2);
    }
    // Only reached after a break; getResourceName gives the package:type/entry name of the failing
    // id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
