/*
 * Base for receipt capture screens. It adds the time the user spends on screen into the current
 * PhotoGroup's total, passes the group id on to VerifyActivity and keeps that id across state
 * saves. resumeTime is set in onResume, and elapsedTime builds up on each pause and is flushed
 * into the group at each capture. Subclasses must assign photoGroup, for example from the id
 * returned by readGroupId, before a capture, a picture save or a state save happens.
 */
package com.daltara.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.daltara.app.BaseActivityCallbacks;
import com.daltara.app.MyApplication;
import com.daltara.app.entities.PhotoGroup;
import com.daltara.app.utils.AppLog;

import il.co.taldatro.infrastructure.activity.ReceiptCaptureActivity;
import il.co.taldatro.infrastructure.interfaces.ActivityLifecycleListener;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseCameraActivity extends ReceiptCaptureActivity {

    /**
     * When true, closeCamera and therefore the back key do nothing, so the user stays on the
     * camera screen.
     */
    protected boolean returnToMain = false;

    /**
     * Clock reading taken at the last resume or capture.
     */
    protected long resumeTime;
    /**
     * Milliseconds on screen that have not yet been added to the group's total.
     */
    protected long elapsedTime;

    protected PhotoGroup photoGroup;

    @Override
    protected ActivityLifecycleListener createDelegate() {
        return new BaseActivityCallbacks(this);
    }

    @Override
    protected void onCaptureFinished(Bundle bundle) {
        bundle.putLong("group", photoGroup.getId());

        // Example: resumed at 1000 and paused at 4000 gives 3000; resumed again at 10000 and
        // captured at 12000 adds 2000, so 5000 goes into the total.
        elapsedTime += MyApplication.getInstance().getClock().getCurrentTimeMillis() - resumeTime;

        photoGroup.incTotalTime(elapsedTime);
        // Counted now: onPause and the next capture add only the time after this one.
        elapsedTime = 0;
        resumeTime = MyApplication.getInstance().getClock().getCurrentTimeMillis();

        // The group is saved before VerifyActivity starts, so the new total and the group are
        // stored by then.
        photoGroup.save();

        // start verify
        startActivity(new Intent(this, VerifyActivity.class).putExtras(bundle));
    }

    @Override
    protected void onPictureSaved() {
        super.onPictureSaved();
        // The group is saved after each picture so that it stays stored even if the flow ends
        // before capture finishes.
        photoGroup.save();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void closeCamera() {
        // Does nothing when returnToMain is set; otherwise it opens MainActivity.
        if (returnToMain) return;
        MainActivity.start(this);
    }

    @Override
    public void onBackPressed() {
        closeCamera();
    }

    /**
     * Saved state takes priority over intent extras. The method returns 0 when neither source
     * provides an id, and a zero id in the extras counts as absent.
     */
    protected long readGroupId(Bundle savedInstanceState) {

        AppLog.info("BaseCameraActivity", "Getting group id");
        long id = 0;

        if (savedInstanceState != null) {
            id = savedInstanceState.getLong("group");
            AppLog.info("BaseCameraActivity", "Got group id from saved state, ID: " + id);
        } else if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getLong("group") != 0) {
            id = getIntent().getExtras().getLong("group");
            AppLog.info("BaseCameraActivity", "Got group id from intent extras, ID: " + id);
        }

        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the count at zero for each new instance; resumeTime is set later in onResume.
        elapsedTime = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // add the time spent on screen since the last resume
        elapsedTime += MyApplication.getInstance().getClock().getCurrentTimeMillis() - resumeTime;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = MyApplication.getInstance().getClock().getCurrentTimeMillis();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // photoGroup must be non-null here; the restored id comes back through readGroupId.
        outState.putLong("group", photoGroup.getId());
        super.onSaveInstanceState(outState);
    }
}
