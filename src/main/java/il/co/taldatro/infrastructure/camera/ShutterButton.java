package il.co.taldatro.infrastructure.camera;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

/**
 * An image button used as the camera shutter. It reports changes of its pressed state
 * and clicks to an {@link OnShutterButtonListener}.
 */
public class ShutterButton extends AppCompatImageView {

    private OnShutterButtonListener listener;
    /**
     * Holds the last reported state, so drawable-state changes unrelated to pressing do not notify
     * again.
     */
    private boolean wasPressed;

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void notifyPressed(boolean pressed) {
        if (listener != null) {
            listener.onShutterPressed(pressed);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        boolean pressed = isPressed();
        if (pressed != wasPressed) {
            // A press is reported immediately; a release is posted to the UI thread
            // so it is reported after the click event is handled.
            if (!pressed) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        notifyPressed(false);
                    }
                });
            } else {
                notifyPressed(true);
            }
            wasPressed = pressed;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // The click is reported to the listener only while the button is visible. The superclass
        // click handling still runs either way, and its result is returned.
        if (listener != null && getVisibility() == View.VISIBLE) {
            listener.onShutterClick();
        }
        return handled;
    }

    /**
     * Set the listener for press and click events of the shutter button.
     */
    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        this.listener = listener;
    }

    public interface OnShutterButtonListener {
        public void onShutterPressed(boolean pressed);
        public void onShutterClick();
    }
}
