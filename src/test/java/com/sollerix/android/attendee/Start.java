/*
 * Inherits the base class setup. start() builds the splash activity through setup(), so what it
 * prints is the first screen after it resumed, before any intent that screen started is followed.
 * It asserts nothing, so it passes whatever screen appears.
 */
package com.sollerix.android.attendee;

import android.app.Activity;

import com.sollerix.android.attendee.ui.activities.SplashActivity;

import org.junit.Test;

/**
 * The app's start command (README): the server replacement on a local port, the launcher activity
 * under Robolectric with the host setting pointed at it, and the screen it reaches printed. Not a
 * test: surefire runs it only when named with -Dtest=Start.
 */
public class Start extends AppTestCase {

    @Test
    public void start() {
        // The screen's texts are read right after setup, so only what is laid out by then is
        // printed.
        Activity screen = start(SplashActivity.class);
        System.out.println("Server replacement on " + host);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen)) {
            System.out.println("  " + text);
        }
    }
}
