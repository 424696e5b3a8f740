/*
 * Robolectric tests of app start-up. They check that the application instance, image loader and
 * API config are ready, that the splash registers push and then opens WebViewActivity with the
 * home url, and that a splash destroyed early starts nothing.
 */
package com.qualavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualavel.app.app.ApiClient;
import com.qualavel.app.app.TGApplication;
import com.qualavel.app.pager.SplashActivity;
import com.qualavel.app.pager.WebViewActivity;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Waits out the splash and returns the activity that it started. */
    static Intent waitForNextActivity(long millis) throws InterruptedException {
        // Checks every 50 ms until an activity start is recorded or the deadline passes, and
        // returns null on timeout. For example, 5000 ms allows about 100 checks.
        long end = System.currentTimeMillis() + millis;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return next;
    }

    @Test
    public void applicationStartsAndSplashOpensTheHomePage() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), TGApplication.getInstance());
        assertTrue(ImageLoader.getInstance().isInited());
        String home = RuntimeEnvironment.getApplication().getString(R.string.api_home_url);
        assertEquals(home, ApiClient.getInstance().getConfig().getApiHomeUrl());

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // A non-empty registration id shows that push registration ran during splash setup.
        assertFalse(UmengRegistrar.getRegistrationId(splash.get()).isEmpty());
        assertTrue(ShadowLog.getLogsForTag("PushAgent").stream().anyMatch(log -> log.msg.startsWith("app start")));
        Intent next = waitForNextActivity(5000);
        assertNotNull(next);
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        // The home url from resources is passed as the url extra.
        assertEquals(home, next.getStringExtra("url"));
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void splashLeftBeforeItsTimeOpensNothing() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        // After destroy, no activity may start within 2500 ms.
        assertNull(waitForNextActivity(2500));
    }
}
