/*
 * Binds a refer-perks view rooted in a CoordinatorLayout: a refer-more button, a perks image and
 * two text views. bind receives an existing view, resolves the four IDs in order, and throws with
 * the first one it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReferPerksBinding implements ViewBinding {
      private final CoordinatorLayout rootLayout;

      public final MaterialButton referMoreButton;

      public final ImageView perksImage;

      public final TextView programName;

      /**
       * Of the two text views, only programName is exposed; perkMessage is accepted but not
       * stored.
       */
      private ReferPerksBinding(CoordinatorLayout rootLayout, MaterialButton referMoreButton,
          ImageView perksImage, TextView perkMessage, TextView programName) {
        this.rootLayout = rootLayout;
        this.referMoreButton = referMoreButton;
        this.perksImage = perksImage;
        this.programName = programName;
      }

      @Override
      public CoordinatorLayout getRoot() {
        return rootLayout;
      }

      
      public static ReferPerksBinding bind(View rootView) {
        int id;
        missingId: {
          id = R.id.bReferMore;
          MaterialButton referMoreButton = ViewBindings.findChildViewById(rootView, id);
          if (referMoreButton == null) {
            break missingId;
          }

          id = R.id.ivPerks;
          ImageView perksImage = ViewBindings.findChildViewById(rootView, id);
          if (perksImage == null) {
            break missingId;
          }

          // tvPerkMessage must be present even though the binding does not keep it, so removing it
          // from the layout makes bind throw.
          id = R.id.tvPerkMessage;
          TextView perkMessage = ViewBindings.findChildViewById(rootView, id);
          if (perkMessage == null) {
            break missingId;
          }

          id = R.id.tvProgramName;
          TextView programName = ViewBindings.findChildViewById(rootView, id);
          if (programName == null) {
            break missingId;
          }

          // The root is cast to CoordinatorLayout only after all lookups, so a wrong root type
          // surfaces as ClassCastException once every ID is found.
          return new ReferPerksBinding((CoordinatorLayout) rootView, referMoreButton, perksImage,
              perkMessage, programName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
