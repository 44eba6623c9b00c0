/*
 * Checks that the claim-code screen's nineteen child views exist under a given root, then keeps
 * eleven of them plus the CoordinatorLayout root for callers. bind walks the IDs in a fixed order.
 * On the first one not found it calls a helper that throws, so later IDs are never searched. There
 * is no inflate method, so callers inflate the layout themselves and hand the root to bind. The
 * constructor is private, so bind is the only way to get an instance.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.eldarel.suntory.R;

import net.cachapa.expandablelayout.ExpandableLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ClaimCodeBinding implements ViewBinding {

    /**
     * These eleven public fields are the only child views callers can reach. The other eight found
     * by bind are checked for presence but not kept.
     */
    public final Button claimButton;
    public final ImageView closeBottomImage;
    public final ImageButton expandButton;
    public final ImageView helpIcon;
    public final FloatingActionButton closeFab;
    public final FloatingActionButton flashFab;
    public final ExpandableLayout contactUsLayout;
    public final EditText codeInput;
    public final ConstraintLayout inputBottomLayout;
    public final ConstraintLayout lockBottomLayout;
    public final TextView lockUntilText;

    /**
     * Held as CoordinatorLayout; bind makes the cast after every lookup has passed.
     */
    private final CoordinatorLayout rootView;

    /**
     * Receives all nineteen looked-up views but stores only eleven. The barrier, contentLayout,
     * fragmentContactUs, lockIcon, lineView, topActionLayout, labelInputView and titleView
     * arguments are dropped when the constructor returns.
     */
    private ClaimCodeBinding(CoordinatorLayout rootView, Button claimButton,
            ImageView closeBottomImage, ImageButton expandButton, ImageView helpIcon,
            Barrier barrier, FloatingActionButton closeFab, FloatingActionButton flashFab,
            ExpandableLayout contactUsLayout, EditText codeInput, FrameLayout contentLayout,
            FragmentContainerView fragmentContactUs, ImageView lockIcon, View lineView,
            ConstraintLayout topActionLayout, ConstraintLayout inputBottomLayout,
            ConstraintLayout lockBottomLayout, TextView labelInputView, TextView lockUntilText,
            TextView titleView) {
        this.rootView = rootView;
        this.claimButton = claimButton;
        this.closeBottomImage = closeBottomImage;
        this.expandButton = expandButton;
        this.helpIcon = helpIcon;
        this.closeFab = closeFab;
        this.flashFab = flashFab;
        this.contactUsLayout = contactUsLayout;
        this.codeInput = codeInput;
        this.inputBottomLayout = inputBottomLayout;
        this.lockBottomLayout = lockBottomLayout;
        this.lockUntilText = lockUntilText;
    }

    @Override
    public CoordinatorLayout getRoot() {
      return rootView;
    }

    /**
     * Any view type passes except the root, which must be a CoordinatorLayout. Every check
     * requires a non-null result, so a layout variant that lacks any one of these nineteen IDs
     * cannot be bound.
     */
    public static ClaimCodeBinding bind(View rootView) {
        int id;

        id = R.id.bClaim;
        Button claimButton = (Button) ViewBindings.findChildViewById(rootView, id);
        // throwMissingViewException always throws, so execution never goes past this check with a
        // null claimButton. The same holds for every check below.
        if (claimButton == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.bCloseBottom;
        ImageView closeBottomImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (closeBottomImage == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.bExpand;
        ImageButton expandButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (expandButton == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.bHelp;
        ImageView helpIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (helpIcon == null) {
            throwMissingViewException(rootView, id);
        }

        // The barrier must exist for binding to succeed, but it is not exposed afterwards.
        id = R.id.barrier;
        Barrier barrier = (Barrier) ViewBindings.findChildViewById(rootView, id);
        if (barrier == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.btClose;
        FloatingActionButton closeFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
        if (closeFab == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.btFlash;
        FloatingActionButton flashFab = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
        if (flashFab == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.elContactUs;
        ExpandableLayout contactUsLayout = (ExpandableLayout) ViewBindings.findChildViewById(rootView, id);
        if (contactUsLayout == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.etInputCode;
        EditText codeInput = (EditText) ViewBindings.findChildViewById(rootView, id);
        if (codeInput == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.flContent;
        FrameLayout contentLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
        if (contentLayout == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.fragment_contact_us;
        FragmentContainerView fragmentContactUs = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
        if (fragmentContactUs == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.ivLock;
        ImageView lockIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
        if (lockIcon == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.line;
        // No cast is applied here, so the view with R.id.line may be of any View type.
        View lineView = ViewBindings.findChildViewById(rootView, id);
        if (lineView == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.lyTopAction;
        ConstraintLayout topActionLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (topActionLayout == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.lytInputBottom;
        ConstraintLayout inputBottomLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (inputBottomLayout == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.lytLockBottom;
        ConstraintLayout lockBottomLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
        if (lockBottomLayout == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.tvLabelInput;
        TextView labelInputView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (labelInputView == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.tvLockUntil;
        TextView lockUntilText = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (lockUntilText == null) {
            throwMissingViewException(rootView, id);
        }

        id = R.id.tvTitle;
        TextView titleView = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (titleView == null) {
            throwMissingViewException(rootView, id);
        }

        // The cast to CoordinatorLayout comes only after all nineteen lookups succeed. A root of
        // another type therefore throws ClassCastException here rather than the missing-view
        // exception.
        return new ClaimCodeBinding((CoordinatorLayout) rootView, claimButton, closeBottomImage,
                expandButton,
                helpIcon, barrier, closeFab, flashFab, contactUsLayout, codeInput, contentLayout,
                fragmentContactUs, lockIcon, lineView, topActionLayout, inputBottomLayout,
                lockBottomLayout, labelInputView, lockUntilText, titleView);
    }

    /**
     * Turns the numeric ID into its full resource name for the message. For example, a missing
     * etInputCode gives "Missing required view with ID: " followed by a name ending in
     * "id/etInputCode".
     */
    private static void throwMissingViewException(View rootView, int id) {
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException(
                "Missing required view with ID: ".concat(missingId));
    }
}
