package com.daltara.app.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    /**
     * Same as Toast.makeText; the caller shows the toast.
     */
    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }
}
