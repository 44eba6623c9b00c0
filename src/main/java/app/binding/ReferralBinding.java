/*
 * Binds a referral card whose root is a FrameLayout, holding a call-to-action view and status and
 * title texts, all typed as TextView. bind looks them up in order and throws a
 * NullPointerException naming the first missing id; otherwise it builds the binding.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ReferralBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final TextView ctaButton;

  public final TextView statusText;

  public final TextView titleText;

  private ReferralBinding(FrameLayout rootView, TextView ctaButton,
      FrameLayout root, TextView statusText, TextView titleText) {
    this.rootView = rootView;
    this.ctaButton = ctaButton;
    this.statusText = statusText;
    this.titleText = titleText;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ReferralBinding bind(View rootView) {
    // The first missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.btCta;
      TextView ctaButton = ViewBindings.findChildViewById(rootView, id);
      if (ctaButton == null) {
        break missingId;
      }

      // The root is cast between lookups, so a root that is not a FrameLayout throws
      // ClassCastException here once btCta is found, before the two later ids are looked up.
      FrameLayout root = (FrameLayout) rootView;

      id = R.id.tv_referral_status;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.tv_referral_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ReferralBinding((FrameLayout) rootView, ctaButton, root, statusText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
