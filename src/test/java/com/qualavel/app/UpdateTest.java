/*
 * Checks the app's update flow against the local backend server. The latest version the server
 * reports decides whether opening the web screen offers an update and whether that offer can be
 * cancelled. The tests also cover the page's checkUpdate and downLoad commands, and a download
 * that starts only once storage permission is granted and ends in the package installer. setUp
 * starts the server and each test sets its version before opening the screen; a download is found
 * again through the id that SettingsManager keeps under its URL.
 */
package com.qualavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import com.qualavel.app.manager.SettingsManager;
import com.qualavel.app.pager.WebViewActivity;
import com.qualavel.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
    }

    /**
     * Polls up to five seconds for an alert dialog and returns the latest one, which is still null
     * if none appeared.
     */
    private static AlertDialog awaitDialog() throws Exception {
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerVersionOffersTheUpdateWhenTheWebScreenOpens() throws Exception {
        // 1.6.0 counts as newer here, 1.5.0 in a later test does not. Without force, the offer
        // keeps a visible cancel button.
        server.setLatestVersion("1.6.0", false);
        TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        AlertDialog dialog = awaitDialog();
        assertEquals("发现新版本请更新", shadowOf(dialog).getMessage().toString());
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void forcedUpdateHasNoCancel() throws Exception {
        // With force set the negative button is hidden, so the dialog can only be accepted.
        server.setLatestVersion("2.0", true);
        TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        AlertDialog dialog = awaitDialog();
        assertEquals("发现新版本请更新", shadowOf(dialog).getMessage().toString());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void withoutNewerVersionOnlyTheJsCheckSpeaks() throws Exception {
        server.setLatestVersion("1.5.0", false);
        WebViewActivity activity = TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        // The condition is never true, so this idles for a full second to give the startup check
        // time to answer; when the version is not newer it must stay silent.
        TestSupport.waitFor(() -> false, 1000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Only the explicit check from the page reports that the app is up to date.
        Page.call(TestSupport.webViewOf(activity), "checkUpdate", new HashMap<>());
        assertEquals("当前已是最新版本", shadowOf(awaitDialog()).getMessage().toString());
    }

    @Test
    public void jsDownloadAsksForTheStoragePermissionFirst() {
        WebViewActivity activity = TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        // Without the permission, downLoad only toasts a request for it and stores the URL in
        // SettingsManager under downloadUrl; the assertions show nothing is downloaded yet.
        Page.call(TestSupport.webViewOf(activity), "downLoad", new HashMap<>(Map.of(
                "downloadUrl", "http://127.0.0.1:18480/download/qualavel-js.apk", "name", "qualavel")));
        assertEquals("请允许权限进行下载安装", ShadowToast.getTextOfLatestToast());
        assertEquals("http://127.0.0.1:18480/download/qualavel-js.apk", SettingsManager.getInstance().get("downloadUrl"));
    }

    @Test
    public void updateDownloadsAfterTheStoragePermissionAndInstalls() throws Exception {
        server.setLatestVersion("1.6.0", false);
        WebViewActivity activity = TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        // Accepting the offer goes through the permission check first; waitFor with a true
        // condition and zero wait only drains the main looper.
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true, 0);
        assertEquals("请允许权限进行下载安装", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // No download request exists until the permission is granted.
        assertEquals(0, shadowOf(manager).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted in the application so later checks pass, and the result is
        // delivered by hand with request code 100 to start the download.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(manager).getRequestCount());
        String url = "http://127.0.0.1:18480/download/qualavel-1.6.0.apk";
        // The download id is stored as a string keyed by the APK URL, which is how the test, and
        // later calls, find the request again.
        long id = Long.parseLong(SettingsManager.getInstance().get(url));
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());

        // asked again while it runs: the state is reported
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // Another grant while the request runs only toasts that it is downloading; the count
        // staying at 1 shows no second request was enqueued.
        activity.onRequestPermissionsResult(100, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("正在下载中...", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(manager).getRequestCount());

        // failed: asking again clears it, and the next ask downloads anew
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        activity.onRequestPermissionsResult(100, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        // After a failure, the first call clears the stored download and the second enqueues a new
        // one, giving a count of 2. The id is read again because the new request has its own.
        activity.onRequestPermissionsResult(100, new String[0], new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(2, shadowOf(manager).getRequestCount());
        id = Long.parseLong(SettingsManager.getInstance().get(url));
        request = shadowOf(manager).getRequest(id);

        // done: the installer opens on the saved APK
        File apk = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/qualavel.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile() || apk.exists());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The completion broadcast carries the new request's id; with status successful, the app
        // answers by starting a view intent with the APK MIME type.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestSupport.waitFor(() -> true, 0);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Skips any other activities queued on the application until the view intent is reached.
        while (install != null && !Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
