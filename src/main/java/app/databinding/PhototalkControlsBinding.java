/*
 * Gives typed access to the views of the phototalk controls layout without data binding. inflate
 * creates the layout, and bind looks up each child by id and builds the holder. Every view except
 * the comment include is required, and the first one found missing aborts bind with an exception
 * naming that id. The comment include may be absent, which leaves commentLayout null. The root is
 * stored twice, as the private rootLayout returned by getRoot and as the public rootView, and both
 * refer to the same view.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalrerel.hqxlivestream.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PhototalkControlsBinding implements ViewBinding {
  @NonNull
  public final ImageView cancelButton;

  /**
   * Null when no view with id layout_comment is found under the root.
   */
  @Nullable
  public final CommentBinding commentLayout;

  @NonNull
  public final LinearLayout durationLayout;

  @NonNull
  public final TextView durationTextView;

  @NonNull
  public final RelativeLayout effectsLayout;

  @NonNull
  public final ToggleButton muteButton;

  @NonNull
  public final ImageView muteImageView;

  @NonNull
  public final TextView phototalkTextView;

  /**
   * Returned by getRoot; bind passes the same view for rootView.
   */
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final RelativeLayout rootView;

  @NonNull
  public final ImageView doneButton;

  private PhototalkControlsBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView cancelButton, @NonNull RelativeLayout rootView,
      @NonNull ImageView doneButton, @NonNull LinearLayout durationLayout,
      @NonNull TextView durationTextView, @NonNull RelativeLayout effectsLayout,
      @Nullable CommentBinding commentLayout, @NonNull ToggleButton muteButton,
      @NonNull ImageView muteImageView, @NonNull TextView phototalkTextView) {
    this.rootLayout = rootLayout;
    this.cancelButton = cancelButton;
    this.rootView = rootView;
    this.doneButton = doneButton;
    this.durationLayout = durationLayout;
    this.durationTextView = durationTextView;
    this.effectsLayout = effectsLayout;
    this.commentLayout = commentLayout;
    this.muteButton = muteButton;
    this.muteImageView = muteImageView;
    this.phototalkTextView = phototalkTextView;
  }

  @NonNull
  @Override
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static PhototalkControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater still lets the parent supply layout parameters; the view is
    // added by hand only when asked, so a null parent must come with attachToParent false.
    View root = inflater.inflate(R.layout.fragment_phototalk_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhototalkControlsBinding bind(@NonNull View rootView) {
    int id;
    // Each step records the id before its lookup, so breaking out of this block leaves id naming
    // the first required view that was not found.
    missingId: {
      id = R.id.cancel_button;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, R.id.cancel_button);
      if (cancelButton == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or this cast throws ClassCastException; the same view is
      // later passed as both rootLayout and rootView.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.done_button;
      ImageView doneButton = ViewBindings.findChildViewById(rootView, R.id.done_button);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.duration_layout;
      LinearLayout durationLayout = ViewBindings.findChildViewById(rootView, R.id.duration_layout);
      if (durationLayout == null) {
        break missingId;
      }

      id = R.id.duration_textView;
      TextView durationTextView = ViewBindings.findChildViewById(rootView, R.id.duration_textView);
      if (durationTextView == null) {
        break missingId;
      }

      id = R.id.effects_layout;
      RelativeLayout effectsLayout = ViewBindings.findChildViewById(rootView, R.id.effects_layout);
      if (effectsLayout == null) {
        break missingId;
      }

      // No id is recorded for this lookup, so a missing comment layout never reaches the
      // exception; when present, it is wrapped by CommentBinding.bind.
      View layout_comment = ViewBindings.findChildViewById(rootView, R.id.layout_comment);
      CommentBinding commentLayout;
      if (layout_comment == null) {
        commentLayout = null;
      } else {
        commentLayout = CommentBinding.bind(layout_comment);
      }

      id = R.id.mute_button;
      ToggleButton muteButton = ViewBindings.findChildViewById(rootView, R.id.mute_button);
      if (muteButton == null) {
        break missingId;
      }

      id = R.id.mute_imageView;
      ImageView muteImageView = ViewBindings.findChildViewById(rootView, R.id.mute_imageView);
      if (muteImageView == null) {
        break missingId;
      }

      id = R.id.phototalk_textView;
      TextView phototalkTextView = ViewBindings.findChildViewById(rootView, R.id.phototalk_textView);
      if (phototalkTextView == null) {
        break missingId;
      }

      return new PhototalkControlsBinding((RelativeLayout) rootView, cancelButton, rootView_,
          doneButton, durationLayout, durationTextView, effectsLayout, commentLayout, muteButton,
          muteImageView, phototalkTextView);
    }
    // Reached only through a break; getResourceName turns the recorded id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
