/*
 * Sends analytics events, profile properties and super properties to a single Mixpanel instance
 * that is shared by every static method. init must run first because every other method
 * dereferences that instance. init also identifies the stored account. Date values passed to
 * track, registerSuperProperty or setProfileProperty are turned into UTC strings before they go
 * into the JSON payload.
 */
package com.daltara.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.mixpanel.android.mpmetrics.Tweak;
import com.ourcartapp.R;
import com.daltara.app.model.json.account.Account;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsTracker {

    @SuppressLint("StaticFieldLeak")
    private static MixpanelAPI mixpanel;
    /**
     * Remotely tunable integer with a default of 0, read through getPhoneNumberScreenCount.
     */
    private static Tweak<Integer> phoneNumberScreenCount = MixpanelAPI.intTweak("PhoneNumberScreen", 0);

    public static int getPhoneNumberScreenCount() {
        return phoneNumberScreenCount.get();
    }

    /**
     * Formats to minute precision in UTC, ending in a literal Z, so seconds are dropped and events
     * in the same minute get equal strings; a new formatter is built on each call.
     */
    private static String formatUtcTimestamp(Date date) {
        TimeZone tz = TimeZone.getTimeZone("UTC");
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
        df.setTimeZone(tz);
        return df.format(date);
    }

    public static void init(Context context) {
        // The null check makes repeated init calls harmless, and the user is identified only on
        // the first one.
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
            // We identify the user as soon as we are able to load one
            identifyUser(context);
        }
    }

    public static void incrementProfileProperty(String property) {
        mixpanel.getPeople().increment(property, 1.0);
    }

    /**
     * Super properties are attached by Mixpanel to every later event; a JSONException silently
     * drops this property.
     */
    public static void registerSuperProperty(String propertyName, Object propertyValue) {
        try {
            JSONObject props = new JSONObject();
            if (propertyValue instanceof Date) {
                props.put(propertyName, formatUtcTimestamp((Date) propertyValue));
            } else {
                props.put(propertyName, propertyValue);
            }
            mixpanel.registerSuperProperties(props);
        } catch (JSONException ignored) {
        }
    }

    /**
     * props must alternate keys and values, such as track("Scan", "Count", 3, "When", date), so
     * its length must be even; keys are converted with String.valueOf.
     */
    public static void track(String title, Object... props) {
        JSONObject jsonProps = new JSONObject();
        try {
            if (props != null) {
                for (int i = 0; i < props.length; i += 2) {
                    // A value is skipped only when its string form is empty; a null value prints
                    // as "null" and is still added.
                    if (!String.valueOf(props[i + 1]).isEmpty()) {
                        if (props[i + 1] instanceof Date) {
                            jsonProps.put(String.valueOf(props[i]),
                                    formatUtcTimestamp((Date) props[i + 1]));
                        } else if (props[i + 1] instanceof Collection) {
                            // Collections become JSON arrays so that they serialize as lists
                            // rather than as a single string.
                            jsonProps.put(String.valueOf(props[i]), new JSONArray((Collection) props[i + 1]));
                        } else {
                            jsonProps.put(String.valueOf(props[i]), props[i + 1]);
                        }
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        mixpanel.track(title, jsonProps);
        // Each event is also written to the Crashlytics log with its properties, which helps match
        // crash reports to user actions.
        AppLog.info("MixpanelTracker", title + ": " + jsonProps.toString());
    }

    public static void identifyUser(Context context) {
        boolean registered = false;
        Account account = PreferenceHelper.getInstance(context).getObject(R.string.pref_account, Account.class);
        // Only a verified account is aliased and identified, so anonymous events are later joined
        // to the account ID.
        if (account != null && account.isVerifiedWithApiKey()) {
            mixpanel.alias(account.getAccountId(), null);
            mixpanel.identify(account.getAccountId());
            mixpanel.getPeople().identify(account.getAccountId());
            setProfileProperty("$email", account.getEmail());
            setProfileProperty("$first_name", account.getFirstName());
            setProfileProperty("$last_name", account.getLastName());
            setProfileProperty("$name", account.getDisplayName());
            registerSuperProperty("User ID", account.getAccountId());
            registerSuperProperty("Invited", account.hasInviteCode());
            registered = true;
        }
        // Set on every call, so an unverified or missing account leaves the "Registered" property
        // false.
        registerSuperProperty("Registered", registered);
    }

    public static void setPushRegistrationId(String token) {
        mixpanel.getPeople().setPushRegistrationId(token);
    }

    public static void setProfileProperty(String property, Object value) {
        try {
            JSONObject props = new JSONObject();
            if (value instanceof Date) {
                props.put(property, formatUtcTimestamp((Date) value));
            } else {
                props.put(property, value);
            }
            mixpanel.getPeople().set(props);
        } catch (JSONException ignored) {
        }
    }
}
