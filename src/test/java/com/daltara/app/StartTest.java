/*
 * Checks where the splash screen sends the user once it finishes with settings loaded: a new user
 * goes to the tour and a signed-in user to the main screen.
 */
package com.daltara.app;

import android.content.Intent;

import com.daltara.app.activities.MainActivity;
import com.daltara.app.activities.TourActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class StartTest extends AppTestCase {

    @Test
    public void newUserReachesTheTour() {
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitFor("the settings", () -> splash.isFinishing());
        assertNotNull(app.getSettings());
        Intent next = nextStartedActivity();
        assertEquals(TourActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void registeredUserReachesTheMainScreen() {
        signIn();
        SplashScreenActivity splash = launch(SplashScreenActivity.class);
        waitFor("the settings", () -> splash.isFinishing());
        Intent next = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is then launched with the splash screen's own intent, so it must start
        // from that intent.
        launch(MainActivity.class, next);
    }
}
