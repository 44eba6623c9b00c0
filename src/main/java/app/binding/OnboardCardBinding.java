/*
 * Binds an onboarding card whose root is a MaterialCardView. bind finds four children by id:
 * image, content layout, description and title. The constructor keeps the root, the image and the
 * two text views. inflate builds the card from layout_onboard_card, adds it to the parent if
 * asked, and then delegates to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class OnboardCardBinding implements ViewBinding
{
	private final MaterialCardView rootView;

	@NonNull
	public final ImageView image;

	@NonNull
	public final TextView description;

	@NonNull
	public final TextView title;

	private OnboardCardBinding(MaterialCardView rootView, MaterialCardView layoutOnboardCard,
			ImageView image, ConstraintLayout contentLayout, TextView description, TextView title)
	{
		this.rootView = rootView;
		this.image = image;
		this.description = description;
		this.title = title;
	}

	public MaterialCardView getRoot()
	{
		return rootView;
	}

	public static OnboardCardBinding bind(View rootView)
	{
		// Each id is recorded before its lookup so a missing view can be named in the error.
		int id;
		// The cast happens before any lookup, so a root of another type fails with
		// ClassCastException rather than the missing-view error; the same object is also passed on
		// as layoutOnboardCard.
		MaterialCardView layoutOnboardCard = (MaterialCardView)rootView;
		missingId:
		{
			id = R.id.imgOnboard;
			ImageView image = ViewBindings.findChildViewById(rootView, id);
			// The lookups nest instead of returning early, and each miss falls through to a break;
			// a missing tvDesc, for example, is reported as tvDesc and tvTitle is not searched.
			if (image != null)
			{
				id = R.id.lyt_content;
				ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
				if (contentLayout != null)
				{
					id = R.id.tvDesc;
					TextView description = ViewBindings.findChildViewById(rootView, id);
					if (description != null)
					{
						id = R.id.tvTitle;
						TextView title = ViewBindings.findChildViewById(rootView, id);
						if (title != null)
						{
							return new OnboardCardBinding((MaterialCardView)rootView, layoutOnboardCard,
									image, contentLayout, description, title);
						}
						break missingId;
					}
					break missingId;
				}
				break missingId;
			}
			break missingId;
		}
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}

	public static OnboardCardBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent)
	{
		// The view is inflated unattached and added by hand, so a true attachToParent needs a
		// non-null parent.
		View root = inflater.inflate(R.layout.layout_onboard_card, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}
}
