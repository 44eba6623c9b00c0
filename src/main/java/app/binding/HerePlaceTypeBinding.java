/*
 * Binds activity_here_place_type, a LinearLayout root holding an ExpandableListView. inflate takes
 * only an inflater and builds an unattached tree, while inflateInto also accepts a parent. Both
 * reach bind, which requires the list view by ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class HerePlaceTypeBinding implements ViewBinding {
      private final LinearLayout rootLayout;

      public final ExpandableListView listView;

      private HerePlaceTypeBinding(LinearLayout rootLayout, ExpandableListView listView) {
        this.rootLayout = rootLayout;
        this.listView = listView;
      }

      public LinearLayout getRoot() {
        return rootLayout;
      }

      /**
       * With a null parent and attachToParent false, the root comes back detached, and no
       * parent-derived layout params are built for it.
       */
      public static HerePlaceTypeBinding inflate(LayoutInflater inflater) {
        return inflateInto(inflater, null, false);
      }

      public static HerePlaceTypeBinding inflateInto(LayoutInflater inflater, ViewGroup parent,
          boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_here_place_type, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
        return bind(root);
      }

      public static HerePlaceTypeBinding bind(View rootView) {
        int id;
        missingId: {
          // The ID is assigned inside the call, so id is already set if the lookup returns null
          // and control breaks to the error path.
          ExpandableListView listView = ViewBindings.findChildViewById(rootView, id = R.id.expandableListView);
          if (listView == null) {
            break missingId;
          }
          return new HerePlaceTypeBinding((LinearLayout) rootView, listView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
