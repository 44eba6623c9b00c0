/*
 * Binds an email login screen rooted in a ConstraintLayout: an email input and its
 * TextInputLayout, a login button, a dev-mode disable button, a BannerView inside an
 * ExpandableLayout, an info label and a version text. There is no inflate method; bind receives an
 * existing view and checks ten child IDs in order. It builds the binding only when all are present
 * and otherwise throws with the first missing ID. Some required views are checked but not kept in
 * fields.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eldarel.suntory.R;
import com.eldarel.wallet.common.widget.BannerView;

import net.cachapa.expandablelayout.ExpandableLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class EmailLoginBinding implements ViewBinding {
      private final ConstraintLayout rootLayout;

      public final MaterialButton disableDevModeButton;

      public final BannerView banner;

      public final MaterialButton loginButton;

      public final ExpandableLayout bannerLayout;

      public final TextInputEditText emailInput;

      public final AppCompatTextView infoLabel;

      public final AppCompatTextView versionText;

      public final TextInputLayout emailInputLayout;

      /**
       * Of the twelve arguments, the constructor stores the root and eight views. linearLayout9,
       * the second root reference and helloText are passed in only after bind has found them.
       */
      private EmailLoginBinding(ConstraintLayout rootLayout, MaterialButton disableDevModeButton,
          BannerView banner, MaterialButton loginButton, ExpandableLayout bannerLayout,
          TextInputEditText emailInput, AppCompatTextView infoLabel, LinearLayout linearLayout9,
          ConstraintLayout root, AppCompatTextView versionText, TextInputLayout emailInputLayout,
          AppCompatTextView helloText) {
        this.rootLayout = rootLayout;
        this.disableDevModeButton = disableDevModeButton;
        this.banner = banner;
        this.loginButton = loginButton;
        this.bannerLayout = bannerLayout;
        this.emailInput = emailInput;
        this.infoLabel = infoLabel;
        this.versionText = versionText;
        this.emailInputLayout = emailInputLayout;
      }

      @Override
      public ConstraintLayout getRoot() {
        return rootLayout;
      }

      
      public static EmailLoginBinding bind(View rootView) {
        int id;
        missingId: {
          // Order of checks: bDisableDevMode, bannerView, btnLogin, elBanner, etInputEmail,
          // lbInfo, linearLayout9, textVersion, tilInputEmail, tvHello. The first absent view
          // stops the search.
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

          id = R.id.btnLogin;
          MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
          if (loginButton == null) {
            break missingId;
          }

          id = R.id.elBanner;
          ExpandableLayout bannerLayout = ViewBindings.findChildViewById(rootView, id);
          if (bannerLayout == null) {
            break missingId;
          }

          id = R.id.etInputEmail;
          TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
          if (emailInput == null) {
            break missingId;
          }

          id = R.id.lbInfo;
          AppCompatTextView infoLabel = ViewBindings.findChildViewById(rootView, id);
          if (infoLabel == null) {
            break missingId;
          }

          id = R.id.linearLayout9;
          LinearLayout linearLayout9 = ViewBindings.findChildViewById(rootView, id);
          if (linearLayout9 == null) {
            break missingId;
          }

          // This cast sits between lookups. A root that is not a ConstraintLayout throws
          // ClassCastException only once the first seven IDs have been found; a missing earlier ID
          // is reported first.
          ConstraintLayout root = (ConstraintLayout) rootView;

          id = R.id.textVersion;
          AppCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
          if (versionText == null) {
            break missingId;
          }

          id = R.id.tilInputEmail;
          TextInputLayout emailInputLayout = ViewBindings.findChildViewById(rootView, id);
          if (emailInputLayout == null) {
            break missingId;
          }

          id = R.id.tvHello;
          AppCompatTextView helloText = ViewBindings.findChildViewById(rootView, id);
          if (helloText == null) {
            break missingId;
          }

          // rootView is cast again here, so the rootLayout and root arguments are the same object.
          return new EmailLoginBinding((ConstraintLayout) rootView, disableDevModeButton, banner,
              loginButton, bannerLayout, emailInput, infoLabel, linearLayout9, root, versionText,
              emailInputLayout, helloText);
        }
        // Example: with every view present except tilInputEmail, id was last set to
        // R.id.tilInputEmail, so the message names that resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
