/*
 * Reads JSON strings stored in the app's default SharedPreferences and turns them back into
 * objects with Gson. One process-wide instance is made from the application context on first use,
 * and each value is looked up under the text of a string resource.
 */
package il.co.taldatro.infrastructure.imaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonPreferences {

    private static JsonPreferences instance;
    private final Context context;
    private final SharedPreferences preferences;
    /**
     * Fields named "id" are left out when writing and when parsing, so a parsed object keeps
     * whatever id its class gives it by default.
     */
    private static final Gson gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getName().equals("id");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }

            })
            .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getName().equals("id");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    private JsonPreferences (Context context) {
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static JsonPreferences getInstance (Context context) {

        if (instance == null) {
            // Holding the application context lets the singleton outlive any activity passed in;
            // later calls ignore their context.
            instance = new JsonPreferences(context.getApplicationContext());
        }

        return instance;
    }

    public<T> T getByResId(int id, Type cls) {
        final String key = context.getString(id);
        // A missing key yields a null string, for which Gson returns null; taking a Type rather
        // than a Class allows generic targets such as a TypeToken's type.
        return gson.fromJson(preferences.getString(key, null), cls);
    }
}
