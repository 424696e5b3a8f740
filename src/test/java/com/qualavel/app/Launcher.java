package com.qualavel.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qualavel.app.pager.SplashActivity;
import com.qualavel.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the backend stand-in (stubs/server), then the app in its host, Robolectric: the
 * Application from the manifest, then the launcher
 * activity; waits out the splash and prints the screen that shows next and the URL that it loaded.
 * Not a test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("[launcher] started " + splash.getClass().getName());
        Intent next = AppStartTest.waitForNextActivity(5000);
        if (next == null) {
            System.out.println("[launcher] no screen followed the splash");
            return;
        }
        System.out.println("[launcher] next activity: " + next.getComponent().getClassName());
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        System.out.println("[launcher] WebView loaded: " + shadowOf(TestSupport.webViewOf(screen)).getLastLoadedUrl());
    }
}
