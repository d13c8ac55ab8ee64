/*
 * Binds the activity_login layout: a ConstraintLayout root holding a checkbox, phone and code
 * inputs, back and clean images, a NoClickLinearLayout, a protocol row, a ShadowLayout and five
 * text views, thirteen views in all. inflate turns the layout into views and passes the root to
 * bind. bind resolves each id in declaration order and constructs the binding only after all
 * thirteen are found. A missing id aborts with a NullPointerException naming that id, so callers
 * never receive a partly filled binding. The fields are final and public, so callers read views
 * directly but cannot swap them.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import com.weldatix.app.jjyong.views.NoClickLinearLayout;
import com.lihang.ShadowLayout;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * getRoot returns this as a ConstraintLayout, narrower than ViewBinding's View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbSelected;

  @NonNull
  public final EditText etCode;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgClean;

  @NonNull
  public final NoClickLinearLayout llNoClick;

  @NonNull
  public final LinearLayout llProtocol;

  @NonNull
  public final ShadowLayout slLogin;

  @NonNull
  public final TextView tvDes;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvOneKeyLogin;

  @NonNull
  public final TextView tvProtocol;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private; bind is the only caller, so an instance always carries views from one tree.
   */
  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbSelected,
      @NonNull EditText etCode, @NonNull EditText etPhone, @NonNull ImageView imgBack,
      @NonNull ImageView imgClean, @NonNull NoClickLinearLayout llNoClick,
      @NonNull LinearLayout llProtocol, @NonNull ShadowLayout slLogin, @NonNull TextView tvDes,
      @NonNull TextView tvGetCode, @NonNull TextView tvOneKeyLogin, @NonNull TextView tvProtocol,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cbSelected = cbSelected;
    this.etCode = etCode;
    this.etPhone = etPhone;
    this.imgBack = imgBack;
    this.imgClean = imgClean;
    this.llNoClick = llNoClick;
    this.llProtocol = llProtocol;
    this.slLogin = slLogin;
    this.tvDes = tvDes;
    this.tvGetCode = tvGetCode;
    this.tvOneKeyLogin = tvOneKeyLogin;
    this.tvProtocol = tvProtocol;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment, so the inflater creates no layout params for the root.
   */
  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false: if it were true, inflate would return parent, and bind would then
    // search the parent instead of this layout's root.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must not be null or addView throws.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks a view tree inflated elsewhere; it does not inflate or attach anything.
   */
  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A failed lookup breaks out here, leaving id at the failing id and skipping construction.
    missingId: {
      // Setting id before each lookup keeps the error message precise: if et_phone and tv_title
      // were both missing, et_phone is reported because it is checked earlier.
      id = R.id.cb_selected;
      // Returns null when no view under rootView carries the id.
      CheckBox cbSelected = ViewBindings.findChildViewById(rootView, id);
      if (cbSelected == null) {
        break missingId;
      }

      id = R.id.et_code;
      EditText etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.et_phone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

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

      id = R.id.ll_noClick;
      NoClickLinearLayout llNoClick = ViewBindings.findChildViewById(rootView, id);
      if (llNoClick == null) {
        break missingId;
      }

      id = R.id.ll_protocol;
      LinearLayout llProtocol = ViewBindings.findChildViewById(rootView, id);
      if (llProtocol == null) {
        break missingId;
      }

      id = R.id.sl_login;
      ShadowLayout slLogin = ViewBindings.findChildViewById(rootView, id);
      if (slLogin == null) {
        break missingId;
      }

      id = R.id.tv_des;
      TextView tvDes = ViewBindings.findChildViewById(rootView, id);
      if (tvDes == null) {
        break missingId;
      }

      id = R.id.tv_getCode;
      TextView tvGetCode = ViewBindings.findChildViewById(rootView, id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tv_oneKeyLogin;
      TextView tvOneKeyLogin = ViewBindings.findChildViewById(rootView, id);
      if (tvOneKeyLogin == null) {
        break missingId;
      }

      id = R.id.tv_protocol;
      TextView tvProtocol = ViewBindings.findChildViewById(rootView, id);
      if (tvProtocol == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ActivityLoginBinding((ConstraintLayout) rootView, cbSelected, etCode, etPhone,
          imgBack, imgClean, llNoClick, llProtocol, slLogin, tvDes, tvGetCode, tvOneKeyLogin,
          tvProtocol, tvTitle);
    }
    // Turns the numeric id into its package:type/entry name for the message, for example one
    // ending in id/cb_selected.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here shows a mismatch between the layout and this class as soon as bind runs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
