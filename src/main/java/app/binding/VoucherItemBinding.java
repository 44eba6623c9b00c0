/*
 * Binds one voucher row whose root is a ConstraintLayout: an option button, an image, a selection
 * icon, a ribbon and five text views for brand, expiry date, minimum transaction, program name and
 * status. inflate builds the row from R.layout.row_item_wallet_voucher, optionally adds it to a
 * parent and passes it to bind. bind looks up twelve ids in order and throws a
 * NullPointerException naming the first missing one; otherwise the private constructor stores the
 * views the binding exposes.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.eldarel.suntory.R;
import com.eldarel.wallet.common.widget.subscription.RibbonText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class VoucherItemBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageButton optionButton;

  public final ShapeableImageView image;

  public final AppCompatImageView selectedIcon;

  public final RibbonText ribbon;

  public final TextView brandText;

  /**
   * Typed as AppCompatTextView while brandText and minTransactionText are plain TextView; each
   * field's type must match the class of the view in the layout, or bind fails when assigning the
   * lookup result.
   */
  public final AppCompatTextView expiredDateText;

  public final TextView minTransactionText;

  public final AppCompatTextView programNameText;

  public final AppCompatTextView statusVoucherText;

  private VoucherItemBinding(ConstraintLayout rootView,
      AppCompatImageButton optionButton, ConstraintLayout content,
      ShapeableImageView image, AppCompatImageView papercutIcon,
      AppCompatImageView selectedIcon, View line, RibbonText ribbon,
      TextView brandText, AppCompatTextView expiredDateText,
      TextView minTransactionText, AppCompatTextView programNameText,
      AppCompatTextView statusVoucherText) {
    this.rootView = rootView;
    this.optionButton = optionButton;
    this.image = image;
    this.selectedIcon = selectedIcon;
    this.ribbon = ribbon;
    this.brandText = brandText;
    this.expiredDateText = expiredDateText;
    this.minTransactionText = minTransactionText;
    this.programNameText = programNameText;
    this.statusVoucherText = statusVoucherText;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * attachToParent true requires a non-null parent because addView is called on it; the row is
   * inflated unattached first so that inflate returns the row itself rather than the parent.
   */
  public static VoucherItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.row_item_wallet_voucher, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every one of the twelve ids is required; a layout lacking any of them fails here instead of
   * producing a binding.
   */
  public static VoucherItemBinding bind(View rootView) {
    // The first missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.bOptionVoucher;
      // findChildViewById is generic, so the result is cast to the declared local type on
      // assignment; a view with the right id but a different class throws ClassCastException here
      // rather than taking the null branch.
      AppCompatImageButton optionButton = ViewBindings.findChildViewById(rootView, id);
      if (optionButton == null) {
        break missingId;
      }

      id = R.id.clContent;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ivImage;
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.ivPapercut;
      AppCompatImageView papercutIcon = ViewBindings.findChildViewById(rootView, id);
      if (papercutIcon == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      AppCompatImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedIcon == null) {
        break missingId;
      }

      id = R.id.line;
      // Looked up as a plain View, so any view class with this id passes the check.
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.ribText;
      RibbonText ribbon = ViewBindings.findChildViewById(rootView, id);
      if (ribbon == null) {
        break missingId;
      }

      id = R.id.tvBrand;
      TextView brandText = ViewBindings.findChildViewById(rootView, id);
      if (brandText == null) {
        break missingId;
      }

      id = R.id.tvExpiredDate;
      AppCompatTextView expiredDateText = ViewBindings.findChildViewById(rootView, id);
      if (expiredDateText == null) {
        break missingId;
      }

      id = R.id.tvMinTransaction;
      TextView minTransactionText = ViewBindings.findChildViewById(rootView, id);
      if (minTransactionText == null) {
        break missingId;
      }

      id = R.id.tvProgramName;
      AppCompatTextView programNameText = ViewBindings.findChildViewById(rootView, id);
      if (programNameText == null) {
        break missingId;
      }

      id = R.id.tvStatusVoucher;
      AppCompatTextView statusVoucherText = ViewBindings.findChildViewById(rootView, id);
      if (statusVoucherText == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast requires the row root to be a
      // ConstraintLayout.
      return new VoucherItemBinding((ConstraintLayout) rootView, optionButton, content, image,
          papercutIcon, selectedIcon, line, ribbon, brandText, expiredDateText, minTransactionText,
          programNameText, statusVoucherText);
    }
    // For example, if ribText were the first missing view, id would hold R.id.ribText and the
    // message would end in id/ribText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
