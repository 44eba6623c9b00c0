/*
 * Binds the distributor_row layout, a LinearLayout row with a name text and a right arrow image,
 * and exposes only the name. inflate builds the row, and bind checks both children before
 * constructing the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class DistributorRowBinding implements ViewBinding {
      private final LinearLayout rootLayout;

      public final TextView distributorName;

      private DistributorRowBinding(LinearLayout rootLayout, AppCompatImageView arrowRight,
          TextView distributorName) {
        this.rootLayout = rootLayout;
        this.distributorName = distributorName;
      }

      @Override
      public LinearLayout getRoot() {
        return rootLayout;
      }

      public static DistributorRowBinding inflate(LayoutInflater inflater, ViewGroup parent,
          boolean attachToParent) {
        // Passing attachToParent true with a null parent fails at addView.
        View root = inflater.inflate(R.layout.distributor_row, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
        return bind(root);
      }

      
      /**
       * ivArrowRight is looked up first and must exist, but only distributorName is stored. A row
       * without the arrow still fails, with the arrow's ID in the message.
       */
      public static DistributorRowBinding bind(View rootView) {
        int id;
        missingId: {
          id = R.id.ivArrowRight;
          AppCompatImageView arrowRight = ViewBindings.findChildViewById(rootView, id);
          if (arrowRight == null) {
            break missingId;
          }

          id = R.id.row_item_distributor_name;
          TextView distributorName = ViewBindings.findChildViewById(rootView, id);
          if (distributorName == null) {
            break missingId;
          }

          // The cast requires the row's root to be a LinearLayout and runs only after both lookups
          // succeed.
          return new DistributorRowBinding((LinearLayout) rootView, arrowRight, distributorName);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
