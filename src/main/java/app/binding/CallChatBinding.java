/*
 * Binds a call-and-chat layout whose root is a ConstraintLayout. bind looks up seven child views
 * by id in a fixed order and, if all are found, passes them to the private constructor, which
 * keeps only the root and three of them. A lookup that returns null ends the labeled block early,
 * and bind then throws an error that carries the resource name of that id, so views after the
 * first missing one are never searched.
 */
package app.binding;

import android.view.View;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Exposes only the call, chat and close buttons, and the root.
 */
public final class CallChatBinding implements ViewBinding
{

	@NonNull
	public final MaterialButton callButton;

	@NonNull
	public final MaterialButton chatButton;

	@NonNull
	public final AppCompatImageView closeButton;

	private final ConstraintLayout rootView;

	/**
	 * kmsButton, both text views and spaceCenter are taken only so that bind has to find them; the
	 * constructor does not store them.
	 */
	private CallChatBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView kmsButton, @NonNull AppCompatTextView appCompatTextView8, @NonNull AppCompatTextView callCenterText, @NonNull MaterialButton callButton, @NonNull MaterialButton chatButton, @NonNull AppCompatImageView closeButton, @NonNull Space spaceCenter)
	{
		this.rootView = rootView;
		this.callButton = callButton;
		this.chatButton = chatButton;
		this.closeButton = closeButton;
	}

	@Override
	public ConstraintLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static CallChatBinding bind(@NonNull View rootView)
	{
		// Each id is recorded before its lookup so a missing view can be named in the error.
		int id;
		// Breaking out of this block skips the return and lands on the throw below, with id still
		// holding the id that failed; for example, if bCall is found but bChat is not, the message
		// names bChat, and btClose and spaceCenter are never looked up.
		missingId:
		{
			id = R.id.appCompatImageView2;
			AppCompatImageView kmsButton = ViewBindings.findChildViewById(rootView, id);
			if (kmsButton == null)
			{
				break missingId;
			}

			id = R.id.appCompatTextView8;
			AppCompatTextView appCompatTextView8 = ViewBindings.findChildViewById(rootView, id);
			if (appCompatTextView8 == null)
			{
				break missingId;
			}

			id = R.id.appCompatTextView9;
			AppCompatTextView callCenterText = ViewBindings.findChildViewById(rootView, id);
			if (callCenterText == null)
			{
				break missingId;
			}

			id = R.id.bCall;
			MaterialButton callButton = ViewBindings.findChildViewById(rootView, id);
			if (callButton == null)
			{
				break missingId;
			}

			id = R.id.bChat;
			MaterialButton chatButton = ViewBindings.findChildViewById(rootView, id);
			if (chatButton == null)
			{
				break missingId;
			}

			id = R.id.btClose;
			AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
			if (closeButton == null)
			{
				break missingId;
			}

			id = R.id.spaceCenter;
			Space spaceCenter = ViewBindings.findChildViewById(rootView, id);
			if (spaceCenter == null)
			{
				break missingId;
			}

			// The cast throws ClassCastException if the view passed in is not a ConstraintLayout,
			// even when all seven children exist.
			return new CallChatBinding((ConstraintLayout)rootView, kmsButton, appCompatTextView8,
					callCenterText, callButton, chatButton, closeButton, spaceCenter);
		}
		// getResourceName turns the integer id into its package:type/name string for the message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
