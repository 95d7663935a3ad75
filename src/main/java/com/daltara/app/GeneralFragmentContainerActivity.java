/*
 * Shows one warning message chosen by the caller. start puts a WarningType into the launching
 * intent under a single extra key, and onCreate reads that enum back and writes its string
 * resource into txt_message, so the enum is all the state passed between them. attachBaseContext
 * wraps the context with Calligraphy so the screen's text gets the app's default font.
 */
package com.daltara.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ourcartapp.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows one of the account warnings: fraud found in an upload, the fraud level of the account,
 * or the gift card warning.
 */
public class GeneralFragmentContainerActivity extends AppCompatActivity {

    private static final String EXTRA_WARNING_TYPE = "warning_type";

    public enum WarningType {
        FRAUD_WARNING(R.string.fraud_warning_message),
        FRAUD_LEVEL_WARNING(R.string.fraud_level_dialog_msg_3),
        GIFT_CARD_WARNING(R.string.gift_card_warning_message);

        /**
         * String resource id of the text shown for this warning; onCreate reads it directly
         * because the enum is nested in the activity.
         */
        private final int messageRes;

        WarningType(int messageRes) {
            this.messageRes = messageRes;
        }
    }

    public static void start(Context context, WarningType type) {
        // The enum travels as a Serializable extra, which onCreate casts back from
        // getSerializableExtra.
        context.startActivity(new Intent(context, GeneralFragmentContainerActivity.class)
                .putExtra(EXTRA_WARNING_TYPE, type));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_fragment_container);
        WarningType type = (WarningType) getIntent().getSerializableExtra(EXTRA_WARNING_TYPE);
        ((TextView) findViewById(R.id.txt_message)).setText(type.messageRes);
    }
}
