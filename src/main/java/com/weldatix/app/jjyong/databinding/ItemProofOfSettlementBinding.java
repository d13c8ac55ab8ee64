/*
 * Gives typed handles to the views of the item_proof_of_settlement row under a ConstraintLayout
 * root: the logo, the tvIssueIt action text, and the money, name, time and use texts. inflate
 * creates the row and passes its root to bind. bind looks up each of the six ids below the root
 * and builds the holder only once all of them are found. The first absent id stops the search and
 * is the one named in the thrown exception.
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

/**
 * Binds item_proof_of_settlement, one settled loan and its certificate button.
 * Each field is set once by bind and is never null afterwards.
 */
public final class ItemProofOfSettlementBinding implements ViewBinding {
  /**
   * ConstraintLayout comes from androidx, not from the platform, and the cast in bind needs the
   * layout root to be this type or a subclass of it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgLogo;

  @NonNull
  public final TextView tvIssueIt;

  @NonNull
  public final TextView tvMoney;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvUse;

  private ItemProofOfSettlementBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgLogo, @NonNull TextView tvIssueIt, @NonNull TextView tvMoney,
      @NonNull TextView tvName, @NonNull TextView tvTime, @NonNull TextView tvUse) {
    this.rootView = rootView;
    this.imgLogo = imgLogo;
    this.tvIssueIt = tvIssueIt;
    this.tvMoney = tvMoney;
    this.tvName = tvName;
    this.tvTime = tvTime;
    this.tvUse = tvUse;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemProofOfSettlementBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns the row unattached; with no parent, its root's layout_ size attributes give no
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemProofOfSettlementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the layout's own root; parent only supplies
    // layout params. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_proof_of_settlement, parent, false);
    // The layout is inflated with attach false and added afterwards, so root stays the layout's
    // own element, which bind then casts to ConstraintLayout.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemProofOfSettlementBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      // The six lookups run img_logo, tv_issueIt, tv_money, tv_name, tv_time, tv_use. For example,
      // with tv_money absent the search stops there, and tv_name, tv_time and tv_use are never
      // looked up.
      id = R.id.img_logo;
      ImageView imgLogo = ViewBindings.findChildViewById(rootView, id);
      if (imgLogo == null) {
        break missingId;
      }

      id = R.id.tv_issueIt;
      TextView tvIssueIt = ViewBindings.findChildViewById(rootView, id);
      if (tvIssueIt == null) {
        break missingId;
      }

      id = R.id.tv_money;
      TextView tvMoney = ViewBindings.findChildViewById(rootView, id);
      if (tvMoney == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_use;
      TextView tvUse = ViewBindings.findChildViewById(rootView, id);
      if (tvUse == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout.
      return new ItemProofOfSettlementBinding((ConstraintLayout) rootView, imgLogo, tvIssueIt,
          tvMoney, tvName, tvTime, tvUse);
    }
    // The id is reported as the full resource name, with the package prefix and, for example,
    // id/tv_money, not as the raw integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
