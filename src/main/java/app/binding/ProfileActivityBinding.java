/*
 * Holds typed references to the views of a profile screen whose root is a LinearLayout, so callers
 * can reach each button, text and row without their own id lookups. The static bind method is the
 * only way to build an instance. It looks up every required id under the given root in a fixed
 * order, wraps the six included action rows in ActionRowBinding objects, and passes everything to
 * the private constructor. If any lookup returns null, bind stops at that view and throws a
 * NullPointerException naming its resource id, so none of the looked-up views a binding stores is
 * null.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.eldarel.suntory.R;
import com.eldarel.wallet.common.widget.NavigationTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Every field is final and set once from bind, so a binding reflects the view tree as it was when
 * bind ran.
 */
public final class ProfileActivityBinding implements ViewBinding {
  public final NavigationTextView archivedCardButton;

  public final MaterialButton editProfileButton;

  public final NavigationTextView logOutButton;

  public final NavigationTextView manageAddressButton;

  public final NavigationTextView devModeButton;

  public final NavigationTextView discoverPartnerButton;

  public final NavigationTextView giveFeedbackButton;

  public final NavigationTextView removeSessionButton;

  /**
   * A nested binding for the included partner row rather than a view; that row's own views are
   * reached through it.
   */
  public final ActionRowBinding partnerRow;

  public final LinearLayout devModeLine;

  public final LinearLayout sessionLine;

  public final LinearLayout contactUsLayout;

  public final ActionRowBinding callRow;

  public final ActionRowBinding chatRow;

  public final ActionRowBinding emailRow;

  public final ActionRowBinding helpRow;

  public final ActionRowBinding registerMerchantRow;

  public final NavigationTextView contactCallText;

  public final NavigationTextView contactEmailText;

  public final NavigationTextView contactWhatsappText;

  public final NavigationTextView helpCenterText;

  public final NavigationTextView privacyPolicyText;

  public final NavigationTextView registerMerchantText;

  public final NavigationTextView termsConditionText;

  public final AppCompatTextView profileUserPhoneText;

  public final AppCompatTextView profileUsernameText;

  public final AppCompatTextView versionText;

  public final ShapeableImageView userPhotoImage;

  /**
   * Kept private and exposed through getRoot, which returns it as a LinearLayout rather than a
   * plain View.
   */
  private final LinearLayout rootView;

