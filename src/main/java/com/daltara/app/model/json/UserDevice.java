package com.daltara.app.model.json;

import android.content.Context;
import android.os.Build;

import com.daltara.app.utils.AppUtils;

/**
 * Body and response of request 109: the app version and device this install runs on.
 */
public class UserDevice {
    private String appVersion;
    private String osVersion;
    private String deviceModel;

    public UserDevice() {

    }

    public UserDevice(Context context) {
        this.appVersion = AppUtils.getAppVersion(context);
        this.osVersion = Build.VERSION.RELEASE;
        this.deviceModel = Build.MODEL;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
