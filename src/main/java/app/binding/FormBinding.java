/*
 * Binds a form screen whose root is a CoordinatorLayout. bind looks up sixteen child views by id
 * in a fixed order and stops at the first null, throwing a NullPointerException that names that
 * id's resource. When every lookup succeeds, it builds the binding, which keeps the root and
 * thirteen of the views as public fields. Because the lookups check presence in sequence, their
 * order decides which id is reported when several views are absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.eldarel.suntory.R;
import com.eldarel.wallet.common.widget.StatusLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FormBinding implements ViewBinding
{
	/**
	 * Every public field is assigned once in the constructor, from a lookup that bind has already
	 * checked for null.
	 */
	@NonNull
	public final MaterialButton submitButton;

	@NonNull
	public final Group submitGroup;

	@NonNull
	public final ShapeableImageView image;

	@NonNull
	public final LinearLayout rewardsLayout;

	@NonNull
	public final ConstraintLayout contentLayout;

	@NonNull
	public final ProgressBar progressBar;

	@NonNull
	public final RecyclerView formList;

	@NonNull
	public final StatusLayout statusLayout;

	@NonNull
	public final SwipeRefreshLayout refreshLayout;

	@NonNull
	public final Toolbar toolbar;

	@NonNull
	public final TextView description;

	@NonNull
	public final TextView requiredLabel;

	@NonNull
	public final TextView title;

	/**
	 * Private and returned through getRoot, which narrows the ViewBinding return type to
	 * CoordinatorLayout.
	 */
	private final CoordinatorLayout rootView;

	/**
	 * appBarLayout, topLayout and label are not stored. bind still requires the three
	 * views to be present.
	 */
	private FormBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBarLayout, @NonNull MaterialButton submitButton, @NonNull Group submitGroup, @NonNull ShapeableImageView image, @NonNull LinearLayout rewardsLayout, @NonNull LinearLayout topLayout, @NonNull ConstraintLayout contentLayout, @NonNull ProgressBar progressBar, @NonNull RecyclerView formList, @NonNull StatusLayout statusLayout, @NonNull SwipeRefreshLayout refreshLayout, @NonNull Toolbar toolbar, @NonNull TextView description, @NonNull TextView label, @NonNull TextView requiredLabel, @NonNull TextView title)
	{
		this.rootView = rootView;
		this.submitButton = submitButton;
		this.submitGroup = submitGroup;
		this.image = image;
		this.rewardsLayout = rewardsLayout;
		this.contentLayout = contentLayout;
		this.progressBar = progressBar;
		this.formList = formList;
		this.statusLayout = statusLayout;
		this.refreshLayout = refreshLayout;
		this.toolbar = toolbar;
		this.description = description;
		this.requiredLabel = requiredLabel;
		this.title = title;
	}

	@Override
	public CoordinatorLayout getRoot() {
		return rootView;
	}

	@NonNull
	public static FormBinding bind(@NonNull View rootView)
	{
		// Each id is recorded before its lookup so a missing view can be named in the error.
		int id;
		// Every failed lookup breaks here, past the return, leaving id set to the value that
		// failed; if only llTop is missing, bind reports llTop even though topLayout is never
		// stored.
		missingId:
		{
			id = R.id.appBar;
			AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
			if (appBarLayout == null)
			{
				break missingId;
			}

			id = R.id.bSubmit;
			MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
			if (submitButton == null)
			{
				break missingId;
			}

			id = R.id.gSubmit;
			// Group is a ConstraintLayout helper that is itself a View in the hierarchy, so it is
			// found by id and required like the visible views.
			Group submitGroup = ViewBindings.findChildViewById(rootView, id);
			if (submitGroup == null)
			{
				break missingId;
			}

			id = R.id.imageView;
			// findChildViewById casts its result to the declared type, so a child with the right
			// id but another class fails with ClassCastException rather than the missing-view
			// error.
			ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
			if (image == null)
			{
				break missingId;
			}

			id = R.id.llRewards;
			LinearLayout rewardsLayout = ViewBindings.findChildViewById(rootView, id);
			if (rewardsLayout == null)
			{
				break missingId;
			}

			id = R.id.llTop;
			LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
			if (topLayout == null)
			{
				break missingId;
			}

			id = R.id.lytContent;
			ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
			if (contentLayout == null)
			{
				break missingId;
			}

			// This id and the refresh layout's id come from a library's R class, not the app's;
			// the lookup matches whichever child carries that integer value.
			id = com.instabug.all.R.id.progressBar;
			ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
			if (progressBar == null)
			{
				break missingId;
			}

			id = R.id.rvForm;
			RecyclerView formList = ViewBindings.findChildViewById(rootView, id);
			if (formList == null)
			{
				break missingId;
			}

			id = R.id.slStatus;
			StatusLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
			if (statusLayout == null)
			{
				break missingId;
			}

			id = com.instabug.all.R.id.swipeRefreshLayout;
			SwipeRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
			if (refreshLayout == null)
			{
				break missingId;
			}

			id = R.id.toolbar;
			Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
			if (toolbar == null)
			{
				break missingId;
			}

			id = R.id.tvDescription;
			TextView description = ViewBindings.findChildViewById(rootView, id);
			if (description == null)
			{
				break missingId;
			}

			id = R.id.tvLabel;
			TextView label = ViewBindings.findChildViewById(rootView, id);
			if (label == null)
			{
				break missingId;
			}

			id = R.id.tvRequiredLabel;
			TextView requiredLabel = ViewBindings.findChildViewById(rootView, id);
			if (requiredLabel == null)
			{
				break missingId;
			}

			id = R.id.tvTitle;
			TextView title = ViewBindings.findChildViewById(rootView, id);
			if (title == null)
			{
				break missingId;
			}

			// The cast runs only after all sixteen children are found, and it throws
			// ClassCastException if the root is not a CoordinatorLayout.
			return new FormBinding((CoordinatorLayout)rootView, appBarLayout, submitButton, submitGroup,
					image, rewardsLayout, topLayout, contentLayout, progressBar, formList, statusLayout,
					refreshLayout, toolbar, description, label, requiredLabel, title);
		}
		// getResourceName turns the failed integer id into its package:type/name string for the
		// message.
		String missingId = rootView.getResources().getResourceName(id);
		throw new NullPointerException("Missing required view with ID: ".concat(missingId));
	}
}
