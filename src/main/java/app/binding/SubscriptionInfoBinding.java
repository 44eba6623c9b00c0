/*
 * Binds a subscription info card whose root is a CardView, with an action button, a status layout,
 * an inner ConstraintLayout and billing and info texts. inflate creates the layout from
 * R.layout.layout_info_subscription, optionally adds it to a parent, and then calls bind. bind
 * looks up seven ids in order and throws a NullPointerException naming the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;
import com.eldarel.wallet.common.widget.SubscriptionStatusLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SubscriptionInfoBinding implements ViewBinding {
  private final CardView rootView;

  public final MaterialButton subscriptionActionButton;

  public final ConstraintLayout subscriptionContainer;

  public final SubscriptionStatusLayout subscriptionStatus;

  public final TextView billingInfoText;

  public final TextView infoText;

  private SubscriptionInfoBinding(CardView rootView, MaterialButton subscriptionActionButton,
      ConstraintLayout subscriptionContainer, CardView clSubscriptionRoot,
      AppCompatImageView subscriptionIcon, SubscriptionStatusLayout subscriptionStatus,
      TextView billingInfoText, TextView infoText, TextView subscriptionLabel) {
    this.rootView = rootView;
    this.subscriptionActionButton = subscriptionActionButton;
    this.subscriptionContainer = subscriptionContainer;
    this.subscriptionStatus = subscriptionStatus;
    this.billingInfoText = billingInfoText;
    this.infoText = infoText;
  }

  @Override
  public CardView getRoot() {
    return rootView;
  }

  /**
   * If attachToParent is true, parent must be non-null, since addView is called on it; with false,
   * the view is returned without being attached.
   */
  public static SubscriptionInfoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the new root rather than the parent,
    // while a non-null parent still supplies layout params; attaching by hand afterward keeps that
    // root as the value passed to bind.
    View root = inflater.inflate(R.layout.layout_info_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SubscriptionInfoBinding bind(View rootView) {
    // The first missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.bSubscriptionAction;
      MaterialButton subscriptionActionButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionActionButton == null) {
        break missingId;
      }

      id = R.id.clSubscription;
      ConstraintLayout subscriptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionContainer == null) {
        break missingId;
      }

      // The root is cast to CardView midway through the lookups, so a wrong root type fails here
      // only after the first two views were found, and before the remaining five are looked up.
      CardView clSubscriptionRoot = (CardView) rootView;

      id = R.id.ivSubscription;
      AppCompatImageView subscriptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionIcon == null) {
        break missingId;
      }

      id = R.id.lSubscriptionStatus;
      SubscriptionStatusLayout subscriptionStatus = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionStatus == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionBillingInfo;
      TextView billingInfoText = ViewBindings.findChildViewById(rootView, id);
      if (billingInfoText == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionInfo;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.tvSubscriptionLabel;
      TextView subscriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionLabel == null) {
        break missingId;
      }

      // The constructor receives the root twice, once as rootView and once as the value cast
      // above; both refer to the same view.
      return new SubscriptionInfoBinding((CardView) rootView, subscriptionActionButton,
          subscriptionContainer, clSubscriptionRoot, subscriptionIcon, subscriptionStatus,
          billingInfoText, infoText, subscriptionLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
