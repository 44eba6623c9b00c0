/*
 * Holds typed references to the icon, badge and name views of the button_bottom_text layout.
 * inflate builds the view tree and hands it to bind, which finds each child by ID in a fixed order
 * and builds the binding only when all three are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BottomTextButtonBinding implements ViewBinding {
      private final ConstraintLayout rootLayout;

      public final ShapeableImageView icon;

      public final TextView badge;

      public final TextView name;

      private BottomTextButtonBinding(ConstraintLayout rootLayout, ShapeableImageView icon,
          TextView badge, TextView name) {
        this.rootLayout = rootLayout;
        this.icon = icon;
        this.badge = badge;
        this.name = name;
      }

      public ConstraintLayout getRoot() {
        return rootLayout;
      }

      public static BottomTextButtonBinding inflate(LayoutInflater inflater, ViewGroup parent,
          boolean attachToParent) {
        // The parent is passed with attachToParent false so that it can still supply layout params
        // for the root. Attaching is then done by hand, so a null parent with attachToParent true
        // fails at addView.
        View root = inflater.inflate(R.layout.button_bottom_text, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
        return bind(root);
      }

      
      public static BottomTextButtonBinding bind(View rootView) {
        int id;
        // Each lookup stores its ID in id before searching. A break out of this block therefore
        // leaves id naming the first missing view, checking ivIcon, then tvBadge, then tvName.
        missingId: {
          id = R.id.ivIcon;
          ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
          if (icon == null) {
            break missingId;
          }

          id = R.id.tvBadge;
          TextView badge = ViewBindings.findChildViewById(rootView, id);
          if (badge == null) {
            break missingId;
          }

          id = R.id.tvName;
          TextView name = ViewBindings.findChildViewById(rootView, id);
          if (name == null) {
            break missingId;
          }

          // The root is cast to ConstraintLayout only after all three lookups pass, so a wrong
          // root type shows up as ClassCastException.
          return new BottomTextButtonBinding((ConstraintLayout) rootView, icon, badge, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
