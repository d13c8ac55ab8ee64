/*
 * Gathers the four child views of the activity_about_jjyong layout into one object, so callers
 * reach them as typed fields instead of looking each one up. Both inflate overloads build the view
 * tree and hand its root to bind. bind finds every required child by id and only then calls the
 * private constructor. If a child is missing, bind throws a NullPointerException naming that
 * child's resource, so a half-filled binding never exists.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;

public final class ActivityAboutJjyongBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final LinearLayout llCheckVersions;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final TextView tvVersion;

  /**
   * Private, so the only way to get an instance is bind, which passes in views it has already
   * checked. Every field is therefore set and non-null for the life of the object.
   */
  private ActivityAboutJjyongBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBack, @NonNull LinearLayout llCheckVersions, @NonNull RecyclerView rv,
      @NonNull TextView tvVersion) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.llCheckVersions = llCheckVersions;
    this.rv = rv;
    this.tvVersion = tvVersion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutJjyongBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutJjyongBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and adding the view by hand keeps the return value as the layout's own
    // root rather than the parent, which is what bind expects. parent is still used to build
    // layout params. When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_about_jjyong, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutJjyongBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      id = R.id.ll_checkVersions;
      LinearLayout llCheckVersions = ViewBindings.findChildViewById(rootView, id);
      if (llCheckVersions == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // The cast only succeeds when the layout's root is a ConstraintLayout. Any other root type
      // throws ClassCastException here, even after all four children were found.
      return new ActivityAboutJjyongBinding((ConstraintLayout) rootView, imgBack, llCheckVersions,
          rv, tvVersion);
    }
    // getResourceName gives the full name, e.g. "com.weldatix.app.jjyong:id/rv" when rv is the first
    // view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
