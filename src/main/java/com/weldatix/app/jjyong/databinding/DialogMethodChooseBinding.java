/*
 * Gives typed, non-null handles to the cancel, album and camera text views of the
 * dialog_method_choose layout, and to its LinearLayout root. Either inflate overload creates the
 * view tree and passes its root to bind, which finds the three children by id and then calls the
 * private constructor. bind can also be called on its own for a tree that already exists. If a
 * layout lacks any of the three ids, bind throws a NullPointerException that names the id instead
 * of returning a partial holder.
 */
package com.weldatix.app.jjyong.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.weldatix.app.jjyong.R;

/**
 * Binds dialog_method_choose: album, camera and cancel.
 * Each field is set once by bind and is never null afterwards.
 */
public final class DialogMethodChooseBinding implements ViewBinding {
  /**
   * The same object as the root passed to bind, kept under its concrete type so that getRoot needs
   * no cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvPhotoAlbum;

  @NonNull
  public final TextView tvTakePicture;

  private DialogMethodChooseBinding(@NonNull LinearLayout rootView, @NonNull TextView tvCancel,
      @NonNull TextView tvPhotoAlbum, @NonNull TextView tvTakePicture) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvPhotoAlbum = tvPhotoAlbum;
    this.tvTakePicture = tvTakePicture;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMethodChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout_ attributes produce no layout params, so whatever
    // container the root is later added to supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMethodChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so that bind receives the layout's own root; parent only supplies
    // layout params. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_method_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMethodChooseBinding bind(@NonNull View rootView) {
    // Looks up each required view in turn; the first one missing breaks out with its id.
    int id;
    missingId: {
      // The lookups run cancel, then album, then camera. If tv_photoAlbum is absent, id still
      // holds R.id.tv_photoAlbum at the break, so the message names that id and tv_takePicture is
      // never searched.
      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_photoAlbum;
      TextView tvPhotoAlbum = ViewBindings.findChildViewById(rootView, id);
      if (tvPhotoAlbum == null) {
        break missingId;
      }

      id = R.id.tv_takePicture;
      TextView tvTakePicture = ViewBindings.findChildViewById(rootView, id);
      if (tvTakePicture == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a LinearLayout.
      return new DialogMethodChooseBinding((LinearLayout) rootView, tvCancel, tvPhotoAlbum,
          tvTakePicture);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
