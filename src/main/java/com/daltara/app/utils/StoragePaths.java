/*
 * Builds server URLs and relative paths from the resources settings held by MyApplication. Each is
 * the host plus the root path plus a prize, receipt or EULA part.
 */
package com.daltara.app.utils;

import android.content.Context;

import com.daltara.app.MyApplication;
import com.daltara.app.model.json.ResourcesPOJO;

import java.io.File;

public class StoragePaths {

    /**
     * Receipt files path relative to the resources root
     */
    public static String getUserFilesPath() {
        MyApplication app = (MyApplication) MyApplication.getInstance().getApplicationContext();
        String receiptPath = app.getSettings().getResources().getReceiptPath();
        // Drops the first character of the root path, such as the leading "/" in "/files", and
        // adds no host, so the result is a path relative to the resources root.
        return getResourcesConfig(app).getRootPath().substring(1) + receiptPath;
    }

    public static String getHost(Context app){
        return getResourcesConfig(app).getHost();
    }

    private static String getBasePath(Context app){
        return getHost(app) + getResourcesConfig(app).getRootPath();
    }

    public static String getFilePath(Context app, String filename) {
        return getBasePath(app) + getResourcesConfig(app).getPrizePath() + File.separator + filename;
    }

    public static String getSharedFilesPath() {
        MyApplication app = (MyApplication) MyApplication.getInstance().getApplicationContext();
        String receiptPath = app.getSettings().getResources().getReceiptPath();
        return getBasePath(app) + receiptPath + File.separator;
    }

    public static String getEulaPath(Context app) {
        return getBasePath(app) + File.separator + getResourcesConfig(app).getEula();
    }

    private static ResourcesPOJO getResourcesConfig(Context app){
        // The application context must be a MyApplication, or this cast fails.
        return ((MyApplication) app.getApplicationContext()).getSettings().getResources();
    }
}
