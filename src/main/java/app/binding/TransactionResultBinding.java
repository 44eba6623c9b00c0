/*
 * Binds a transaction result screen whose root is a ConstraintLayout. bind searches for sixteen
 * children by id in a fixed order and throws a NullPointerException naming the first id it does
 * not find. The constructor keeps the root, the close button, the success and failed layouts, and
 * six text views. Both the success and failed layouts must exist in the same hierarchy, so a
 * layout that holds only one of them cannot be bound.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TransactionResultBinding implements ViewBinding
{
	/**
	 * Each public field is assigned once in the constructor, from a view that bind has already
	 * found to be non-null.
	 */
	@NonNull
	public final AppCompatImageView closeButton;

	@NonNull
	public final LinearLayout failedLayout;

	@NonNull
	public final LinearLayout successLayout;

	@NonNull
	public final AppCompatTextView addressText;

	@NonNull
	public final AppCompatTextView amountText;

	@NonNull
	public final AppCompatTextView approvalCodeText;

	@NonNull
	public final AppCompatTextView dateText;

	@NonNull
	public final AppCompatTextView storeText;

	@NonNull
	public final AppCompatTextView transactionNumberText;

	/**
	 * Private and returned through getRoot, which narrows the ViewBinding return type to
	 * ConstraintLayout.
	 */
	private final ConstraintLayout rootView;

	/**
	 * AppBarLayout, the call, chat and cashier buttons, imageView2, titleToolbar and
	 * toolbar are accepted but not stored. bind still fails if any of those views is absent.
	 */
	private TransactionResultBinding(@NonNull ConstraintLayout root, @NonNull AppBarLayout appBarLayout, @NonNull AppCompatImageView closeButton, @NonNull MaterialButton callButton, @NonNull MaterialButton chatButton, @NonNull MaterialButton useCashierButton, @NonNull AppCompatImageView imageView2, @NonNull LinearLayout failedLayout, @NonNull LinearLayout successLayout, @NonNull AppCompatTextView titleToolbar, @NonNull Toolbar toolbar, @NonNull AppCompatTextView addressText, @NonNull AppCompatTextView amountText, @NonNull AppCompatTextView approvalCodeText, @NonNull AppCompatTextView dateText, @NonNull AppCompatTextView storeText, @NonNull AppCompatTextView transactionNumberText)
	{
		this.rootView = root;
		this.closeButton = closeButton;
		this.failedLayout = failedLayout;
		this.successLayout = successLayout;
		this.addressText = addressText;
		this.amountText = amountText;
		this.approvalCodeText = approvalCodeText;
		this.dateText = dateText;
		this.storeText = storeText;
		this.transactionNumberText = transactionNumberText;
	}

	@Override
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static TransactionResultBinding bind(@NonNull View rootView)
	{
		// Each id is recorded before its lookup so a missing view can be named in the error.
		int id;
		// Every break lands here with id set to the lookup that failed; with btnCall and btnChat
		// present but btnUseCashier missing, the error names btnUseCashier and the remaining ids
		// are not searched.
		missingId:
		{
			id = R.id.appBarLayout;
			AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
			if (appBarLayout == null)
			{
				break missingId;
			}

			// btClose and toolbar are ids that other bindings here also use; each lookup searches
			// only beneath this rootView, so views with the same ids in other layouts do not
			// affect it.
			id = R.id.btClose;
			AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
			if (closeButton == null)
			{
				break missingId;
			}

			id = R.id.btnCall;
			// The call, chat and cashier buttons are required but not exposed, so a caller can
			// reach them only by searching from getRoot.
			MaterialButton callButton = ViewBindings.findChildViewById(rootView, id);
			if (callButton == null)
			{
				break missingId;
			}

			id = R.id.btnChat;
			MaterialButton chatButton = ViewBindings.findChildViewById(rootView, id);
			if (chatButton == null)
			{
				break missingId;
			}

			id = R.id.btnUseCashier;
			MaterialButton useCashierButton = ViewBindings.findChildViewById(rootView, id);
			if (useCashierButton == null)
			{
				break missingId;
			}

			id = R.id.imageView2;
			AppCompatImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
			if (imageView2 == null)
			{
				break missingId;
			}

			id = R.id.layoutFailed;
			// findChildViewById casts its result to the declared type, so a child with this id but
			// another class fails with ClassCastException rather than the missing-view error.
			LinearLayout failedLayout = ViewBindings.findChildViewById(rootView, id);
			if (failedLayout == null)
			{
				break missingId;
			}

			id = R.id.layoutSuccess;
			LinearLayout successLayout = ViewBindings.findChildViewById(rootView, id);
			if (successLayout == null)
			{
				break missingId;
			}

			id = R.id.titleToolbar;
			AppCompatTextView titleToolbar = ViewBindings.findChildViewById(rootView, id);
			if (titleToolbar == null)
			{
				break missingId;
			}

			id = R.id.toolbar;
			Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null)
			{
				break missingId;
			}

			id = R.id.tvAddress;
			AppCompatTextView addressText = ViewBindings.findChildViewById(rootView, id);
			if (addressText == null)
			{
				break missingId;
			}

			id = R.id.tvAmount;
			AppCompatTextView amountText = ViewBindings.findChildViewById(rootView, id);
			if (amountText == null)
			{
				break missingId;
			}

			id = R.id.tvApprovalCode;
			AppCompatTextView approvalCodeText = ViewBindings.findChildViewById(rootView, id);
			if (approvalCodeText == null)
			{
				break missingId;
			}

			id = R.id.tvDate;
			AppCompatTextView dateText = ViewBindings.findChildViewById(rootView, id);
			if (dateText == null)
			{
				break missingId;
			}

			id = R.id.tvStore;
			AppCompatTextView storeText = ViewBindings.findChildViewById(rootView, id);
			if (storeText == null)
			{
				break missingId;
			}

			id = R.id.tvTransactionNumber;
			AppCompatTextView transactionNumberText = ViewBindings.findChildViewById(rootView, id);
			if (transactionNumberText == null)
			{
				break missingId;
			}

			// The cast runs only after all sixteen children are found, and it throws
			// ClassCastException if the root is not a ConstraintLayout.
			return new TransactionResultBinding((ConstraintLayout)rootView, appBarLayout, closeButton,
					callButton, chatButton, useCashierButton, imageView2, failedLayout, successLayout,
					titleToolbar, toolbar, addressText, amountText, approvalCodeText, dateText,
					storeText, transactionNumberText);
		}
		// getResourceName turns the failed integer id into its package:type/name string for the
		// message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
