/*
 * Binds the perk status screen by finding seven child views under a CoordinatorLayout root and
 * keeping every one in a public final field. bind searches the IDs in a fixed order: the button,
 * icon, container and four texts. The first miss exits the labeled block, and the ID left in id is
 * reported in a NullPointerException. Unlike the other holders, nothing looked up here is
 * discarded.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Exposes the perk status views and their CoordinatorLayout root.
 */
public final class PerkStatusBinding implements ViewBinding {
  /**
   * This field is returned by getRoot; it is the same object bind was given, cast to
   * CoordinatorLayout.
   */
  private final CoordinatorLayout rootLayout;

  public final MaterialButton okButton;

  public final ImageView perksIcon;

  public final LinearLayout perkStatusLayout;

  public final TextView perkMessage;

  public final TextView perkReason;

  public final TextView perkStatus;

  public final TextView programName;

  /**
   * Stores each argument unchanged. bind guarantees that none of them is null when this runs.
   */
  private PerkStatusBinding(CoordinatorLayout rootLayout, MaterialButton okButton,
      ImageView perksIcon, LinearLayout perkStatusLayout, TextView perkMessage, TextView perkReason,
      TextView perkStatus, TextView programName) {
    this.rootLayout = rootLayout;
    this.okButton = okButton;
    this.perksIcon = perksIcon;
    this.perkStatusLayout = perkStatusLayout;
    this.perkMessage = perkMessage;
    this.perkReason = perkReason;
    this.perkStatus = perkStatus;
    this.programName = programName;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootLayout;
  }

  /**
   * The caller must already have inflated the layout. No inflate helper is offered, and the root's
   * type is checked only by the cast at the end.
   */
  public static PerkStatusBinding bind(View rootView) {
    int id;
    // Because id is set just before each lookup, breaking out of this block leaves the failing ID
    // available to build the message.
    missingId: {
      id = R.id.bOk;
      MaterialButton okButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.ivPerks;
      ImageView perksIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (perksIcon == null) {
        break missingId;
      }

      id = R.id.llPerkStatus;
      LinearLayout perkStatusLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (perkStatusLayout == null) {
        break missingId;
      }

      id = R.id.tvPerkMessage;
      TextView perkMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (perkMessage == null) {
        break missingId;
      }

      id = R.id.tvPerkReason;
      TextView perkReason = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (perkReason == null) {
        break missingId;
      }

      id = R.id.tvPerkStatus;
      TextView perkStatus = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (perkStatus == null) {
        break missingId;
      }

      id = R.id.tvProgramName;
      TextView programName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (programName == null) {
        break missingId;
      }

      // A root that is not a CoordinatorLayout passes all seven lookups and then fails here with
      // ClassCastException.
      return new PerkStatusBinding((CoordinatorLayout) rootView, okButton, perksIcon,
          perkStatusLayout, perkMessage, perkReason, perkStatus, programName);
    }
    // For example, a missing tvPerkReason leaves id set to R.id.tvPerkReason, so the message ends
    // with "id/tvPerkReason". The status and program-name texts are not searched in that case.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
