package app.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.eldarel.suntory.R;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToolbarBinding implements ViewBinding {
      private final AppBarLayout rootView;

      private ToolbarBinding(AppBarLayout rootLayout, AppBarLayout root,
          AppCompatTextView titleToolbar, Toolbar toolbar) {
        this.rootView = rootLayout;
      }

      @Override
      public AppBarLayout getRoot() {
        return rootView;
      }

      
      /**
       * The root must be an AppBarLayout and is cast before any lookup. Both titleToolbar and
       * toolbar must be present; only the root is kept, so binding otherwise only checks the
       * layout.
       */
      public static ToolbarBinding bind(View rootView) {
        int id;
        missingId: {
          AppBarLayout root = (AppBarLayout) rootView;

          id = R.id.titleToolbar;
          AppCompatTextView titleToolbar = ViewBindings.findChildViewById(rootView, id);
          if (titleToolbar == null) {
            break missingId;
          }

          id = R.id.toolbar;
          Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
          if (toolbar == null) {
            break missingId;
          }

          return new ToolbarBinding(root, root, titleToolbar, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
