/*
 * Holds a LinearLayout root plus two TextViews found inside it by id, built by inflating
 * item_stream or by binding an existing view. Every inflate call ends in bind, which looks up
 * labelText and then typeText and throws naming the first absent id. Any binding it returns has
 * all fields set.
 */
package com.ralmeria.nmplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmeria.nmplayer.R;

public final class ItemStreamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final LinearLayout rootCard;

  @NonNull
  public final TextView typeText;

  private ItemStreamBinding(@NonNull LinearLayout rootView, @NonNull TextView labelText,
      @NonNull LinearLayout rootCard, @NonNull TextView typeText) {
    this.rootView = rootView;
    this.labelText = labelText;
    this.rootCard = rootCard;
    this.typeText = typeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStreamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStreamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent while attach is false; attachToParent true needs a non-null
    // parent because addView is called on it.
    View root = inflater.inflate(R.layout.item_stream, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStreamBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view, reported below.
    int id;
    missingId: {
      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      // rootCard is the root cast to LinearLayout, the same object getRoot() returns; a root of
      // another class throws ClassCastException.
      LinearLayout rootCard = (LinearLayout) rootView;

      id = R.id.typeText;
      TextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      return new ItemStreamBinding((LinearLayout) rootView, labelText, rootCard, typeText);
    }
    // The id left by the break becomes a full resource name, so a view with labelText but no
    // typeText is reported by the typeText name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
