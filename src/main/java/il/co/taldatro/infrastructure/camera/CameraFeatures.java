/*
 * Computes constant platform flags once, when the class first loads. One flag says whether
 * MediaStore's media columns declare a WIDTH field, found by reflection; the others say whether
 * the SDK level reaches Jelly Bean, Honeycomb or Ice Cream Sandwich.
 */
package il.co.taldatro.infrastructure.camera;

import android.os.Build;
import android.provider.MediaStore;

public class CameraFeatures {

    public static final boolean isJellyBeanOrLater;
    public static final boolean isHoneycombOrLater;
    public static final boolean isIceCreamSandwichOrLater;

    public static final boolean hasWidthColumn;

    static {
        hasWidthColumn = hasField(MediaStore.MediaColumns.class, "WIDTH");
        isJellyBeanOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        isIceCreamSandwichOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * Returns true only when getDeclaredField finds the name on that exact type; inherited members
     * are not searched.
     */
    private static boolean hasField(Class<?> clazz, String field) {
        try {
            clazz.getDeclaredField(field);
        } catch (NoSuchFieldException e) {
            return false;
        }
        return true;
    }
}
