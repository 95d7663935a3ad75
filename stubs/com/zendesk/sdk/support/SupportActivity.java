/* Stand-in for the help-desk SDK (Zendesk Support SDK 1.x) type com.zendesk.sdk.support.SupportActivity: only the members this app's code calls. */
package com.zendesk.sdk.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ourcartapp.R;

public class SupportActivity extends AppCompatActivity {

    private static final String EXTRA_SHOW_CONTACT_US_BUTTON = "extra_show_contact_us_button";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the SDK's activity, this stub loads no help-center content and never reads the
        // contact-us extra.
        setContentView(R.layout.help_center_activity);
    }

    public static class Builder {

        private boolean showContactUsButton = true;

        public Builder showContactUsButton(boolean showContactUsButton) {
            this.showContactUsButton = showContactUsButton;
            return this;
        }

        public void show(Context context) {
            Intent intent = new Intent(context, SupportActivity.class);
            intent.putExtra(EXTRA_SHOW_CONTACT_US_BUTTON, showContactUsButton);
            context.startActivity(intent);
        }
    }
}
