package com.daltara.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import il.co.taldatro.infrastructure.interfaces.ActivityLifecycleListener;

/**
 * The lifecycle delegate of the app's screens. The screens handle their own lifecycle, so each
 * callback has nothing to add.
 */
public class BaseActivityCallbacks implements ActivityLifecycleListener {

    public BaseActivityCallbacks(Activity activity) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
