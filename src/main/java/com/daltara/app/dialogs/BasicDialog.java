/*
 * Configurable message dialog. The Builder puts the title, message, icon and button texts into an
 * arguments Bundle and shows a BasicDialog once per tag, and onViewCreated reads the Bundle back
 * to fill the layout. The icon comes either from a drawable resource or from a URL loaded through
 * the shared image loader, with this class as the loader's listener. Button clicks are passed to
 * the host when it implements OnFragmentChangedListener, and dismissals when it implements
 * OnFragmentListener.
 */
package com.daltara.app.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ourcartapp.R;
import com.daltara.app.init.FragmentCallbacks.OnFragmentChangedListener;
import com.daltara.app.init.FragmentCallbacks.OnFragmentListener;

import il.co.taldatro.infrastructure.network.RequestQueue;

public class BasicDialog extends DialogFragment implements View.OnClickListener, ImageLoader.ImageListener {

    private ViewHolder views;

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is told about the dismissal before the base class runs its own dismissal
        // handling.
        if (getActivity() instanceof OnFragmentListener) {
            ((OnFragmentListener) getActivity()).onDialogDismissed(this);
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onClick(View v) {

        // A host that lacks the listener is not told about clicks, but the dialog is still
        // dismissed.
        if (getActivity() instanceof OnFragmentChangedListener) {
            switch (v.getId()) {
                // The positive button uses the btn_close id (see ViewHolder), so it is reported as
                // BUTTON_POSITIVE.
                case R.id.btn_close:
                    ((OnFragmentChangedListener) getActivity()).onFragmentChanged(this, DialogInterface.BUTTON_POSITIVE);
                    break;
                case R.id.btn_negative:
                    ((OnFragmentChangedListener) getActivity()).onFragmentChanged(this, DialogInterface.BUTTON_NEGATIVE);
                    break;
            }
        }

        // Any click closes the dialog, whether or not the host was told.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        views = new ViewHolder(view);

        // getInt returns 0 when no icon was set, and the branch below treats 0 as "no drawable".
        final int drawable = getArguments().getInt("drawable");
        final String imageUrl = getArguments().getString("image_url");
        final String negativeButtonText = getArguments().getString("negative_button");

        views.titleView.setText(getArguments().getString("title"));
        views.messageView.setText(getArguments().getString("message"));
        views.confettiView.setVisibility(getArguments().getBoolean("confetti", false) ? View.VISIBLE : View.GONE);

        // A drawable resource takes priority over a URL; with neither, the icon area is hidden.
        if (drawable != 0) {
            views.iconHolder.iconLayout.setVisibility(View.VISIBLE);
            views.iconHolder.iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), drawable));
        } else if (imageUrl != null) {
            views.iconHolder.iconLayout.setVisibility(View.VISIBLE);
            views.iconHolder.progressView.setVisibility(View.VISIBLE);
            // The spinner stays visible until onResponse supplies a bitmap or onErrorResponse
            // hides it.
            RequestQueue.getInstance(getContext()).getImageLoader().get(imageUrl, this);
        } else {
            views.iconHolder.iconLayout.setVisibility(View.GONE);
        }

        // Without negative text, the negative button keeps whatever visibility the layout gives it
        // and has no click listener.
        if (negativeButtonText != null) {
            views.negativeButton.setVisibility(View.VISIBLE);
            views.negativeButton.setText(negativeButtonText);
            views.negativeButton.setOnClickListener(this);
        }

        // If setPositiveButton was never called, the text is null and the button shows an empty
        // label.
        views.positiveButton.setText(getArguments().getString("positive_button"));
        views.positiveButton.setOnClickListener(this);
    }

    public static class Builder {

        /**
         * Holds the host used to resolve string resources and reach its fragment manager.
         */
        private final FragmentActivity activity;
        /**
         * Every setter writes into this one Bundle, which becomes the dialog's arguments in
         * show().
         */
        private final Bundle arguments;
        /**
         * With the default tag, only one untagged BasicDialog can be shown at a time.
         */
        private String tag = "BasicDialog";

        public Builder(FragmentActivity activity) {
            this.activity = activity;
            this.arguments = new Bundle();
        }

        public Builder setIcon(int drawable) {
            arguments.putInt("drawable", drawable);
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setMessage(int message) {
            // Resource ids are turned into strings right away through the activity, so the dialog
            // receives plain text.
            arguments.putString("message", activity.getString(message));
            return this;
        }

        public Builder setMessage(String message) {
            arguments.putString("message", message);
            return this;
        }

        public Builder setNegativeButton(int negativeButton) {
            arguments.putString("negative_button", activity.getString(negativeButton));
            return this;
        }

        public Builder setPositiveButton(int positiveButton) {
            arguments.putString("positive_button", activity.getString(positiveButton));
            return this;
        }

        public Builder setTitle(int title) {
            arguments.putString("title", activity.getString(title));
            return this;
        }

        public void show() {
            // Does nothing if a fragment with the same tag already exists.
            if (activity.getSupportFragmentManager().findFragmentByTag(tag) == null) {
                BasicDialog dialog = new BasicDialog();
                // The style is set before show so that it applies when the dialog window is
                // created.
                dialog.setStyle(STYLE_NO_TITLE, R.style.Theme_Snapstar_Dialog);
                dialog.setArguments(arguments);
                dialog.show(activity.getSupportFragmentManager(), tag);
            }
        }

    }

    @Override
    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        // Volley's image loader can call back first with a null bitmap when the image is not
        // cached; the spinner is hidden only once a real bitmap arrives.
        if (response.getBitmap() != null) {
            views.iconHolder.iconView.setImageBitmap(response.getBitmap());
            views.iconHolder.progressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On failure only the spinner is hidden, and the icon area stays visible but empty.
        views.iconHolder.progressView.setVisibility(View.GONE);
    }


    /**
     * Looks up the layout's views once per onViewCreated so that the callbacks can reuse them.
     */
    public static class ViewHolder {

        private final TextView titleView;
        private final TextView messageView;
        private final Button positiveButton;
        private final Button negativeButton;
        private final View confettiView;
        private final IconHolder iconHolder;

        private ViewHolder(View v) {
            messageView = (TextView) v.findViewById(R.id.txt_message);
            titleView = (TextView) v.findViewById(R.id.txt_title);
            confettiView = v.findViewById(R.id.v_confetti);
            iconHolder = new IconHolder(v);
            // The btn_close view acts as the positive button, which is why onClick maps that id to
            // BUTTON_POSITIVE.
            positiveButton = (Button) v.findViewById(R.id.btn_close);
            negativeButton = (Button) v.findViewById(R.id.btn_negative);
        }

        /**
         * Groups the icon image, its container and its loading spinner, which onViewCreated and
         * the image callbacks switch on and off together.
         */
        private static class IconHolder {
            private final ImageView iconView;
            private final View iconLayout;
            private final View progressView;

            private IconHolder(View v) {
                iconView = (ImageView) v.findViewById(R.id.img_icon);
                iconLayout = v.findViewById(R.id.lyt_icon);
                progressView = v.findViewById(R.id.progress);
            }
        }

    }

}
