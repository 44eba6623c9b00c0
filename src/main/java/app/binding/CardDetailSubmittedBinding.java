package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import s4.a_2;
import s4.b_2;

/**
 * The root must be a CoordinatorLayout. It is cast only once every lookup has succeeded.
 */
public final class CardDetailSubmittedBinding implements a_2 {
      public final MaterialButton okButton;

      public final LinearLayout submittedLayout;

      public final TextView submitDateText;

      private CardDetailSubmittedBinding(CoordinatorLayout rootLayout,
          LinearLayout activityCardDetailBackground, MaterialButton okButton,
          LinearLayout submittedLayout, TextView submitDateText) {
        this.okButton = okButton;
        this.submittedLayout = submittedLayout;
        this.submitDateText = submitDateText;
      }

      
      /**
       * activity_card_detail_background is checked first and is required, though no field exposes
       * it. A layout without it fails before buttonOk is even looked up.
       */
      public static CardDetailSubmittedBinding bind(View rootView) {
        int id;
        missingId: {
          id = R.id.activity_card_detail_background;
          LinearLayout activityCardDetailBackground = b_2.a(rootView, id);
          if (activityCardDetailBackground == null) {
            break missingId;
          }

          id = R.id.buttonOk;
          MaterialButton okButton = b_2.a(rootView, id);
          if (okButton == null) {
            break missingId;
          }

          id = R.id.lytSubmitted;
          LinearLayout submittedLayout = b_2.a(rootView, id);
          if (submittedLayout == null) {
            break missingId;
          }

          id = R.id.tvDateSubmit;
          TextView submitDateText = b_2.a(rootView, id);
          if (submitDateText == null) {
            break missingId;
          }

          return new CardDetailSubmittedBinding((CoordinatorLayout) rootView,
              activityCardDetailBackground, okButton, submittedLayout, submitDateText);
        }
        // id is the one whose lookup returned null, so the message names that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
