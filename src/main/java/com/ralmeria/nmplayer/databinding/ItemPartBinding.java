/*
 * Wraps a view whose root is itself a TextView, exposing that one view both as the root and as
 * partText. Both inflate overloads end in bind, so every instance comes from bind.
 */
package com.ralmeria.nmplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ralmeria.nmplayer.R;

public final class ItemPartBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView partText;

  private ItemPartBinding(@NonNull TextView rootView, @NonNull TextView partText) {
    this.rootView = rootView;
    this.partText = partText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPartBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attach set to false lets the parent's layout params apply to root
    // without adding it; attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.item_part, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPartBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root must be a TextView or this cast throws ClassCastException; partText and the root
    // are one object.
    TextView partText = (TextView) rootView;

    return new ItemPartBinding((TextView) rootView, partText);
  }
}
