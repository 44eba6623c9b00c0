/*
 * Binds row_item_selector_label, a LinearLayout row holding a label and a selected-icon view bound
 * through SelectedIconBinding. inflate builds the row, and bind resolves both children, keeping
 * the icon's binding in a public field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SelectorLabelRowBinding implements ViewBinding {
      private final LinearLayout rootLayout;

      public final SelectedIconBinding selectedIcon;

      public final AppCompatTextView label;

      private SelectorLabelRowBinding(LinearLayout rootLayout, LinearLayout root,
          SelectedIconBinding selectedIcon, AppCompatTextView label) {
        this.rootLayout = rootLayout;
        this.selectedIcon = selectedIcon;
        this.label = label;
      }

      public LinearLayout getRoot() {
        return rootLayout;
      }

      public static SelectorLabelRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
          boolean attachToParent) {
        View root = inflater.inflate(R.layout.row_item_selector_label, parent, false);
        // Passing attachToParent true needs a non-null parent, since addView is called on it.
        if (attachToParent) {
          parent.addView(root);
        }
        return bind(root);
      }

      
      public static SelectorLabelRowBinding bind(View rootView) {
        int id;
        missingId: {
          // The root is cast before any lookup, so a root that is not a LinearLayout fails with
          // ClassCastException before any ID is checked.
          LinearLayout root = (LinearLayout) rootView;

          id = R.id.selected_icon;
          // selected_icon is fetched as a plain View and handed whole to SelectedIconBinding.bind,
          // which binds its children.
          View selectedIcon = ViewBindings.findChildViewById(rootView, id);
          if (selectedIcon == null) {
            break missingId;
          }
          // The nested binding is built before tvLabel is checked, so a missing label is found
          // only after the icon has bound.
          SelectedIconBinding binding__selectedIcon = SelectedIconBinding.bind(selectedIcon);

          id = R.id.tvLabel;
          AppCompatTextView label = ViewBindings.findChildViewById(rootView, id);
          if (label == null) {
            break missingId;
          }

          // root and the first argument are the same cast view, and only the first is stored.
          return new SelectorLabelRowBinding((LinearLayout) rootView, root, binding__selectedIcon,
              label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
