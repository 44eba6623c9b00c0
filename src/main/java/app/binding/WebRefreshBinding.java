/*
 * Binds a screen whose root is a LinearLayout holding a SwipeRefreshLayout and a WebView. bind
 * looks up both, throwing a NullPointerException that names the first missing id, and otherwise
 * exposes them as public fields.
 */
package app.binding;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.instabug.all.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WebRefreshBinding implements ViewBinding {
  public final SwipeRefreshLayout swipeRefreshLayout;

  public final WebView webView;

  private final LinearLayout rootView;

  private WebRefreshBinding(LinearLayout rootView, SwipeRefreshLayout swipeRefreshLayout,
      WebView webView) {
    this.rootView = rootView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.webView = webView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static WebRefreshBinding bind(View rootView) {
    // The first missing view breaks out with its id.
    int id;
    missingId: {
      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The web view id comes from a fully qualified R class, while the swipe layout id comes from
      // the R class imported at the top; each must match the id used in the inflated layout for
      // the lookup to succeed.
      id = com.eldarel.suntory.R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new WebRefreshBinding((LinearLayout) rootView, swipeRefreshLayout, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
