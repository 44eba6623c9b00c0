/*
 * Finds the celebration dialog's three child views by ID and keeps them, with the FrameLayout
 * root, in one immutable holder. Both inflate overloads inflate the layout without attaching it,
 * attach it by hand if asked, and pass the root to bind, which does every lookup. bind can also be
 * called alone on a view that was inflated elsewhere. If a required view is absent, binding stops
 * with a NullPointerException that names the missing resource.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CelebrationDialogBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final MaterialButton actionButton;

  public final AppCompatImageView image;

  public final AppCompatTextView message;

  private CelebrationDialogBinding(FrameLayout rootView,
      MaterialButton actionButton, AppCompatImageView image,
      AppCompatTextView message) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.image = image;
    this.message = message;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static CelebrationDialogBinding inflate(LayoutInflater inflater) {
    // A null parent with no attach means the layout root's XML layout params have no parent to be
    // resolved against.
    return inflate(inflater, null, false);
  }

  public static CelebrationDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params can be built; attaching is done separately below.
    // If attachToParent is true while parent is null, addView throws.
    View root = inflater.inflate(R.layout.dialog_celebration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CelebrationDialogBinding bind(View rootView) {
    int id;
    // Each lookup writes its ID into id before searching. A break therefore leaves id holding the
    // first ID not found, and the code after the block reports that ID.
    missingId: {
      id = R.id.btnAction;
      MaterialButton actionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.ivImage;
      AppCompatImageView image = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Unlike the other two IDs, this one is read from the com.instabug.all R class rather than
      // the app's own R.
      id = com.instabug.all.R.id.tvMessage;
      AppCompatTextView message = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new CelebrationDialogBinding((FrameLayout) rootView, actionButton, image, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if ivImage is absent, id still equals R.id.ivImage, and the message ends with
    // "id/ivImage".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
