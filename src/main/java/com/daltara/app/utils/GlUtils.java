/*
 * Finds the largest pbuffer width among all EGL configurations on the default display, with a
 * lower bound of 2048. The process initializes EGL, counts the configurations, fetches them, reads
 * each width and terminates the display. For example, widths of 4096 and 8192 give 8192, and no
 * configurations at all give 2048.
 */
package com.daltara.app.utils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GlUtils {
    public static int getMaxTextureSize() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        // Initialise
        int[] version = new int[2];
        egl.eglInitialize(display, version);

        // Query total number of configurations
        int[] totalConfigurations = new int[1];
        // Passing a null array with size 0 fills in only the count, which sizes the array for the
        // second call.
        egl.eglGetConfigs(display, null, 0, totalConfigurations);

        // Query actual list configurations
        EGLConfig[] configurations = new EGLConfig[totalConfigurations[0]];
        egl.eglGetConfigs(display, configurations, totalConfigurations[0], totalConfigurations);

        int maxSize = 0;
        int[] value = new int[1];
        for (int i = 0; i < totalConfigurations[0]; i++) {
            egl.eglGetConfigAttrib(display, configurations[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
            int width = value[0];
            if (maxSize < width) {
                maxSize = width;
            }
        }

        // The display is terminated before returning, so this EGL connection is not kept open.
        egl.eglTerminate(display);

        int maxTextureSize = 2048;
        return Math.max(maxSize, maxTextureSize);
    }
}
