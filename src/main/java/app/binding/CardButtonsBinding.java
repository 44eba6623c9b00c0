/*
 * Wraps a layout whose root view is itself the buttons table. bind casts the root and stores it
 * twice. inflate builds the view from fragment_card_buttons, adds it to the parent if asked, and
 * then calls bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.eldarel.suntory.R;

import java.util.Objects;

import androidx.viewbinding.ViewBinding;

public final class CardButtonsBinding implements ViewBinding
{
	private final TableLayout rootView;

	public final TableLayout buttonsTable;

	private CardButtonsBinding(TableLayout rootView, TableLayout buttonsTable)
	{
		this.rootView = rootView;
		this.buttonsTable = buttonsTable;
	}

	public TableLayout getRoot()
	{
		return rootView;
	}

	public static CardButtonsBinding bind(View rootView)
	{
		Objects.requireNonNull(rootView, "rootView");
		TableLayout table = (TableLayout)rootView;
		// The root and buttonsTable are the same object, so no child lookup is needed and no view
		// can be reported missing.
		return new CardButtonsBinding(table, table);
	}

	public static CardButtonsBinding inflate(LayoutInflater inflater, ViewGroup parent,
			boolean attachToParent)
	{
		// Inflating with attach set to false and adding the view afterwards still lets parent
		// supply layout params; when attachToParent is true, parent must not be null.
		View root = inflater.inflate(R.layout.fragment_card_buttons, parent, false);
		if (attachToParent) {
			parent.addView(root);
		}
		return bind(root);
	}
}
