/*
 * Binds the fragment_card_dynamic_reward layout: three image buttons, a store block with name and
 * location text, a reward RecyclerView, a TadaTicketView and an info text. inflate creates the
 * tree and delegates to bind. bind resolves nine child IDs in a fixed order, keeps every one in a
 * public field, and throws naming the first ID it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.eldarel.suntory.R;
import com.eldarel.wallet.common.widget.TadaTicketView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CardGarmeVioBinding implements ViewBinding {
      private final ConstraintLayout rootLayout;

      public final ImageButton chatButton;

      public final ImageButton deliveryButton;

      public final ImageButton storeButton;

      public final ConstraintLayout storeLayout;

      public final RecyclerView rewardList;

      public final TadaTicketView rewardTicket;

      public final AppCompatTextView infoText;

      public final TextView storeLocationText;

      public final TextView storeNameText;

      private CardGarmeVioBinding(ConstraintLayout rootLayout, ImageButton chatButton,
          ImageButton deliveryButton, ImageButton storeButton, ConstraintLayout storeLayout,
          RecyclerView rewardList, TadaTicketView rewardTicket, AppCompatTextView infoText,
          TextView storeLocationText, TextView storeNameText) {
        this.rootLayout = rootLayout;
        this.chatButton = chatButton;
        this.deliveryButton = deliveryButton;
        this.storeButton = storeButton;
        this.storeLayout = storeLayout;
        this.rewardList = rewardList;
        this.rewardTicket = rewardTicket;
        this.infoText = infoText;
        this.storeLocationText = storeLocationText;
        this.storeNameText = storeNameText;
      }

      public ConstraintLayout getRoot() {
        return rootLayout;
      }

      public static CardGarmeVioBinding inflate(LayoutInflater inflater, ViewGroup parent,
          boolean attachToParent) {
        // The parent is given to inflate only to build layout params for the root. The view is
        // added separately when attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_card_dynamic_reward, parent, false);
        if (attachToParent) {
          parent.addView(root);
        }
        return bind(root);
      }

      
      public static CardGarmeVioBinding bind(View rootView) {
        int id;
        // Lookups run in the order ivChat, ivDelivery, ivStore, lytStore, rvReward,
        // ticketRegisterReward, tvInfo, tvStoreLocation, tvStoreName. When several are missing,
        // only the first in this order is reported.
        missingId: {
          id = R.id.ivChat;
          ImageButton chatButton = ViewBindings.findChildViewById(rootView, id);
          if (chatButton == null) {
            break missingId;
          }

          id = R.id.ivDelivery;
          ImageButton deliveryButton = ViewBindings.findChildViewById(rootView, id);
          if (deliveryButton == null) {
            break missingId;
          }

          id = R.id.ivStore;
          ImageButton storeButton = ViewBindings.findChildViewById(rootView, id);
          if (storeButton == null) {
            break missingId;
          }

          id = R.id.lytStore;
          ConstraintLayout storeLayout = ViewBindings.findChildViewById(rootView, id);
          if (storeLayout == null) {
            break missingId;
          }

          id = R.id.rvReward;
          // findChildViewById is generic, so the declared type of each local sets the cast. A view
          // with the right ID but another class fails with ClassCastException, not the missing-ID
          // error.
          RecyclerView rewardList = ViewBindings.findChildViewById(rootView, id);
          if (rewardList == null) {
            break missingId;
          }

          id = R.id.ticketRegisterReward;
          TadaTicketView rewardTicket = ViewBindings.findChildViewById(rootView, id);
          if (rewardTicket == null) {
            break missingId;
          }

          id = R.id.tvInfo;
          AppCompatTextView infoText = ViewBindings.findChildViewById(rootView, id);
          if (infoText == null) {
            break missingId;
          }

          id = R.id.tvStoreLocation;
          TextView storeLocationText = ViewBindings.findChildViewById(rootView, id);
          if (storeLocationText == null) {
            break missingId;
          }

          id = R.id.tvStoreName;
          TextView storeNameText = ViewBindings.findChildViewById(rootView, id);
          if (storeNameText == null) {
            break missingId;
          }

          // The root must itself be a ConstraintLayout; it is cast here, after all nine lookups
          // pass.
          return new CardGarmeVioBinding((ConstraintLayout) rootView, chatButton, deliveryButton,
              storeButton, storeLayout, rewardList, rewardTicket, infoText, storeLocationText,
              storeNameText);
        }
        // This line is reached only through a break, so id is the ID whose lookup returned null.
        // For example, a missing tvInfo gives a message ending in the resource name of
        // R.id.tvInfo. The exception type is NullPointerException even though no null is
        // dereferenced.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
