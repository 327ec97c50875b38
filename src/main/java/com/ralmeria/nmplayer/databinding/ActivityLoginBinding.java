/*
 * Binds the activity_login layout, whose root element must be a ScrollView. It inflates the layout
 * and then looks up seven required children: a text view, three edit fields, a button, a card and
 * a progress bar. The inflate overloads all pass through bind, which returns a fully populated
 * binding or throws a NullPointerException naming the first missing id. Callers set getRoot() as
 * the content view and read the inputs through the public fields.
 */
package com.ralmeria.nmplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmeria.nmplayer.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final EditText hostInput;

  @NonNull
  public final EditText identityInput;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialCardView loginCard;

  @NonNull
  public final ProgressBar loginProgress;

  @NonNull
  public final EditText passwordInput;

  /**
   * Private, so a binding exists only after bind() has found all seven views, which keeps every
   * public field non-null.
   */
  private ActivityLoginBinding(@NonNull ScrollView rootView, @NonNull TextView errorText,
      @NonNull EditText hostInput, @NonNull EditText identityInput,
      @NonNull MaterialButton loginButton, @NonNull MaterialCardView loginCard,
      @NonNull ProgressBar loginProgress, @NonNull EditText passwordInput) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.hostInput = hostInput;
    this.identityInput = identityInput;
    this.loginButton = loginButton;
    this.loginCard = loginCard;
    this.loginProgress = loginProgress;
    this.passwordInput = passwordInput;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the ScrollView root itself, not one of its children.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes get no LayoutParams at inflation time.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is requested, so that bind receives the inflated
    // ScrollView and not the parent. When attachToParent is true, parent must be non-null for the
    // addView call below.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order written, and a null result breaks out of the block. The id variable
    // then still holds the id that failed, so only the first missing view is reported.
    missingId: {
      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.hostInput;
      // findChildViewById searches below rootView and returns the view cast to the declared type,
      // here EditText.
      EditText hostInput = ViewBindings.findChildViewById(rootView, id);
      if (hostInput == null) {
        break missingId;
      }

      id = R.id.identityInput;
      EditText identityInput = ViewBindings.findChildViewById(rootView, id);
      if (identityInput == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginCard;
      MaterialCardView loginCard = ViewBindings.findChildViewById(rootView, id);
      if (loginCard == null) {
        break missingId;
      }

      id = R.id.loginProgress;
      ProgressBar loginProgress = ViewBindings.findChildViewById(rootView, id);
      if (loginProgress == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // If the layout's root is not a ScrollView, this cast throws ClassCastException rather than
      // the missing-id error.
      return new ActivityLoginBinding((ScrollView) rootView, errorText, hostInput, identityInput,
          loginButton, loginCard, loginProgress, passwordInput);
    }
    // The name comes back as package:type/entry, for example
    // "com.ralmeria.nmplayer:id/passwordInput" when that field is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