  /**
   * Private so that instances come only from bind, which passes views already checked for null;
   * the constructor itself checks nothing and only assigns the references it is given.
   */
  private ProfileActivityBinding(LinearLayout rootView, ConstraintLayout activityProfileHeader,
      AppBarLayout appBarLayout, NavigationTextView archivedCardButton,
      MaterialButton editProfileButton, NavigationTextView logOutButton,
      NavigationTextView manageAddressButton, NavigationTextView devModeButton,
      NavigationTextView discoverPartnerButton, NavigationTextView giveFeedbackButton,
      NavigationTextView removeSessionButton, ActionRowBinding partnerRow, LinearLayout devModeLine,
      LinearLayout sessionLine, LinearLayout contactUsLayout, ActionRowBinding callRow,
      ActionRowBinding chatRow, ActionRowBinding emailRow, ActionRowBinding helpRow,
      ActionRowBinding registerMerchantRow, NavigationTextView contactCallText,
      NavigationTextView contactEmailText, NavigationTextView contactWhatsappText,
      NavigationTextView helpCenterText, NavigationTextView privacyPolicyText,
      NavigationTextView registerMerchantText, NavigationTextView termsConditionText,
      AppCompatTextView profileUserPhoneText, AppCompatTextView profileUsernameText,
      AppCompatTextView versionText, AppCompatTextView titleToolbarText, Toolbar toolbar,
      ShapeableImageView userPhotoImage) {
    this.archivedCardButton = archivedCardButton;
    this.editProfileButton = editProfileButton;
    this.logOutButton = logOutButton;
    this.manageAddressButton = manageAddressButton;
    this.devModeButton = devModeButton;
    this.discoverPartnerButton = discoverPartnerButton;
    this.giveFeedbackButton = giveFeedbackButton;
    this.removeSessionButton = removeSessionButton;
    this.partnerRow = partnerRow;
    this.devModeLine = devModeLine;
    this.sessionLine = sessionLine;
    this.contactUsLayout = contactUsLayout;
    this.callRow = callRow;
    this.chatRow = chatRow;
    this.emailRow = emailRow;
    this.helpRow = helpRow;
    this.registerMerchantRow = registerMerchantRow;
    this.contactCallText = contactCallText;
    this.contactEmailText = contactEmailText;
    this.contactWhatsappText = contactWhatsappText;
    this.helpCenterText = helpCenterText;
    this.privacyPolicyText = privacyPolicyText;
    this.registerMerchantText = registerMerchantText;
    this.termsConditionText = termsConditionText;
    this.profileUserPhoneText = profileUserPhoneText;
    this.profileUsernameText = profileUsernameText;
    this.versionText = versionText;
    this.userPhotoImage = userPhotoImage;
    this.rootView = rootView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Requires rootView to be the inflated profile layout. Its descendants must contain every id
   * below, and rootView itself must be a LinearLayout, or the cast at the end throws
   * ClassCastException. Each lookup uses ViewBindings.findChildViewById, which searches the views
   * under rootView for the id and returns null when none matches.
   */
  public static ProfileActivityBinding bind(View rootView) {
    // The first missing view breaks out with its id.
    int id;
    // The labeled block lets each failed lookup jump past the return straight to the error code
    // after the block, while id still holds the id that was just tried; the block never completes
    // normally, since its last statement returns.
    missingId: {
      // The order of these lookups decides which id is reported when several views are missing:
      // only the first missing one in this sequence is named, and later ones are never looked up.
      id = R.id.activity_profile_header;
      ConstraintLayout activityProfileHeader = ViewBindings.findChildViewById(rootView, id);
      if (activityProfileHeader == null) {
        break missingId;
      }

      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.btArchivedCard;
      NavigationTextView archivedCardButton = ViewBindings.findChildViewById(rootView, id);
      if (archivedCardButton == null) {
        break missingId;
      }

      id = R.id.btEditProfile;
      MaterialButton editProfileButton = ViewBindings.findChildViewById(rootView, id);
      if (editProfileButton == null) {
        break missingId;
      }

      id = R.id.btLogOut;
      NavigationTextView logOutButton = ViewBindings.findChildViewById(rootView, id);
      if (logOutButton == null) {
        break missingId;
      }

      id = R.id.btManageAddress;
      NavigationTextView manageAddressButton = ViewBindings.findChildViewById(rootView, id);
      if (manageAddressButton == null) {
        break missingId;
      }

      id = R.id.btnDevMode;
      NavigationTextView devModeButton = ViewBindings.findChildViewById(rootView, id);
      if (devModeButton == null) {
        break missingId;
      }

      id = R.id.btnDiscoverPartner;
      NavigationTextView discoverPartnerButton = ViewBindings.findChildViewById(rootView, id);
      if (discoverPartnerButton == null) {
        break missingId;
      }

      id = R.id.btnGiveUsFeedback;
      NavigationTextView giveFeedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (giveFeedbackButton == null) {
        break missingId;
      }

      id = R.id.btnRemoveSessionOnboarding;
      NavigationTextView removeSessionButton = ViewBindings.findChildViewById(rootView, id);
      if (removeSessionButton == null) {
        break missingId;
      }

      id = R.id.lPartner;
      // Fetched as a plain View because it is handed to ActionRowBinding.bind, which builds the
      // nested binding from that view; the same pattern repeats for the call, chat, email, help
      // and register-merchant rows.
      View partnerRowView = ViewBindings.findChildViewById(rootView, id);
      if (partnerRowView == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind never receives a null view;
      // anything it throws propagates out of this method unchanged.
      ActionRowBinding partnerRow = ActionRowBinding.bind(partnerRowView);

      id = R.id.lineDevMode;
      LinearLayout devModeLine = ViewBindings.findChildViewById(rootView, id);
      if (devModeLine == null) {
        break missingId;
      }

      id = R.id.lineSession;
      LinearLayout sessionLine = ViewBindings.findChildViewById(rootView, id);
      if (sessionLine == null) {
        break missingId;
      }

      id = R.id.llContactUs;
      LinearLayout contactUsLayout = ViewBindings.findChildViewById(rootView, id);
      if (contactUsLayout == null) {
        break missingId;
      }

      id = R.id.lnCall;
      View callRowView = ViewBindings.findChildViewById(rootView, id);
      if (callRowView == null) {
        break missingId;
      }
      ActionRowBinding callRow = ActionRowBinding.bind(callRowView);

      id = R.id.lnChat;
      View chatRowView = ViewBindings.findChildViewById(rootView, id);
      if (chatRowView == null) {
        break missingId;
      }
      ActionRowBinding chatRow = ActionRowBinding.bind(chatRowView);

      id = R.id.lnEmail;
      View emailRowView = ViewBindings.findChildViewById(rootView, id);
      if (emailRowView == null) {
        break missingId;
      }
      ActionRowBinding emailRow = ActionRowBinding.bind(emailRowView);

      id = R.id.lnHelp;
      View helpRowView = ViewBindings.findChildViewById(rootView, id);
      if (helpRowView == null) {
        break missingId;
      }
      ActionRowBinding helpRow = ActionRowBinding.bind(helpRowView);

      id = R.id.lnRegisterMerchant;
      View registerMerchantRowView = ViewBindings.findChildViewById(rootView, id);
      if (registerMerchantRowView == null) {
        break missingId;
      }
      ActionRowBinding registerMerchantRow = ActionRowBinding.bind(registerMerchantRowView);

      id = R.id.ntvContactCall;
      NavigationTextView contactCallText = ViewBindings.findChildViewById(rootView, id);
      if (contactCallText == null) {
        break missingId;
      }

      id = R.id.ntvContactEmail;
      NavigationTextView contactEmailText = ViewBindings.findChildViewById(rootView, id);
      if (contactEmailText == null) {
        break missingId;
      }

      id = R.id.ntvContactWhatsapp;
      NavigationTextView contactWhatsappText = ViewBindings.findChildViewById(rootView, id);
      if (contactWhatsappText == null) {
        break missingId;
      }

      id = R.id.ntvHelpCenter;
      NavigationTextView helpCenterText = ViewBindings.findChildViewById(rootView, id);
      if (helpCenterText == null) {
        break missingId;
      }

      id = R.id.ntvPrivacyPolicy;
      NavigationTextView privacyPolicyText = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyText == null) {
        break missingId;
      }

      id = R.id.ntvRegisterMerchant;
      NavigationTextView registerMerchantText = ViewBindings.findChildViewById(rootView, id);
      if (registerMerchantText == null) {
        break missingId;
      }

      id = R.id.ntvTermsCondition;
      NavigationTextView termsConditionText = ViewBindings.findChildViewById(rootView, id);
      if (termsConditionText == null) {
        break missingId;
      }

      id = R.id.profileUserPhone;
      AppCompatTextView profileUserPhoneText = ViewBindings.findChildViewById(rootView, id);
      if (profileUserPhoneText == null) {
        break missingId;
      }

      id = R.id.profileUsername;
      AppCompatTextView profileUsernameText = ViewBindings.findChildViewById(rootView, id);
      if (profileUsernameText == null) {
        break missingId;
      }

      id = R.id.textVersion;
      AppCompatTextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      id = R.id.titleToolbar;
      AppCompatTextView titleToolbarText = ViewBindings.findChildViewById(rootView, id);
      if (titleToolbarText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.userPhoto;
      ShapeableImageView userPhotoImage = ViewBindings.findChildViewById(rootView, id);
      if (userPhotoImage == null) {
        break missingId;
      }

      // Reached only when every lookup above succeeded. The cast requires the root itself to be a
      // LinearLayout; any other root type throws ClassCastException here, after all lookups have
      // passed.
      return new ProfileActivityBinding((LinearLayout) rootView, activityProfileHeader, appBarLayout,
          archivedCardButton, editProfileButton, logOutButton, manageAddressButton, devModeButton,
          discoverPartnerButton, giveFeedbackButton, removeSessionButton, partnerRow, devModeLine,
          sessionLine, contactUsLayout, callRow, chatRow, emailRow, helpRow, registerMerchantRow,
          contactCallText, contactEmailText, contactWhatsappText, helpCenterText,
          privacyPolicyText, registerMerchantText, termsConditionText, profileUserPhoneText,
          profileUsernameText, versionText, titleToolbarText, toolbar, userPhotoImage);
    }
    // Only reached through a break, with id set to the view that was missing. getResourceName
    // turns the integer id into its full resource name. For example, if btLogOut were absent after
    // the earlier views were found, id would hold R.id.btLogOut and the message would end in
    // id/btLogOut.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partially bound object;
    // concat appends the resource name to the fixed prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
