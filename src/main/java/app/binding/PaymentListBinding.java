/*
 * Binds a payment list screen rooted in a ConstraintLayout: a share-more button, an empty-state
 * layout, a progress bar, the payment RecyclerView and an included toolbar. bind receives an
 * existing view and checks each ID in order. It hands the included toolbar to ToolbarBinding.bind,
 * so the nested layout is checked in the same call.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PaymentListBinding implements ViewBinding {
      public final MaterialButton shareMoreButton;

      public final LinearLayout emptyStateLayout;

      public final ProgressBar progressBar;

      public final RecyclerView paymentList;

      private final ConstraintLayout rootView;

      /**
       * The ToolbarBinding is received but not kept, so callers reach the toolbar only through the
       * view tree.
       */
      private PaymentListBinding(ConstraintLayout rootLayout, MaterialButton shareMoreButton,
          ToolbarBinding toolbar, LinearLayout emptyStateLayout, ProgressBar progressBar,
          RecyclerView paymentList) {
        this.rootView = rootLayout;
        this.shareMoreButton = shareMoreButton;
        this.emptyStateLayout = emptyStateLayout;
        this.progressBar = progressBar;
        this.paymentList = paymentList;
      }

      
      @Override
      public ConstraintLayout getRoot() {
        return rootView;
      }

      public static PaymentListBinding bind(View rootView) {
        int id;
        missingId: {
          id = R.id.btnShareMore;
          MaterialButton shareMoreButton = ViewBindings.findChildViewById(rootView, id);
          if (shareMoreButton == null) {
            break missingId;
          }

          // R.id.include is the ID of the included layout's root. It must exist before the
          // toolbar's own children are checked.
          View include = ViewBindings.findChildViewById(rootView, id = R.id.include);
          if (include == null) {
            break missingId;
          }
          // ToolbarBinding.bind casts the included view to AppBarLayout and throws with its own
          // missing ID, such as titleToolbar. An error here may therefore name a view inside the
          // toolbar rather than one in this layout.
          ToolbarBinding binding__include = ToolbarBinding.bind(include);

          id = R.id.llEmptyState;
          LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
          if (emptyStateLayout == null) {
            break missingId;
          }

          // This ID is read from a library's R class instead of the app's, so the lookup succeeds
          // only if the layout's progress bar carries that integer ID.
          id = com.instabug.all.R.id.progressBar;
          ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
          if (progressBar == null) {
            break missingId;
          }

          id = R.id.rvPayment;
          RecyclerView paymentList = ViewBindings.findChildViewById(rootView, id);
          if (paymentList == null) {
            break missingId;
          }

          return new PaymentListBinding((ConstraintLayout) rootView, shareMoreButton,
              binding__include, emptyStateLayout, progressBar, paymentList);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
