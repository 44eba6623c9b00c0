// Kept by hand: the binding of item_billing_info, a label and its value, which the card payment's
// billing rows read as tvLabel/tvValue and the point exchange's fee rows as title/value.
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.eldarel.suntory.R;

public final class ItemBillingInfoBinding implements ViewBinding {
  private final LinearLayout rootView;
  public final TextView tvLabel;
  public final TextView tvValue;
  public final TextView title;
  public final TextView value;

  private ItemBillingInfoBinding(LinearLayout rootView, TextView tvLabel, TextView tvValue) {
    this.rootView = rootView;
    this.tvLabel = tvLabel;
    this.tvValue = tvValue;
    // title and value are second names for the same two views, not new ones: setting title.text
    // changes tvLabel.
    this.title = tvLabel;
    this.value = tvValue;
  }

  @Override public LinearLayout getRoot() { return rootView; }

  public static ItemBillingInfoBinding inflate(LayoutInflater inflater) {
    // Inflated with no parent, so the layout root's own layout attributes are not applied until
    // the caller adds the view to a container.
    return bind(inflater.inflate(R.layout.item_billing_info, null, false));
  }

  public static ItemBillingInfoBinding bind(View rootView) {
    TextView tvLabel = rootView.findViewById(R.id.tvLabel);
    TextView tvValue = rootView.findViewById(R.id.tvValue);
    // Both views are required. When both are absent, the exception names tvLabel.
    if (tvLabel == null || tvValue == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(tvLabel == null ? R.id.tvLabel : R.id.tvValue));
    }
    // The cast requires the layout's root to be a LinearLayout; any other root type throws
    // ClassCastException.
    return new ItemBillingInfoBinding((LinearLayout) rootView, tvLabel, tvValue);
  }
}
