/*
 * Binds the views of a list item whose root is a FrameLayout: a radio button and two text views,
 * plus a LinearLayout that must also be present. bind looks up four ids in order and throws a
 * NullPointerException naming the first one that is missing. Otherwise it hands the views to the
 * private constructor, which keeps the radio button and both texts.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatTextView;

import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RadioItemBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final RadioButton statusRadio;

  public final AppCompatTextView typeText;

  public final AppCompatTextView valueText;

  private RadioItemBinding(FrameLayout rootView, LinearLayout lytItem, RadioButton statusRadio,
      AppCompatTextView typeText, AppCompatTextView valueText) {
    this.rootView = rootView;
    this.statusRadio = statusRadio;
    this.typeText = typeText;
    this.valueText = valueText;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static RadioItemBinding bind(View rootView) {
    // The first missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.lytItem;
      LinearLayout lytItem = ViewBindings.findChildViewById(rootView, id);
      if (lytItem == null) {
        break missingId;
      }

      id = R.id.rbStatus;
      RadioButton statusRadio = ViewBindings.findChildViewById(rootView, id);
      if (statusRadio == null) {
        break missingId;
      }

      id = R.id.tvType;
      AppCompatTextView typeText = ViewBindings.findChildViewById(rootView, id);
      if (typeText == null) {
        break missingId;
      }

      // This id is taken from a different, fully qualified R class than the other three, so bind
      // succeeds only if that class's id matches the value view in this layout.
      id = com.instabug.all.R.id.tvValue;
      AppCompatTextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout, or ClassCastException is thrown after all
      // four lookups passed.
      return new RadioItemBinding((FrameLayout) rootView, lytItem, statusRadio, typeText, valueText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
