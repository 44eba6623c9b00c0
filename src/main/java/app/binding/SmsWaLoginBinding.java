package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;
import com.eldarel.wallet.common.widget.BannerView;

import net.cachapa.expandablelayout.ExpandableLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binding for the SMS/WhatsApp login layout. Its root must be a ConstraintLayout, and only the
 * views with public fields stay reachable after bind returns.
 */
public final class SmsWaLoginBinding implements ViewBinding {
      public final MaterialButton disableDevModeButton;

      public final BannerView banner;

      public final MaterialButton smsButton;

      public final MaterialButton whatsAppButton;

      public final ExpandableLayout bannerLayout;

      public final AppCompatTextView versionText;

      private SmsWaLoginBinding(ConstraintLayout rootLayout, MaterialButton disableDevModeButton,
          BannerView banner, MaterialButton smsButton, MaterialButton whatsAppButton,
          ExpandableLayout bannerLayout, FragmentContainerView phoneNumberFragment,
          LinearLayout linearLayout9, ConstraintLayout root, AppCompatTextView versionText,
          AppCompatTextView helloText) {
        this.disableDevModeButton = disableDevModeButton;
        this.banner = banner;
        this.smsButton = smsButton;
        this.whatsAppButton = whatsAppButton;
        this.bannerLayout = bannerLayout;
        this.versionText = versionText;
      }

      
      /**
       * Looks up every required view in a fixed order and stops at the first one missing. Each
       * step sets id before its lookup, so the exception after the block names the view that
       * failed. Moving an assignment after its lookup would report the wrong name.
       */
      public static SmsWaLoginBinding bind(View rootView) {
        int id;
        missingId: {
          id = R.id.bDisableDevMode;
          MaterialButton disableDevModeButton = ViewBindings.findChildViewById(rootView, id);
          if (disableDevModeButton == null) {
            break missingId;
          }

          id = R.id.bannerView;
          BannerView banner = ViewBindings.findChildViewById(rootView, id);
          if (banner == null) {
            break missingId;
          }

          id = R.id.btnSms;
          MaterialButton smsButton = ViewBindings.findChildViewById(rootView, id);
          if (smsButton == null) {
            break missingId;
          }

          id = R.id.btnWa;
          MaterialButton whatsAppButton = ViewBindings.findChildViewById(rootView, id);
          if (whatsAppButton == null) {
            break missingId;
          }

          id = R.id.elBanner;
          ExpandableLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
          if (bannerLayout == null) {
            break missingId;
          }

          id = R.id.fPhoneNumber;
          FragmentContainerView phoneNumberFragment = ViewBindings.findChildViewById(rootView, id);
          if (phoneNumberFragment == null) {
            break missingId;
          }

          id = R.id.linearLayout9;
          LinearLayout linearLayout9 = ViewBindings.findChildViewById(rootView, id);
          if (linearLayout9 == null) {
            break missingId;
          }

          // The root is cast here, in the middle of the lookups. A root of another type throws
          // ClassCastException, and textVersion and tvHello are never checked.
          ConstraintLayout root = (ConstraintLayout) rootView;

          id = R.id.textVersion;
          AppCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
          if (versionText == null) {
            break missingId;
          }

          id = R.id.tvHello;
          AppCompatTextView helloText = ViewBindings.findChildViewById(rootView, id);
          if (helloText == null) {
            break missingId;
          }

          return new SmsWaLoginBinding((ConstraintLayout) rootView, disableDevModeButton, banner,
              smsButton, whatsAppButton, bannerLayout, phoneNumberFragment, linearLayout9, root,
              versionText, helloText);
        }
        // Reached only through a break, so id still holds the id whose lookup returned null. The
        // failure surfaces as NullPointerException, not as a resources error.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
