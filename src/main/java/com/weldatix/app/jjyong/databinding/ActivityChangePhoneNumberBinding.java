/*
 * Binds the activity_change_phone_number layout: three edit fields, a back image, two numbered
 * container layouts and five text views under a ConstraintLayout root. Either inflate overload
 * inflates the tree unattached and passes its root to bind. bind resolves all eleven ids in a
 * fixed order, storing the id being tried in one local. A null result breaks out of the labelled
 * block with that id still set, and it becomes the name in the thrown NullPointerException. Only
 * when all eleven resolve does bind call the private constructor. The class sets no text,
 * listeners or visibility; it only hands out references.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;

public final class ActivityChangePhoneNumberBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etCaptcha1;

  @NonNull
  public final EditText etCaptcha2;

  @NonNull
  public final EditText etNewPhone;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final LinearLayout llSituation1;

  @NonNull
  public final LinearLayout llSituation2;

  @NonNull
  public final TextView tvButton;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvGetCode1;

  @NonNull
  public final TextView tvGetCode2;

  @NonNull
  public final TextView tvMyPhone;

  /**
   * Private and fed only by bind after eleven null checks, so every public field is guaranteed
   * non-null. Adding a view to the layout means adding a parameter here, a field, and a lookup in
   * bind.
   */
  private ActivityChangePhoneNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etCaptcha1, @NonNull EditText etCaptcha2, @NonNull EditText etNewPhone,
      @NonNull ImageView imgBack, @NonNull LinearLayout llSituation1,
      @NonNull LinearLayout llSituation2, @NonNull TextView tvButton,
      @NonNull TextView tvDescription, @NonNull TextView tvGetCode1, @NonNull TextView tvGetCode2,
      @NonNull TextView tvMyPhone) {
    this.rootView = rootView;
    this.etCaptcha1 = etCaptcha1;
    this.etCaptcha2 = etCaptcha2;
    this.etNewPhone = etNewPhone;
    this.imgBack = imgBack;
    this.llSituation1 = llSituation1;
    this.llSituation2 = llSituation2;
    this.tvButton = tvButton;
    this.tvDescription = tvDescription;
    this.tvGetCode1 = tvGetCode1;
    this.tvGetCode2 = tvGetCode2;
    this.tvMyPhone = tvMyPhone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the caller receives a detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, so inflate returns the layout root itself and not the
    // parent. attachToParent is then honoured by addView, which needs a non-null parent when the
    // flag is true.
    View root = inflater.inflate(R.layout.activity_change_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePhoneNumberBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      // Views are checked in the order listed, from et_captcha1 to tv_myPhone. If both et_captcha1
      // and tv_myPhone are absent, the exception names et_captcha1.
      id = R.id.et_captcha1;
      EditText etCaptcha1 = ViewBindings.findChildViewById(rootView, id);
      if (etCaptcha1 == null) {
        break missingId;
      }

      id = R.id.et_captcha2;
      EditText etCaptcha2 = ViewBindings.findChildViewById(rootView, id);
      if (etCaptcha2 == null) {
        break missingId;
      }

      id = R.id.et_newPhone;
      EditText etNewPhone = ViewBindings.findChildViewById(rootView, id);
      if (etNewPhone == null) {
        break missingId;
      }

      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.ll_situation1;
      LinearLayout llSituation1 = ViewBindings.findChildViewById(rootView, id);
      if (llSituation1 == null) {
        break missingId;
      }

      id = R.id.ll_situation2;
      LinearLayout llSituation2 = ViewBindings.findChildViewById(rootView, id);
      if (llSituation2 == null) {
        break missingId;
      }

      id = R.id.tv_button;
      TextView tvButton = ViewBindings.findChildViewById(rootView, id);
      if (tvButton == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_getCode1;
      TextView tvGetCode1 = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode1 == null) {
        break missingId;
      }

      id = R.id.tv_getCode2;
      TextView tvGetCode2 = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode2 == null) {
        break missingId;
      }

      id = R.id.tv_myPhone;
      TextView tvMyPhone = ViewBindings.findChildViewById(rootView, id);
      if (tvMyPhone == null) {
        break missingId;
      }

      // Reached only after all eleven checks pass. The cast throws ClassCastException if the
      // layout root is anything other than a ConstraintLayout.
      return new ActivityChangePhoneNumberBinding((ConstraintLayout) rootView, etCaptcha1,
          etCaptcha2, etNewPhone, imgBack, llSituation1, llSituation2, tvButton, tvDescription,
          tvGetCode1, tvGetCode2, tvMyPhone);
    }
    // e.g. if et_newPhone is the first view absent, this yields
    // "com.weldatix.app.jjyong:id/et_newPhone".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
