/*
 * Binds a subscription screen whose root is a ConstraintLayout. bind searches for eighteen child
 * views in a fixed order and throws a NullPointerException naming the first id it cannot find.
 * When all are found, the private constructor keeps the root and twelve of them as fields. The
 * barrier, frame layout, scroll view and three plain Views are looked up only so that their
 * absence makes binding fail, and callers cannot reach them through the binding.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;
import com.eldarel.wallet.common.widget.StatusLayout;
import com.eldarel.wallet.common.widget.SubscriptionStatusLayout;
import com.eldarel.wallet.common.widget.TitleTextView;
import com.eldarel.wallet.common.widget.subscription.LayoutSubscriptionPrice;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SubscriptionBinding implements ViewBinding
{

	/**
	 * Unlike the public view fields, the root is reached only through getRoot.
	 */
	@NonNull
	private final ConstraintLayout rootView;

	@NonNull
	public final MaterialButton cancelSubscriptionButton;

	@NonNull
	public final MaterialButton changePaymentButton;

	@NonNull
	public final MaterialButton subscribeNowButton;

	@NonNull
	public final AppCompatImageView image;

	@NonNull
	public final StatusLayout lStatus;

	@NonNull
	public final LayoutSubscriptionPrice subscriptionPrice;

	@NonNull
	public final SubscriptionStatusLayout subscriptionStatus;

	@NonNull
	public final TextView lbDescription;

	@NonNull
	public final TitleTextView tvBillingDate;

	@NonNull
	public final TitleTextView tvPayment;

	@NonNull
	public final TextView tvProgramName;

	@NonNull
	public final WebView wvDescription;

	/**
	 * barrier, flSubscribe, nsv, vCapsule, vLine1 and vLine2 are not assigned to fields, so the
	 * binding holds no reference to them after construction.
	 */
	private SubscriptionBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton cancelSubscriptionButton, @NonNull MaterialButton changePaymentButton, @NonNull MaterialButton subscribeNowButton, @NonNull Barrier barrier, @NonNull FrameLayout flSubscribe, @NonNull AppCompatImageView image, @NonNull StatusLayout lStatus, @NonNull LayoutSubscriptionPrice subscriptionPrice, @NonNull SubscriptionStatusLayout subscriptionStatus, @NonNull TextView lbDescription, @NonNull NestedScrollView nsv, @NonNull TitleTextView tvBillingDate, @NonNull TitleTextView tvPayment, @NonNull TextView tvProgramName, @NonNull View vCapsule, @NonNull View vLine1, @NonNull View vLine2, @NonNull WebView wvDescription)
	{
		this.rootView = rootView;
		this.cancelSubscriptionButton = cancelSubscriptionButton;
		this.changePaymentButton = changePaymentButton;
		this.subscribeNowButton = subscribeNowButton;
		this.image = image;
		this.lStatus = lStatus;
		this.subscriptionPrice = subscriptionPrice;
		this.subscriptionStatus = subscriptionStatus;
		this.lbDescription = lbDescription;
		this.tvBillingDate = tvBillingDate;
		this.tvPayment = tvPayment;
		this.tvProgramName = tvProgramName;
		this.wvDescription = wvDescription;
	}

	@NonNull
	public ConstraintLayout getRoot()
	{
		return rootView;
	}

	@NonNull
	public static SubscriptionBinding bind(@NonNull View rootView)
	{
		// Each id is recorded before its lookup so a missing view can be named in the error.
		int id;
		// Every break lands here with id set to the lookup that failed; for example, if barrier is
		// missing, the three buttons have already been found, the error names barrier, and nothing
		// from flSubscribe onward is searched.
		missingId:
		{
			id = R.id.bCancelSubscription;
			// findChildViewById casts its result to the declared type, so a child with this id but
			// another class fails with ClassCastException rather than the missing-view error.
			MaterialButton cancelSubscriptionButton = ViewBindings.findChildViewById(rootView, id);
			if (cancelSubscriptionButton == null)
			{
				break missingId;
			}

			id = R.id.bChangePayment;
			MaterialButton changePaymentButton = ViewBindings.findChildViewById(rootView, id);
			if (changePaymentButton == null)
			{
				break missingId;
			}

			id = R.id.bSubscribeNow;
			MaterialButton subscribeNowButton = ViewBindings.findChildViewById(rootView, id);
			if (subscribeNowButton == null)
			{
				break missingId;
			}

			id = R.id.barrier;
			// Barrier is a ConstraintLayout helper view, so it has an id in the hierarchy and is
			// required like the visible views.
			Barrier barrier = ViewBindings.findChildViewById(rootView, id);
			if (barrier == null)
			{
				break missingId;
			}

			id = R.id.flSubscribe;
			FrameLayout flSubscribe = ViewBindings.findChildViewById(rootView, id);
			if (flSubscribe == null)
			{
				break missingId;
			}

			id = R.id.ivImage;
			AppCompatImageView image = ViewBindings.findChildViewById(rootView, id);
			if (image == null)
			{
				break missingId;
			}

			id = R.id.lStatus;
			StatusLayout lStatus = ViewBindings.findChildViewById(rootView, id);
			if (lStatus == null)
			{
				break missingId;
			}

			id = R.id.lSubscriptionPrice;
			LayoutSubscriptionPrice subscriptionPrice = ViewBindings.findChildViewById(rootView, id);
			if (subscriptionPrice == null)
			{
				break missingId;
			}

			id = R.id.lSubscriptionStatus;
			SubscriptionStatusLayout subscriptionStatus = ViewBindings.findChildViewById(rootView, id);
			if (subscriptionStatus == null)
			{
				break missingId;
			}

			id = R.id.lbDescription;
			TextView lbDescription = ViewBindings.findChildViewById(rootView, id);
			if (lbDescription == null)
			{
				break missingId;
			}

			id = R.id.nsv;
			NestedScrollView nsv = ViewBindings.findChildViewById(rootView, id);
			if (nsv == null)
			{
				break missingId;
			}

			id = R.id.tvBillingDate;
			TitleTextView tvBillingDate = ViewBindings.findChildViewById(rootView, id);
			if (tvBillingDate == null)
			{
				break missingId;
			}

			id = R.id.tvPayment;
			TitleTextView tvPayment = ViewBindings.findChildViewById(rootView, id);
			if (tvPayment == null)
			{
				break missingId;
			}

			id = R.id.tvProgramName;
			TextView tvProgramName = ViewBindings.findChildViewById(rootView, id);
			if (tvProgramName == null)
			{
				break missingId;
			}

			id = R.id.vCapsule;
			// These three are typed as plain View, so a child of any view class with the matching
			// id satisfies the lookup.
			View vCapsule = ViewBindings.findChildViewById(rootView, id);
			if (vCapsule == null)
			{
				break missingId;
			}

			id = R.id.vLine1;
			View vLine1 = ViewBindings.findChildViewById(rootView, id);
			if (vLine1 == null)
			{
				break missingId;
			}

			id = R.id.vLine2;
			View vLine2 = ViewBindings.findChildViewById(rootView, id);
			if (vLine2 == null)
			{
				break missingId;
			}

			id = R.id.wvDescription;
			WebView wvDescription = ViewBindings.findChildViewById(rootView, id);
			if (wvDescription == null)
			{
				break missingId;
			}

			// The cast runs only after all eighteen lookups succeed, and it throws
			// ClassCastException if the root is not a ConstraintLayout.
			return new SubscriptionBinding((ConstraintLayout)rootView, cancelSubscriptionButton,
					changePaymentButton, subscribeNowButton, barrier, flSubscribe, image, lStatus,
					subscriptionPrice, subscriptionStatus, lbDescription, nsv, tvBillingDate,
					tvPayment, tvProgramName, vCapsule, vLine1, vLine2, wvDescription);
		}
		// getResourceName turns the failed integer id into its package:type/name string for the
		// message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
