/*
 * Returns the screen size in pixels as a Point, read from the default display of the window
 * service.
 */
package il.co.taldatro.infrastructure.imaging;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.WindowManager;

public class DisplayUtils {

    @SuppressWarnings("deprecation")
    public static Point getDisplaySize(Context context) {

        Point screenSize = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // getRealSize exists only from API 17 and includes system bars; older devices fall back to
        // getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealSize(screenSize);
        }
        else {
            wm.getDefaultDisplay().getSize(screenSize);
        }

        return screenSize;
    }
}
