package il.co.taldatro.infrastructure.camera;

import android.content.Context;

import java.io.File;

/**
 * Where the camera screens keep their files.
 */
public class Storage {

    /**
     * Returns the photo directory, created if missing, as a path ending with a separator.
     */
    public static String getDirectory(Context context) {
        File dir = new File(context.getFilesDir(), "photos");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
