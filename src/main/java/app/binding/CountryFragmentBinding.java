/*
 * Binds the country fragment layout: it inflates the layout or accepts an existing root, looks up
 * seven child views, and keeps five of them plus the ConstraintLayout root. inflate never lets the
 * inflater attach the view; it attaches by hand when asked and then delegates to bind. bind stops
 * at the first missing ID and throws a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CountryFragmentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageButton closeButton;

  public final TextInputEditText searchInput;

  public final RecyclerView countryList;

  public final SwipeRefreshLayout swipeRefresh;

  public final TextView title;

  /**
   * rootView2 is the same object as rootView, and tilSearch and toolbar are only verified. None of
   * these three is stored.
   */
  private CountryFragmentBinding(ConstraintLayout rootView,
      ImageButton closeButton, TextInputEditText searchInput,
      ConstraintLayout rootView2, RecyclerView countryList,
      SwipeRefreshLayout swipeRefresh, TextInputLayout tilSearch,
      Toolbar toolbar, TextView title) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.searchInput = searchInput;
    this.countryList = countryList;
    this.swipeRefresh = swipeRefresh;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CountryFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails at addView, after inflation.
    View root = inflater.inflate(R.layout.fragment_country, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CountryFragmentBinding bind(View rootView) {
    int id;
    // id always holds the ID being searched, so a break reports exactly the first missing one.
    missingId: {
      id = R.id.bClose;
      ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.etSearch;
      TextInputEditText searchInput = (TextInputEditText) ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      // Casting the root here, before the remaining lookups, means a non-ConstraintLayout root
      // throws ClassCastException even when later IDs are also missing.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      id = R.id.rvCountry;
      RecyclerView countryList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (countryList == null) {
        break missingId;
      }

      id = R.id.swipeRefresh;
      SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      id = R.id.tilSearch;
      TextInputLayout tilSearch = (TextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (tilSearch == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The same cast root fills both the rootView and rootView2 arguments.
      return new CountryFragmentBinding(rootView2, closeButton, searchInput,
          rootView2, countryList, swipeRefresh, tilSearch, toolbar, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
