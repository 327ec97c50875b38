/*
 * Binds the activity_details layout: it inflates the layout and then looks up 21 required child
 * views by id, keeping each one in a final field. The inflate overloads all end in bind, which
 * either returns a binding with every field set or throws. Callers use getRoot() as the content
 * view and reach child views through the public fields.
 */
package com.ralmeria.nmplayer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ralmeria.nmplayer.R;
import com.google.android.material.button.MaterialButton;

public final class ActivityDetailsBinding implements ViewBinding {
  /**
   * bind casts the view it is given to LinearLayout, so the layout's root element must be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final LinearLayout contentGroup;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final MaterialButton downloadButton;

  @NonNull
  public final LinearLayout errorState;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView metaText;

  @NonNull
  public final RecyclerView partsRecycler;

  @NonNull
  public final LinearLayout partsSection;

  @NonNull
  public final MaterialButton playButton;

  @NonNull
  public final TextView posterFallback;

  @NonNull
  public final ImageView posterImage;

  @NonNull
  public final RecyclerView relatedRecycler;

  @NonNull
  public final LinearLayout relatedSection;

  @NonNull
  public final MaterialButton retryButton;

  @NonNull
  public final RecyclerView streamRecycler;

  @NonNull
  public final LinearLayout streamSection;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView toolbarTitle;

  private ActivityDetailsBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
      @NonNull LinearLayout contentGroup, @NonNull TextView descriptionText,
      @NonNull MaterialButton downloadButton, @NonNull LinearLayout errorState,
      @NonNull TextView errorText, @NonNull TextView infoText, @NonNull ProgressBar loadingProgress,
      @NonNull TextView metaText, @NonNull RecyclerView partsRecycler,
      @NonNull LinearLayout partsSection, @NonNull MaterialButton playButton,
      @NonNull TextView posterFallback, @NonNull ImageView posterImage,
      @NonNull RecyclerView relatedRecycler, @NonNull LinearLayout relatedSection,
      @NonNull MaterialButton retryButton, @NonNull RecyclerView streamRecycler,
      @NonNull LinearLayout streamSection, @NonNull TextView titleText,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.contentGroup = contentGroup;
    this.descriptionText = descriptionText;
    this.downloadButton = downloadButton;
    this.errorState = errorState;
    this.errorText = errorText;
    this.infoText = infoText;
    this.loadingProgress = loadingProgress;
    this.metaText = metaText;
    this.partsRecycler = partsRecycler;
    this.partsSection = partsSection;
    this.playButton = playButton;
    this.posterFallback = posterFallback;
    this.posterImage = posterImage;
    this.relatedRecycler = relatedRecycler;
    this.relatedSection = relatedSection;
    this.retryButton = retryButton;
    this.streamRecycler = streamRecycler;
    this.streamSection = streamSection;
    this.titleText = titleText;
    this.toolbarTitle = toolbarTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the inflater has no parent to build LayoutParams from, so any layout_*
    // attributes on the root element are not applied until the view is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is requested. With true, the inflater
    // would return the parent rather than the layout root, and bind would then search the wrong
    // view. Passing parent still lets the root's LayoutParams be generated.
    View root = inflater.inflate(R.layout.activity_details, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null; otherwise this line throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailsBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, so that the failure path below can name it.
    int id;
    // Labelled block: the first lookup that returns null breaks out to the throw after the block,
    // and only the complete set of lookups reaches the return inside. Lookups run in the order
    // written, so if several views are missing, only the first one is reported.
    missingId: {
      id = R.id.backButton;
      // findChildViewById searches the views below rootView, and the generic return type is
      // inferred from the variable it is assigned to.
      ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.contentGroup;
      LinearLayout contentGroup = ViewBindings.findChildViewById(rootView, id);
      if (contentGroup == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.downloadButton;
      MaterialButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.errorState;
      LinearLayout errorState = ViewBindings.findChildViewById(rootView, id);
      if (errorState == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.metaText;
      TextView metaText = ViewBindings.findChildViewById(rootView, id);
      if (metaText == null) {
        break missingId;
      }

      id = R.id.partsRecycler;
      RecyclerView partsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (partsRecycler == null) {
        break missingId;
      }

      id = R.id.partsSection;
      LinearLayout partsSection = ViewBindings.findChildViewById(rootView, id);
      if (partsSection == null) {
        break missingId;
      }

      id = R.id.playButton;
      MaterialButton playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.posterFallback;
      TextView posterFallback = ViewBindings.findChildViewById(rootView, id);
      if (posterFallback == null) {
        break missingId;
      }

      id = R.id.posterImage;
      ImageView posterImage = ViewBindings.findChildViewById(rootView, id);
      if (posterImage == null) {
        break missingId;
      }

      id = R.id.relatedRecycler;
      RecyclerView relatedRecycler = ViewBindings.findChildViewById(rootView, id);
      if (relatedRecycler == null) {
        break missingId;
      }

      id = R.id.relatedSection;
      LinearLayout relatedSection = ViewBindings.findChildViewById(rootView, id);
      if (relatedSection == null) {
        break missingId;
      }

      id = R.id.retryButton;
      MaterialButton retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.streamRecycler;
      RecyclerView streamRecycler = ViewBindings.findChildViewById(rootView, id);
      if (streamRecycler == null) {
        break missingId;
      }

      id = R.id.streamSection;
      LinearLayout streamSection = ViewBindings.findChildViewById(rootView, id);
      if (streamSection == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbarTitle;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // Reached only when every lookup found a view. A root that is not a LinearLayout fails here
      // with ClassCastException, not with the missing-id error.
      return new ActivityDetailsBinding((LinearLayout) rootView, backButton, contentGroup,
          descriptionText, downloadButton, errorState, errorText, infoText, loadingProgress,
          metaText, partsRecycler, partsSection, playButton, posterFallback, posterImage,
          relatedRecycler, relatedSection, retryButton, streamRecycler, streamSection, titleText,
          toolbarTitle);
    }
    // getResourceName gives the package:type/entry form, for example
    // "com.ralmeria.nmplayer:id/backButton" when backButton is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported by throwing, never by returning null or a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
