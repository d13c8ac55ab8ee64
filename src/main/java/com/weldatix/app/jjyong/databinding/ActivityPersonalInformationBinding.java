/*
 * Holds typed references to the views of the personal-information screen, so callers look each
 * view up once instead of on every use. A caller gets an instance from inflate, which builds the
 * tree from R.layout.activity_personal_information and hands it to bind, or from bind alone on a
 * tree that is already inflated. bind resolves ten required child views in a fixed order and
 * builds the object only when all of them are found. The first absent id stops the lookup and
 * raises a NullPointerException naming that id. getRoot returns the top-level ConstraintLayout.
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
import com.weldatix.app.jjyong.views.NoClickLinearLayout;
import com.lihang.ShadowLayout;

/**
 * Every public field is final and non-null after construction, so an instance stays tied to one
 * view tree for its whole life; binding a different tree needs a new instance.
 */
public final class ActivityPersonalInformationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final NoClickLinearLayout llSituationOne;

  @NonNull
  public final ShadowLayout slIdInfo;

  @NonNull
  public final ShadowLayout slIsShow;

  @NonNull
  public final ShadowLayout slSituationTwo;

  @NonNull
  public final TextView tvCheckItOutOne;

  @NonNull
  public final TextView tvCheckItOutTwo;

  @NonNull
  public final TextView tvExportInfo;

  @NonNull
  public final TextView tvIdInfo;

  @NonNull
  public final View viewStatus;

  /**
   * Private, so instances come only from bind, which has already checked that every argument was
   * found.
   */
  private ActivityPersonalInformationBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBack, @NonNull NoClickLinearLayout llSituationOne,
      @NonNull ShadowLayout slIdInfo, @NonNull ShadowLayout slIsShow,
      @NonNull ShadowLayout slSituationTwo, @NonNull TextView tvCheckItOutOne,
      @NonNull TextView tvCheckItOutTwo, @NonNull TextView tvExportInfo,
      @NonNull TextView tvIdInfo, @NonNull View viewStatus) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.llSituationOne = llSituationOne;
    this.slIdInfo = slIdInfo;
    this.slIsShow = slIsShow;
    this.slSituationTwo = slSituationTwo;
    this.tvCheckItOutOne = tvCheckItOutOne;
    this.tvCheckItOutTwo = tvCheckItOutTwo;
    this.tvExportInfo = tvExportInfo;
    this.tvIdInfo = tvIdInfo;
    this.viewStatus = viewStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater) {
    // Form with no parent: the root gets no layout params from a container and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPersonalInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching is requested, so the returned view is
    // always the layout's own root and never parent; a non-null parent still supplies layout
    // params for that root.
    View root = inflater.inflate(R.layout.activity_personal_information, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPersonalInformationBinding bind(@NonNull View rootView) {
    // Holds the id being searched for; because it is set before each search, after a break it
    // names exactly the view that was missing.
    int id;
    // Breaking out of this labeled block skips construction and falls through to the error path;
    // reaching the return means all ten lookups succeeded.
    missingId: {
      id = R.id.img_back;
      // Lookups run in this written order: if img_back and tv_idInfo were both absent, the error
      // would report img_back, because the search stops at the first failure.
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.ll_situationOne;
      NoClickLinearLayout llSituationOne = ViewBindings.findChildViewById(rootView, id);
      if (llSituationOne == null) {
        break missingId;
      }

      id = R.id.sl_idInfo;
      ShadowLayout slIdInfo = ViewBindings.findChildViewById(rootView, id);
      if (slIdInfo == null) {
        break missingId;
      }

      id = R.id.sl_isShow;
      ShadowLayout slIsShow = ViewBindings.findChildViewById(rootView, id);
      if (slIsShow == null) {
        break missingId;
      }

      id = R.id.sl_situationTwo;
      ShadowLayout slSituationTwo = ViewBindings.findChildViewById(rootView, id);
      if (slSituationTwo == null) {
        break missingId;
      }

      id = R.id.tv_checkItOutOne;
      TextView tvCheckItOutOne = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckItOutOne == null) {
        break missingId;
      }

      id = R.id.tv_checkItOutTwo;
      TextView tvCheckItOutTwo = ViewBindings.findChildViewById(rootView, id);
      if (tvCheckItOutTwo == null) {
        break missingId;
      }

      id = R.id.tv_exportInfo;
      TextView tvExportInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvExportInfo == null) {
        break missingId;
      }

      id = R.id.tv_idInfo;
      TextView tvIdInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvIdInfo == null) {
        break missingId;
      }

      id = R.id.view_status;
      View viewStatus = ViewBindings.findChildViewById(rootView, id);
      if (viewStatus == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; a tree with a different root
      // type passed to bind fails here with ClassCastException, not with the missing-view error.
      return new ActivityPersonalInformationBinding((ConstraintLayout) rootView, imgBack,
          llSituationOne, slIdInfo, slIsShow, slSituationTwo, tvCheckItOutOne, tvCheckItOutTwo,
          tvExportInfo, tvIdInfo, viewStatus);
    }
    // Reached only after a break; turns the numeric id back into its resource name
    // (package:type/entry) so the exception message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
