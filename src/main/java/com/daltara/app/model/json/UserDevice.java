package com.daltara.app.model.json;

import android.content.Context;

import com.daltara.app.utils.AppUtils;

/**
 * Body and response of the UPGRADE request: the app version this install runs.
 */
public class UserDevice {
    private String appVersion;

    public UserDevice() {

    }

    public UserDevice(Context context) {
        this.appVersion = AppUtils.getAppVersion(context);
    }

    public String getAppVersion() {
        return appVersion;
    }
}
