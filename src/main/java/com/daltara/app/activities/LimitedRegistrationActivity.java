/*
 * Tells the user that registration is limited and offers two ways forward: joining the waiting
 * list or going on to registration. The tour slide index passed to start is kept in the intent
 * under "tour_slide" and handed to RegistrationActivity when the user proceeds.
 */
package com.daltara.app.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ourcartapp.R;
import com.daltara.app.widgets.StripePatternDrawable;

/**
 * Indicates to the user that registration has limited.
 * Gives the option to opt in to Waiting List.
 */
public class LimitedRegistrationActivity extends BaseActivity implements View.OnClickListener {

    /****IDs******************************************************************/
    private final ButtonViews views = new ButtonViews();
    /****Implementation*****************************************************/

    public static void start(Activity activity, int tourSlide) {
        // The tour slide rides along as an extra so that onClick can forward it unchanged.
        activity.startActivity(new Intent(activity, LimitedRegistrationActivity.class)
                .putExtra("tour_slide", tourSlide));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_notify_me:
                // The waiting-list screen opens on top without finishing this one, so going back
                // from it returns here.
                startActivity(new Intent(this, JoinWaitingListActivity.class));
                break;
            case R.id.btn_proceed:
                // Falls back to slide 0 if the activity was started without the extra.
                RegistrationActivity.startRegistration(this, getIntent().getIntExtra("tour_slide", 0));
                break;
        }
    }

    /****Android methods**********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawable(new StripePatternDrawable(this));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limited_registration);
        // Both buttons share this activity as their listener; onClick tells them apart by view id.
        views.proceedButton = (TextView) findViewById(R.id.btn_proceed);
        views.proceedButton.setOnClickListener(this);
        views.notifyButton = (TextView) findViewById(R.id.btn_notify_me);
        views.notifyButton.setOnClickListener(this);
        ((TextView)findViewById(R.id.txt_limited_registration_msg)).setText(Html.fromHtml(getString(R.string.limit_registration_message)));
    }

    /****Static classes*******************************************************/
    private static class ButtonViews {
        public TextView proceedButton;
        public TextView notifyButton;
    }
}
