/*
 * Binds the strategy-selection screen, which holds three parallel groups of a LinearLayout row, a
 * ShadowLayout and a selection ImageView, plus three strategy labels, a title, a back button and a
 * status view. inflate builds R.layout.activity_strategy and hands it to bind. bind resolves
 * fifteen required ids in a fixed order and builds the instance only when every one is present. On
 * the first missing id it stops and throws a NullPointerException carrying that id's resource
 * name. Callers reach the three options through the numbered fields, where suffix 1, 2 or 3 picks
 * the same option across the row, shadow and image fields.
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
import com.lihang.ShadowLayout;

/**
 * Every field is final and non-null once constructed; the numbered triples are separate fields
 * rather than an array, so code that treats the options alike must name each one.
 */
public final class ActivityStrategyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final ImageView imgSelected1;

  @NonNull
  public final ImageView imgSelected2;

  @NonNull
  public final ImageView imgSelected3;

  @NonNull
  public final LinearLayout llStrategy1;

  @NonNull
  public final LinearLayout llStrategy2;

  @NonNull
  public final LinearLayout llStrategy3;

  @NonNull
  public final ShadowLayout slSelected1;

  @NonNull
  public final ShadowLayout slSelected2;

  @NonNull
  public final ShadowLayout slSelected3;

  @NonNull
  public final TextView tvStrategyOne;

  @NonNull
  public final TextView tvStrategyThree;

  @NonNull
  public final TextView tvStrategyTwo;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewStatus;

  /**
   * Private, and reached only from bind. Several neighbouring parameters share a type (three
   * ImageViews, three LinearLayouts, three ShadowLayouts, four TextViews), so swapping two
   * arguments would still compile; the call in bind must keep this exact order.
   */
  private ActivityStrategyBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imgBack,
      @NonNull ImageView imgSelected1, @NonNull ImageView imgSelected2,
      @NonNull ImageView imgSelected3, @NonNull LinearLayout llStrategy1,
      @NonNull LinearLayout llStrategy2, @NonNull LinearLayout llStrategy3,
      @NonNull ShadowLayout slSelected1, @NonNull ShadowLayout slSelected2,
      @NonNull ShadowLayout slSelected3, @NonNull TextView tvStrategyOne,
      @NonNull TextView tvStrategyThree, @NonNull TextView tvStrategyTwo, @NonNull TextView tvTitle,
      @NonNull View viewStatus) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.imgSelected1 = imgSelected1;
    this.imgSelected2 = imgSelected2;
    this.imgSelected3 = imgSelected3;
    this.llStrategy1 = llStrategy1;
    this.llStrategy2 = llStrategy2;
    this.llStrategy3 = llStrategy3;
    this.slSelected1 = slSelected1;
    this.slSelected2 = slSelected2;
    this.slSelected3 = slSelected3;
    this.tvStrategyOne = tvStrategyOne;
    this.tvStrategyThree = tvStrategyThree;
    this.tvStrategyTwo = tvStrategyTwo;
    this.tvTitle = tvTitle;
    this.viewStatus = viewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStrategyBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStrategyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so the returned view is the layout's root; a
    // given parent is used only for layout params unless attachToParent asks for addView below.
    View root = inflater.inflate(R.layout.activity_strategy, parent, false);
    // Requires a non-null parent when true, because addView is called on it without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStrategyBinding bind(@NonNull View rootView) {
    // Set before every lookup so that, after a break, it names the first view that could not be
    // found.
    int id;
    // Leaving this block by break skips construction; falling off its end never happens, because
    // the last statement inside returns.
    missingId: {
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      // The numbered ids are checked one after another, so if img_selected2 and sl_selected3 were
      // both absent, only img_selected2 would be reported.
      id = R.id.img_selected1;
      ImageView imgSelected1 = ViewBindings.findChildViewById(rootView, id);
      if (imgSelected1 == null) {
        break missingId;
      }

      id = R.id.img_selected2;
      ImageView imgSelected2 = ViewBindings.findChildViewById(rootView, id);
      if (imgSelected2 == null) {
        break missingId;
      }

      id = R.id.img_selected3;
      ImageView imgSelected3 = ViewBindings.findChildViewById(rootView, id);
      if (imgSelected3 == null) {
        break missingId;
      }

      id = R.id.ll_strategy1;
      LinearLayout llStrategy1 = ViewBindings.findChildViewById(rootView, id);
      if (llStrategy1 == null) {
        break missingId;
      }

      id = R.id.ll_strategy2;
      LinearLayout llStrategy2 = ViewBindings.findChildViewById(rootView, id);
      if (llStrategy2 == null) {
        break missingId;
      }

      id = R.id.ll_strategy3;
      LinearLayout llStrategy3 = ViewBindings.findChildViewById(rootView, id);
      if (llStrategy3 == null) {
        break missingId;
      }

      id = R.id.sl_selected1;
      ShadowLayout slSelected1 = ViewBindings.findChildViewById(rootView, id);
      if (slSelected1 == null) {
        break missingId;
      }

      id = R.id.sl_selected2;
      ShadowLayout slSelected2 = ViewBindings.findChildViewById(rootView, id);
      if (slSelected2 == null) {
        break missingId;
      }

      id = R.id.sl_selected3;
      ShadowLayout slSelected3 = ViewBindings.findChildViewById(rootView, id);
      if (slSelected3 == null) {
        break missingId;
      }

      // The labels are looked up one, three, two, and the fields and constructor parameters use
      // the same order, so tvStrategyThree sits before tvStrategyTwo in the argument list.
      id = R.id.tv_strategy_one;
      TextView tvStrategyOne = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategyOne == null) {
        break missingId;
      }

      id = R.id.tv_strategy_three;
      TextView tvStrategyThree = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategyThree == null) {
        break missingId;
      }

      id = R.id.tv_strategy_two;
      TextView tvStrategyTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvStrategyTwo == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_status;
      View viewStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewStatus == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; another root type throws
      // ClassCastException here. Arguments follow the constructor's parameter order exactly.
      return new ActivityStrategyBinding((ConstraintLayout) rootView, imgBack, imgSelected1,
          imgSelected2, imgSelected3, llStrategy1, llStrategy2, llStrategy3, slSelected1,
          slSelected2, slSelected3, tvStrategyOne, tvStrategyThree, tvStrategyTwo, tvTitle,
          viewStatus);
    }
    // Reached only after a break; the resource name of the missing id is built into the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
