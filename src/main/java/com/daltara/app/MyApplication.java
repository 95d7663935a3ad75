package com.daltara.app;

import android.widget.Toast;

import com.daltara.app.controllers.SurveyController;
import com.daltara.app.enums.Country;
import com.daltara.app.model.json.Settings;
import com.daltara.app.receivers.ScheduleManager;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.NtpClock;
import com.facebook.FacebookSdk;

import java.util.Locale;

import il.co.taldatro.infrastructure.InfrastructureApplication;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends InfrastructureApplication {

    private static MyApplication instance;

    private Settings settings;
    private boolean inBackground;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Montserrat-Regular.ttf")
                .build());
        AnalyticsTracker.init(this);
        FacebookSdk.sdkInitialize(this);
        ScheduleManager.scheduleReminders(this);
    }

    public Settings getSettings() {
        return settings;
    }

    public void saveSettings(Settings settings) {
        this.settings = settings;
        SurveyController.saveSurveys(settings.getSurveys());
    }

    /**
     * The trusted clock: NTP time once synchronised, the device clock until then.
     */
    public NtpClock getAppCache() {
        return NtpClock.getInstance(this);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public Country getCountry() {
        switch (Locale.getDefault().getCountry()) {
            case "CA":
                return Country.CANADA;
            case "GB":
                return Country.UK;
            default:
                return Country.US;
        }
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }
}
