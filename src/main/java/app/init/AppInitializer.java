/*
 * Static init takes a Context and does nothing with it.
 */
package app.init;

import android.content.Context;

public class AppInitializer {
    public static void init(Context context) {
        // Intentionally empty.
    }
}
