/*
 * Binds a perks section rooted in a ConstraintLayout with a see-all button, a perks RecyclerView
 * and two text views. bind receives an existing view, checks four child IDs, and keeps the button,
 * the list and the root. The two text views must exist but are not stored.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PerksListBinding implements ViewBinding {
      public final MaterialButton seeAllButton;

      /**
       * Here the root is a public field, and getRoot returns this same field.
       */
      public final ConstraintLayout rootLayout;

      public final RecyclerView perksList;

      private PerksListBinding(ConstraintLayout root, MaterialButton seeAllButton,
          ConstraintLayout rootLayout, RecyclerView perksList, TextView textView33,
          TextView perksLabel) {
        this.seeAllButton = seeAllButton;
        this.rootLayout = rootLayout;
        this.perksList = perksList;
      }

      @Override
      public ConstraintLayout getRoot() {
        return rootLayout;
      }

      
      public static PerksListBinding bind(View rootView) {
        int id;
        missingId: {
          id = R.id.bSeeAll;
          MaterialButton seeAllButton = ViewBindings.findChildViewById(rootView, id);
          if (seeAllButton == null) {
            break missingId;
          }

          // The cast happens after bSeeAll is found, so a missing see-all button is reported
          // before a wrong root type.
          ConstraintLayout rootLayout = (ConstraintLayout) rootView;

          id = R.id.rvPerks;
          RecyclerView perksList = ViewBindings.findChildViewById(rootView, id);
          if (perksList == null) {
            break missingId;
          }

          id = R.id.textView33;
          TextView textView33 = ViewBindings.findChildViewById(rootView, id);
          if (textView33 == null) {
            break missingId;
          }

          id = R.id.tvPerksLabel;
          TextView perksLabel = ViewBindings.findChildViewById(rootView, id);
          if (perksLabel == null) {
            break missingId;
          }

          // The same cast root is passed as both root and rootLayout, and the constructor stores
          // only the second.
          return new PerksListBinding(rootLayout, seeAllButton, rootLayout, perksList, textView33,
              perksLabel);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
