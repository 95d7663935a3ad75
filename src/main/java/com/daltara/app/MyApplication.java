/*
 * Process-wide state and startup for the app. onCreate publishes the instance, sets the default
 * font, starts analytics and the Facebook SDK, records the install time once in the stored
 * UserActivity and schedules the reminders. The inBackground flag is set to true by onTrimMemory
 * when the UI is hidden and to false through setInBackground, which also stamps the last activity
 * time in the same stored object. Settings live only in memory after saveSettings, which also
 * hands their surveys to SurveyController.
 */
package com.daltara.app;

import android.widget.Toast;

import com.daltara.app.controllers.SurveyController;
import com.daltara.app.enums.Country;
import com.daltara.app.model.json.Settings;
import com.daltara.app.model.json.UserActivity;
import com.daltara.app.receivers.ScheduleManager;
import com.daltara.app.utils.AnalyticsTracker;
import com.daltara.app.utils.NtpClock;
import com.daltara.app.utils.PreferenceHelper;
import com.facebook.FacebookSdk;
import com.ourcartapp.R;

import java.util.Calendar;
import java.util.Locale;

import il.co.taldatro.infrastructure.InfrastructureApplication;
import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends InfrastructureApplication {

    private static MyApplication instance;

    private Settings settings;
    /**
     * The app starts with no screen shown; MainActivity brings it to the foreground.
     */
    private boolean inBackground = true;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set right after super.onCreate so that code running later in startup can reach the app
        // through getInstance; before this it returns null.
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Montserrat-Regular.ttf")
                .build());
        AnalyticsTracker.init(this);
        FacebookSdk.sdkInitialize(this);
        PreferenceHelper preferences = PreferenceHelper.getInstance(this);
        UserActivity userActivity = preferences.getObject(R.string.pref_user_activity, UserActivity.class);
        // A zero install time is taken as never recorded, so the current time is written on that
        // start and kept unchanged on later ones.
        if (userActivity.getInstallTime() == 0) {
            userActivity.setInstallTime(Calendar.getInstance().getTimeInMillis());
            preferences.put(R.string.pref_user_activity, userActivity);
        }
        ScheduleManager.scheduleReminders(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The last screen of the app is no longer shown.
        if (level == TRIM_MEMORY_UI_HIDDEN)
            setInBackground(true);
    }

    public Settings getSettings() {
        // Null until saveSettings has been called in this process; nothing here loads settings
        // from storage.
        return settings;
    }

    public void saveSettings(Settings settings) {
        this.settings = settings;
        SurveyController.saveSurveys(settings.getSurveys());
    }

    /**
     * The trusted clock: NTP time once synchronised, the device clock until then.
     */
    public NtpClock getClock() {
        return NtpClock.getInstance(this);
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    public Country getCountry() {
        // Only the default locale's region decides: "CA" gives Canada, "GB" gives the UK, and any
        // other or empty region gives the US, so en_GB maps to UK and fr_FR to US.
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
        // Only coming to the foreground is recorded; going to the background just flips the flag.
        if (!inBackground) {
            PreferenceHelper preferences = PreferenceHelper.getInstance(this);
            UserActivity userActivity = preferences.getObject(R.string.pref_user_activity, UserActivity.class);
            userActivity.setLastActivityTime(Calendar.getInstance().getTimeInMillis());
            preferences.put(R.string.pref_user_activity, userActivity);
        }
    }
}
