/*
 * Holds typed references to the update dialog's views. inflate builds the layout and passes its
 * root to bind. bind looks up the eight child views by id in a fixed order and either returns a
 * binding holding all of them or throws, naming the first id it could not find. The constructor is
 * private, so every instance comes from bind.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;

/**
 * Binds dialog_app_update: the prompt (llSituation1 with tvNo and tvYes) and the download state
 * (llSituation2 with progressBar and tvProgress).
 * Each field is set once by bind and is never null afterwards.
 */
public final class DialogAppUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llSituation1;

  @NonNull
  public final LinearLayout llSituation2;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView tvDescription;

  @NonNull
  public final TextView tvNo;

  @NonNull
  public final TextView tvProgress;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvYes;

  private DialogAppUpdateBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llSituation1,
      @NonNull LinearLayout llSituation2, @NonNull ProgressBar progressBar,
      @NonNull TextView tvDescription, @NonNull TextView tvNo, @NonNull TextView tvProgress,
      @NonNull TextView tvVersion, @NonNull TextView tvYes) {
    this.rootView = rootView;
    this.llSituation1 = llSituation1;
    this.llSituation2 = llSituation2;
    this.progressBar = progressBar;
    this.tvDescription = tvDescription;
    this.tvNo = tvNo;
    this.tvProgress = tvProgress;
    this.tvVersion = tvVersion;
    this.tvYes = tvYes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root typed as LinearLayout, the type bind cast it to, so callers need no cast of
    // their own.
    return rootView;
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout_ attributes are not turned into layout params, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the layout's own root; parent only supplies
    // layout params. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_app_update, parent, false);
    if (attachToParent) {
      // Attaching after inflation keeps the inflated view, not the parent, as what bind receives.
      // With a null parent this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppUpdateBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    // The labeled block ends in one of two ways: the return inside it, or a break that falls
    // through to the throw below with id still holding the missing view's id.
    missingId: {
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

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_description;
      TextView tvDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvDescription == null) {
        break missingId;
      }

      id = R.id.tv_no;
      TextView tvNo = ViewBindings.findChildViewById(rootView, id);
      if (tvNo == null) {
        break missingId;
      }

      id = R.id.tv_progress;
      TextView tvProgress = ViewBindings.findChildViewById(rootView, id);
      if (tvProgress == null) {
        break missingId;
      }

      id = R.id.tv_version;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tv_yes;
      TextView tvYes = ViewBindings.findChildViewById(rootView, id);
      if (tvYes == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new DialogAppUpdateBinding((LinearLayout) rootView, llSituation1, llSituation2,
          progressBar, tvDescription, tvNo, tvProgress, tvVersion, tvYes);
    }
    // getResourceName gives the full name, so a missing tv_yes reports "Missing required view with
    // ID: <package>:id/tv_yes". A half-filled binding is never returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
