/*
 * Shows a one-off tooltip as a frameless dialog that points at a view in the host activity. The
 * nested builder packs the layout, text, arrow gravity, background kind and the anchor's id or tag
 * into fragment arguments. The fragment reads them back, finds the anchor in onCreate, draws a
 * spotlight or snapshot background on the dialog window, and points the inflated TooltipView at
 * the anchor. Layout and scroll listeners on the anchor's view tree redraw the background and
 * re-anchor while the tooltip is shown, and are removed on dismissal.
 */
package com.daltara.app.widgets;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.init.FragmentCallbacks;

public class TooltipDialogFragment extends DialogFragment {


    /**
     * Re-applies the background and anchor after each layout pass of the anchor's tree, so the
     * highlight follows the anchor when it is resized or moved. The guard skips the work while the
     * anchor is not laid out or the dialog window is gone, because createBackground draws from the
     * anchor.
     */
    private final OnGlobalLayoutListener globalLayoutListener = new OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (anchorView != null && ViewCompat.isLaidOut(anchorView) && getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(createBackground());
                viewHolder.tooltipView.setAnchor(anchorView);
            }
        }
    };

    /**
     * Does the same work on scroll, so the highlight and arrow track an anchor inside scrolling
     * content when only the scroll offset changes.
     */
    private final OnScrollChangedListener scrollChangedListener = new OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            if (anchorView != null && ViewCompat.isLaidOut(anchorView) && getDialog() != null
                    && getDialog().getWindow() != null) {
                getDialog().getWindow().setBackgroundDrawable(createBackground());
                viewHolder.tooltipView.setAnchor(anchorView);
            }
        }
    };

    /**
     * Caches the two views that onCreateView configures. bind expects the inflated root to be a
     * ViewGroup whose first child is a TooltipView, whose own first child is the TextView; a
     * layout with any other structure fails with a cast error.
     */
    private static final class TooltipViewHolder {

        private TooltipView tooltipView;
        private TextView textView;

        public static TooltipViewHolder bind(View view) {
            TooltipViewHolder viewHolder = new TooltipViewHolder();
            viewHolder.tooltipView = (TooltipView) ((ViewGroup) view).getChildAt(0);
            viewHolder.textView = (TextView) viewHolder.tooltipView.getChildAt(0);
            return viewHolder;
        }
    }

    /**
     * Reads "background" from the arguments: 0 or an absent key gives CircleSpotlightDrawable, 2
     * gives ViewSnapshotDrawable, and any other value, such as 1, gives a transparent
     * ColorDrawable. If a drawable constructor throws, the failure is logged with the tooltip
     * name, whether the anchor found again is laid out, and the exception message. The transparent
     * drawable is then returned, so the dialog still shows.
     */
    private Drawable createBackground() {
        final int BACKGROUND_CIRCLE = 0;
        final int BACKGROUND_VIEW_SNAPSHOT = 2;

        int background = getArguments().getInt("background", BACKGROUND_CIRCLE);

        try {
            if (background == BACKGROUND_CIRCLE) {
                return new CircleSpotlightDrawable(anchorView);
            } else if (background == BACKGROUND_VIEW_SNAPSHOT) {
                return new ViewSnapshotDrawable(anchorView);
            }
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(new Exception(new StringBuilder().append("Can't draw \"").append(getArguments().getSerializable("name")).append("\"\n").append(findAnchorView() != null && ViewCompat.isLaidOut(findAnchorView()) ? "View is laid out" : "View is not laid out").append("\n").append(e.getMessage()).toString()));
        }

        return new ColorDrawable(android.graphics.Color.TRANSPARENT);
    }

    /**
     * A non-null tag wins and is searched only within the activity's content view; otherwise the
     * saved view id is searched in the whole activity. The fragment must be attached, since
     * getActivity is dereferenced.
     */
    private View findAnchorView() {
        if (getArguments().getString("tag") != null) {
            return getActivity().findViewById(android.R.id.content).findViewWithTag(getArguments().getString("tag"));
        }
        return getActivity().findViewById(getArguments().getInt("resource"));
    }

    /**
     * Set in onCreateView and read by both listeners.
     */
    private TooltipViewHolder viewHolder;
    /**
     * Resolved once in onCreate and may be null when no view matches; the listener guards then
     * skip their work.
     */
    private View anchorView;

    /**
     * Reached through TooltipBuilder.show. At most one tooltip exists per fragment manager: if a
     * fragment tagged "Tooltip" is already there, the new request is dropped, not queued. The
     * style is set before show because onCreateDialog builds the dialog from getTheme.
     */
    private static void show(FragmentManager fragmentManager, Bundle
            arguments) {

        if (fragmentManager.findFragmentByTag("Tooltip") == null) {
            TooltipDialogFragment tooltip = new TooltipDialogFragment();
            tooltip.setStyle(STYLE_NO_FRAME, R.style.Tooltip);
            tooltip.setArguments(arguments);
            tooltip.show(fragmentManager, "Tooltip");
        }
    }

    /**
     * Detaches both listeners from the anchor's current view tree. It runs before each
     * registration and on dismissal, so a dismissed tooltip stops redrawing.
     */
    private void removeListeners() {
        if (anchorView != null) {
            ViewTreeObserver observer = anchorView.getViewTreeObserver();
            observer.removeOnGlobalLayoutListener(globalLayoutListener);
            observer.removeOnScrollChangedListener(scrollChangedListener);
        }
    }

    private void addListeners() {
        // Clearing first keeps a repeated call from adding a second copy of each listener to the
        // same observer.
        removeListeners();
        // onCreate assigns anchorView just before calling this. It is null when no view matches,
        // e.g. when the tooltip is restored before its parent's views exist, and then nothing is
        // registered.
        if (anchorView == null) {
            return;
        }
        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        if (observer != null) {
            observer.addOnGlobalLayoutListener(globalLayoutListener);
            observer.addOnScrollChangedListener(scrollChangedListener);
        }
    }

    /**
     * In the DialogFragment lifecycle this runs before onCreateDialog and onCreateView, so
     * anchorView is already resolved when the background and the TooltipView's anchor are first
     * set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        anchorView = findAnchorView();
        addListeners();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent
                                                    event) {
                // Back dismisses the dialog, but every key, back included, is reported as
                // unhandled by returning false.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Any touch that reaches the dialog, wherever it lands, closes the tooltip and is
                // consumed.
                dismiss();
                return true;
            }
        };

        Window window = dialog.getWindow();
        if (window != null) {
            // The not-touchable flag keeps the tooltip window from taking touches meant for the
            // screen below, and the watch-outside flag asks for notice of touches outside the
            // window.
            window.addFlags(LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_NOT_TOUCHABLE);
            // Places the window at the top-start corner instead of the default centre.
            window.setGravity(Gravity.START | Gravity.TOP);
            window.setBackgroundDrawable(createBackground());
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout id stored under "layout" without attaching it to the container. The
        // anchor, the text and the "gravity" value (0 when unset) are pushed into the bound views
        // before the view is returned.
        ViewGroup view = (ViewGroup) inflater.inflate(getArguments().getInt("layout"), container, false);

        viewHolder = TooltipViewHolder.bind(view);
        viewHolder.tooltipView.setAnchor(anchorView);
        viewHolder.textView.setText(getArguments().getString("text"));
        viewHolder.tooltipView.setArrowLocation(getArguments().getInt("gravity"));

        return view;
    }

    @Override
    public void onDismiss(DialogInterface
                                  dialog) {
        super.onDismiss(dialog);
        // Listeners are removed first so the anchor's tree stops calling into a dismissed
        // fragment; the activity is told only if it implements OnFragmentListener.
        removeListeners();

        if (getActivity() instanceof FragmentCallbacks.OnFragmentListener) {
            ((FragmentCallbacks.OnFragmentListener) getActivity()).onDialogDismissed(this);
        }
    }

    /**
     * Stored under "name"; in this class it appears only in the log message for a drawing failure.
     */
    public enum TooltipType {
        RECEIPT_CAPTURE_TOOLTIP,
        BRAND_SPECIAL_OFFER_TOOLTIP,
        FIRST_SWEEPSTAKES_TOOLTIP
    }

    /**
     * Collects arguments into one Bundle, so setters may be called in any order before show. Unset
     * keys fall back to the defaults the fragment reads, such as the circle background and gravity
     * 0. The tooltip goes to the given fragment's child fragment manager, so the one-tooltip check
     * applies per host fragment.
     */
    public static class TooltipBuilder {

        private final FragmentManager fragmentManager;

        Bundle arguments = new Bundle();

        public TooltipBuilder(Fragment fragment, TooltipType name) {
            fragmentManager = fragment.getChildFragmentManager();
            arguments.putSerializable("name", name);
        }

        public TooltipBuilder setGravity(int gravity) {
            arguments.putInt("gravity", gravity);
            return this;
        }

        /**
         * Stores both the id and the tag; the fragment prefers the tag when it is non-null. The
         * tag is cast to String, so the view's tag must be a String or null.
         */
        public TooltipBuilder setAnchor(View anchor) {
            arguments.putInt("resource", anchor.getId());
            arguments.putString("tag", (String) anchor.getTag());
            return this;
        }

        public TooltipBuilder setText(String text) {
            arguments.putString("text", text);
            return this;
        }

        public void show() {
            TooltipDialogFragment.show(fragmentManager, arguments);
        }

        public TooltipBuilder setLayout(int layout) {
            arguments.putInt("layout", layout);
            return this;
        }

        public TooltipBuilder setBackground(int background) {
            arguments.putInt("background", background);
            return this;
        }
    }
}
