/*
 * Binds the universal-links layout: a back button, a PdfView, a consent-withdrawal text view and a
 * LinearLayout held in the webView field. inflate builds R.layout.activity_universal_links and
 * delegates to bind. bind looks up all four ids in order and either returns a full instance or
 * throws a NullPointerException naming the first id it could not find.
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
import com.weldatix.app.jjyong.views.PdfView;

/**
 * Fields are final and non-null once built; webView is typed LinearLayout, so callers get only
 * that type's API through it.
 */
public final class ActivityUniversalLinksBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgBack;

  @NonNull
  public final PdfView pdfView;

  @NonNull
  public final TextView tvWithdrawalOfConsent;

  @NonNull
  public final LinearLayout webView;

  private ActivityUniversalLinksBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgBack, @NonNull PdfView pdfView,
      @NonNull TextView tvWithdrawalOfConsent, @NonNull LinearLayout webView) {
    this.rootView = rootView;
    this.imgBack = imgBack;
    this.pdfView = pdfView;
    this.tvWithdrawalOfConsent = tvWithdrawalOfConsent;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUniversalLinksBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is not attached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUniversalLinksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater returns the layout's own root because attachToRoot is false; parent, if
    // present, affects only layout params unless attachToParent triggers addView, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_universal_links, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUniversalLinksBinding bind(@NonNull View rootView) {
    // Set before each lookup so that the error path reports the exact view that was absent.
    int id;
    missingId: {
      id = R.id.img_back;
      ImageView imgBack = ViewBindings.findChildViewById(rootView, id);
      if (imgBack == null) {
        break missingId;
      }

      // A missing pdfView stops the lookup before tv_withdrawalOfConsent and webView are searched
      // for.
      id = R.id.pdfView;
      PdfView pdfView = ViewBindings.findChildViewById(rootView, id);
      if (pdfView == null) {
        break missingId;
      }

      id = R.id.tv_withdrawalOfConsent;
      TextView tvWithdrawalOfConsent = ViewBindings.findChildViewById(rootView, id);
      if (tvWithdrawalOfConsent == null) {
        break missingId;
      }

      id = R.id.webView;
      LinearLayout webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast requires the root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityUniversalLinksBinding((ConstraintLayout) rootView, imgBack, pdfView,
          tvWithdrawalOfConsent, webView);
    }
    // Reached only after a break; the failing id's resource name goes into the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
