/*
 * Launches the splash screen under Robolectric, waits for it to finish, then launches whichever
 * activity it started, using that same intent, so the run follows the app's real start-up path.
 * The screen it reaches is laid out at a fixed 1080×1920 size. Its visible texts are printed
 * depth-first, and the same view tree is drawn into a PNG under target.
 */
package com.daltara.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its launcher does, against the backend stand-in: the splash screen, then the
 * screen it opens. Prints that screen and its visible texts and writes target/screen.png.
 * Kept out of the default test run: mvn -q test -Dtest=AppLauncher
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppTestCase {

    @Test
    public void run() throws Exception {
        final SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitFor("the splash screen to go on", () -> splash.isFinishing());
        Intent next = nextStartedActivity();
        // The class comes from the started intent's component, so this works for whichever screen
        // the splash chooses.
        Activity screen = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        // A condition that is already true makes waitFor idle the main looper exactly once, which
        // runs the new screen's queued work.
        waitFor("the screen", () -> true);

        View root = screen.getWindow().getDecorView();
        // Exact specs force the decor view to the bitmap's size, so the draw below fills the whole
        // 1080×1920 bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        System.out.println("Screen reached: " + screen.getClass().getName());
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }

    /**
     * Returns early for any view that is not shown, so hidden views and all their children are
     * skipped. TextView subclasses such as buttons and edit fields are printed too, but only when
     * their text is non-empty.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
