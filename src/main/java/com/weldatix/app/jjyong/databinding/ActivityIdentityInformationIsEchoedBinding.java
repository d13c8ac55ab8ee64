/*
 * Wraps the inflated activity_identity_information_is_echoed layout and exposes twenty of its
 * views, plus the root ConstraintLayout, as final fields so callers can reach them without
 * repeated findViewById calls. Either inflate overload turns the layout resource into a view tree
 * and hands it to bind. bind looks up each required id in a fixed order and only then calls the
 * private constructor. Because bind throws on the first absent id, every instance that exists
 * holds a non-null reference for every field. The fields are set once and never reassigned, so a
 * binding stays tied to the tree it was built from.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;
import com.weldatix.app.jjyong.views.NoClickLinearLayout;
import com.lihang.ShadowLayout;

/**
 * Implements ViewBinding so generic code can get the top view through getRoot without knowing the
 * concrete layout.
 */
public final class ActivityIdentityInformationIsEchoedBinding implements ViewBinding {
  /**
   * Held privately and exposed only through getRoot, whose return type is narrowed from
   * ViewBinding's View to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgDescriptionOne;

  @NonNull
  public final ImageView imgDescriptionTwo;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivFront;

  @NonNull
  public final LinearLayout llDescriptionOne;

  @NonNull
  public final LinearLayout llDescriptionTwo;

  @NonNull
  public final NoClickLinearLayout llNoClick;

  @NonNull
  public final ShadowLayout slBac1;

  @NonNull
  public final ShadowLayout slBac2;

  @NonNull
  public final ShadowLayout slIdInfo;

  @NonNull
  public final TextView tvDescriptionOne;

  @NonNull
  public final TextView tvDescriptionTwo;

  @NonNull
  public final TextView tvDetailAddress;

  @NonNull
  public final TextView tvEducation;

  @NonNull
  public final TextView tvIdInfo;

  @NonNull
  public final TextView tvIncome;

  @NonNull
  public final TextView tvJob;

  @NonNull
  public final TextView tvMarriage;

  @NonNull
  public final TextView tvNowAddress;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found in the same tree as rootView.
   */
  private ActivityIdentityInformationIsEchoedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBack, @NonNull ImageView imgDescriptionOne,
      @NonNull ImageView imgDescriptionTwo, @NonNull ImageView ivBack, @NonNull ImageView ivFront,
      @NonNull LinearLayout llDescriptionOne, @NonNull LinearLayout llDescriptionTwo,
      @NonNull NoClickLinearLayout llNoClick, @NonNull ShadowLayout slBac1,
      @NonNull ShadowLayout slBac2, @NonNull ShadowLayout slIdInfo,
      @NonNull TextView tvDescriptionOne, @NonNull TextView tvDescriptionTwo,
      @NonNull TextView tvDetailAddress, @NonNull TextView tvEducation,
      @NonNull TextView tvIdInfo, @NonNull TextView tvIncome, @NonNull TextView tvJob,
      @NonNull TextView tvMarriage, @NonNull TextView tvNowAddress) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.imgDescriptionOne = imgDescriptionOne;
    this.imgDescriptionTwo = imgDescriptionTwo;
    this.ivBack = ivBack;
    this.ivFront = ivFront;
    this.llDescriptionOne = llDescriptionOne;
    this.llDescriptionTwo = llDescriptionTwo;
    this.llNoClick = llNoClick;
    this.slBac1 = slBac1;
    this.slBac2 = slBac2;
    this.slIdInfo = slIdInfo;
    this.tvDescriptionOne = tvDescriptionOne;
    this.tvDescriptionTwo = tvDescriptionTwo;
    this.tvDetailAddress = tvDetailAddress;
    this.tvEducation = tvEducation;
    this.tvIdInfo = tvIdInfo;
    this.tvIncome = tvIncome;
    this.tvJob = tvJob;
    this.tvMarriage = tvMarriage;
    this.tvNowAddress = tvNowAddress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience overload that inflates with no parent, so the inflater creates no layout params
   * for the root and nothing is attached.
   */
  @NonNull
  public static ActivityIdentityInformationIsEchoedBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIdentityInformationIsEchoedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attachToParent is true, because
    // LayoutInflater.inflate returns the parent rather than the inflated root when it attaches,
    // and bind needs the layout's own root. Passing parent still lets the inflater build layout
    // params that suit it.
    View root = inflater.inflate(R.layout.activity_identity_information_is_echoed, parent, false);
    // When attachToParent is true the caller must supply a non-null parent; with null, addView
    // throws a NullPointerException after inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks a view tree already inflated from this layout elsewhere, without inflating or attaching
   * anything itself.
   */
  @NonNull
  public static ActivityIdentityInformationIsEchoedBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every failed lookup breaks out of this labeled block, which skips the constructor call and
    // falls through to the exception below while id still holds the id that failed.
    missingId: {
      // id is assigned before each lookup so the error path can name the exact view; if both
      // img_back and tv_job were absent, the message would name img_back because it is checked
      // first.
      id = R.id.img_back;
      // findChildViewById searches the views beneath rootView and returns null when none has the
      // id, and that null is the only signal checked here.
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.img_descriptionOne;
      ImageView imgDescriptionOne = ViewBindings.findChildViewById(rootView, id);
      if (imgDescriptionOne == null) {
        break missingId;
      }

      id = R.id.img_descriptionTwo;
      ImageView imgDescriptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (imgDescriptionTwo == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_front;
      ImageView ivFront = ViewBindings.findChildViewById(rootView, id);
      if (ivFront == null) {
        break missingId;
      }

      id = R.id.ll_descriptionOne;
      LinearLayout llDescriptionOne = ViewBindings.findChildViewById(rootView, id);
      if (llDescriptionOne == null) {
        break missingId;
      }

      id = R.id.ll_descriptionTwo;
      LinearLayout llDescriptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (llDescriptionTwo == null) {
        break missingId;
      }

      id = R.id.ll_noClick;
      NoClickLinearLayout llNoClick = ViewBindings.findChildViewById(rootView, id);
      if (llNoClick == null) {
        break missingId;
      }

      id = R.id.sl_bac1;
      ShadowLayout slBac1 = ViewBindings.findChildViewById(rootView, id);
      if (slBac1 == null) {
        break missingId;
      }

      id = R.id.sl_bac2;
      ShadowLayout slBac2 = ViewBindings.findChildViewById(rootView, id);
      if (slBac2 == null) {
        break missingId;
      }

      id = R.id.sl_idInfo;
      ShadowLayout slIdInfo = ViewBindings.findChildViewById(rootView, id);
      if (slIdInfo == null) {
        break missingId;
      }

      id = R.id.tv_descriptionOne;
      TextView tvDescriptionOne = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionOne == null) {
        break missingId;
      }

      id = R.id.tv_descriptionTwo;
      TextView tvDescriptionTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionTwo == null) {
        break missingId;
      }

      id = R.id.tv_detailAddress;
      TextView tvDetailAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailAddress == null) {
        break missingId;
      }

      id = R.id.tv_education;
      TextView tvEducation = ViewBindings.findChildViewById(rootView, id);
      if (tvEducation == null) {
        break missingId;
      }

      id = R.id.tv_idInfo;
      TextView tvIdInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvIdInfo == null) {
        break missingId;
      }

      id = R.id.tv_income;
      TextView tvIncome = ViewBindings.findChildViewById(rootView, id);
      if (tvIncome == null) {
        break missingId;
      }

      id = R.id.tv_job;
      TextView tvJob = ViewBindings.findChildViewById(rootView, id);
      if (tvJob == null) {
        break missingId;
      }

      id = R.id.tv_marriage;
      TextView tvMarriage = ViewBindings.findChildViewById(rootView, id);
      if (tvMarriage == null) {
        break missingId;
      }

      id = R.id.tv_nowAddress;
      TextView tvNowAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvNowAddress == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout; any other root type raises
      // ClassCastException here, after all ids were found.
      return new ActivityIdentityInformationIsEchoedBinding((ConstraintLayout) rootView, imgBack,
          imgDescriptionOne, imgDescriptionTwo, ivBack, ivFront, llDescriptionOne, llDescriptionTwo,
          llNoClick, slBac1, slBac2, slIdInfo, tvDescriptionOne, tvDescriptionTwo, tvDetailAddress,
          tvEducation, tvIdInfo, tvIncome, tvJob, tvMarriage, tvNowAddress);
    }
    // getResourceName gives the full package:type/entry name, so the message ends with id/img_back
    // rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException so that a layout missing a required view fails at bind time
    // instead of later at a field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
