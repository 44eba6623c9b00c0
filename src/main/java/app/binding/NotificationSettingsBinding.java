/*
 * Checks that a notification settings view contains eight child views, then keeps the three chip
 * groups and the brand text, plus the LinearLayout root, in fields. bind searches the IDs in a
 * fixed order and stops at the first missing one, throwing a NullPointerException that names it.
 * No inflate method exists, so the caller supplies an already inflated root.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.ChipGroup;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NotificationSettingsBinding implements ViewBinding {
  public final ChipGroup emailChips;

  public final ChipGroup pushChips;

  public final ChipGroup smsChips;

  public final TextView brand;

  private final LinearLayout rootView;

  /**
   * Takes all eight found views, but infoLayout, emailText, pushNotificationText and smsText are
   * discarded. Only their presence is required.
   */
  private NotificationSettingsBinding(LinearLayout rootView,
      ChipGroup emailChips, ChipGroup pushChips, ChipGroup smsChips,
      LinearLayout infoLayout, TextView brand, TextView emailText,
      TextView pushNotificationText, TextView smsText) {
    this.emailChips = emailChips;
    this.pushChips = pushChips;
    this.smsChips = smsChips;
    this.brand = brand;
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static NotificationSettingsBinding bind(View rootView) {
    int id;
    // Each step stores its ID in id before the search, so the throw after the block reports the
    // first absent view. For example, if cgSMS is missing, the name of R.id.cgSMS is reported and
    // llInfo and the text views are never searched.
    missingId: {
      id = R.id.cgEmail;
      ChipGroup emailChips = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (emailChips == null) {
        break missingId;
      }

      id = R.id.cgPushNotification;
      ChipGroup pushChips = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (pushChips == null) {
        break missingId;
      }

      id = R.id.cgSMS;
      ChipGroup smsChips = (ChipGroup) ViewBindings.findChildViewById(rootView, id);
      if (smsChips == null) {
        break missingId;
      }

      id = R.id.llInfo;
      LinearLayout infoLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.tvBrand;
      TextView brand = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (brand == null) {
        break missingId;
      }

      id = R.id.tvEmail;
      TextView emailText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.tvPushNotification;
      TextView pushNotificationText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (pushNotificationText == null) {
        break missingId;
      }

      id = R.id.tvSMS;
      TextView smsText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (smsText == null) {
        break missingId;
      }

      // The root must be a LinearLayout. Otherwise this cast throws ClassCastException, which only
      // happens after all eight lookups have passed.
      return new NotificationSettingsBinding((LinearLayout) rootView, emailChips, pushChips,
          smsChips, infoLayout, brand, emailText, pushNotificationText, smsText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
