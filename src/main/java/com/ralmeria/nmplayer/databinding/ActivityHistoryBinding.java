/*
 * Binds the activity_history layout by inflating it and then looking up its four required child
 * views by id. The inflate overloads all end in bind, which either returns a binding with every
 * field set or throws a NullPointerException naming the first missing id. The layout's root
 * element must be a LinearLayout, because bind casts to it.
 */
package com.ralmeria.nmplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmeria.nmplayer.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final MaterialButton clearButton;

  @NonNull
  public final LinearLayout emptyState;

  @NonNull
  public final RecyclerView historyRecycler;

  /**
   * Private, so only bind() creates instances, and only once all four views have been found.
   */
  private ActivityHistoryBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull MaterialButton clearButton, @NonNull LinearLayout emptyState,
      @NonNull RecyclerView historyRecycler) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearButton = clearButton;
    this.emptyState = emptyState;
    this.historyRecycler = historyRecycler;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the layout root rather than the parent.
    // The parent is still used to build the root's LayoutParams, and attaching is done by hand
    // below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    int id;
    // Any null lookup breaks to the throw after this block. Since id always holds the last id
    // tried, the error names the first view that is missing.
    missingId: {
      id = R.id.backButton;
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      MaterialButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.emptyState;
      LinearLayout emptyState = ViewBindings.findChildViewById(rootView, id);
      if (emptyState == null) {
        break missingId;
      }

      id = R.id.historyRecycler;
      RecyclerView historyRecycler = ViewBindings.findChildViewById(rootView, id);
      if (historyRecycler == null) {
        break missingId;
      }

      // If the root element is not a LinearLayout, this cast throws ClassCastException instead of
      // the missing-id error.
      return new ActivityHistoryBinding((LinearLayout) rootView, backButton, clearButton, emptyState,
          historyRecycler);
    }
    // The name comes back as package:type/entry, for example
    // "com.ralmeria.nmplayer:id/clearButton".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
