/*
 * Binds a CoordinatorLayout-rooted card detail view for a submitted state, exposing the OK button,
 * the submitted layout and the submit date text. There is no inflate method, so callers pass an
 * already built view to bind. bind checks four IDs in order and fails on the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardDetailSubmittedBinding implements ViewBinding {
      public final MaterialButton okButton;

      public final LinearLayout submittedLayout;

      public final TextView submitDateText;

      private final CoordinatorLayout rootView;

      private CardDetailSubmittedBinding(CoordinatorLayout rootLayout,
          LinearLayout activityCardDetailBackground, MaterialButton okButton,
          LinearLayout submittedLayout, TextView submitDateText) {
        this.rootView = rootLayout;
        this.okButton = okButton;
        this.submittedLayout = submittedLayout;
        this.submitDateText = submitDateText;
      }

      

      @Override
      public CoordinatorLayout getRoot() {
        return rootView;
      }

      public static CardDetailSubmittedBinding bind(View rootView) {
        int id;
        missingId: {
          // activity_card_detail_background is required like the other views, yet the constructor
          // keeps only the root, the button, the submitted layout and the date text.
          id = R.id.activity_card_detail_background;
          LinearLayout activityCardDetailBackground = ViewBindings.findChildViewById(rootView, id);
          if (activityCardDetailBackground == null) {
            break missingId;
          }

          id = R.id.buttonOk;
          MaterialButton okButton = ViewBindings.findChildViewById(rootView, id);
          if (okButton == null) {
            break missingId;
          }

          id = R.id.lytSubmitted;
          LinearLayout submittedLayout = ViewBindings.findChildViewById(rootView, id);
          if (submittedLayout == null) {
            break missingId;
          }

          id = R.id.tvDateSubmit;
          TextView submitDateText = ViewBindings.findChildViewById(rootView, id);
          if (submitDateText == null) {
            break missingId;
          }

          // The cast comes after every lookup succeeds, so a root that is not a CoordinatorLayout
          // raises ClassCastException rather than the missing-ID error.
          return new CardDetailSubmittedBinding((CoordinatorLayout) rootView,
              activityCardDetailBackground, okButton, submittedLayout, submitDateText);
        }
        // Example: if buttonOk is absent, id still holds R.id.buttonOk, and the message becomes
        // "Missing required view with ID: " followed by its resource name, such as
        // <package>:id/buttonOk.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
