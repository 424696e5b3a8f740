/*
 * Downloads an APK through the system DownloadManager and opens the package installer when it
 * finishes. SettingsManager stores the download id under the download URL, so a repeat call checks
 * progress instead of starting again. requestDownload checks the storage write permission on
 * Android M and above. startDownload then either enqueues a new request and registers a completion
 * receiver, or, when an id is already stored, hands over to checkDownloadStatus. The URL, title
 * and DownloadManager live in fields of the shared instance, so startDownload must run before the
 * receiver or the status check uses them.
 */
package com.qualavel.app.manager;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class ApkDownloadManager {

    /**
     * Single eagerly created instance; the private constructor keeps callers on getInstance.
     */
    static ApkDownloadManager instance = new ApkDownloadManager();

    private ApkDownloadManager() {

    }

    /**
     * Set from the application context in startDownload and null before that; both the receiver
     * and checkDownloadStatus read it.
     */
    DownloadManager downloadManager;

    /**
     * The download URL, used as the SettingsManager key whose value is the download id as a
     * decimal string.
     */
    String downloadKey;

    // 下载保存的文件名（不含扩展名）
    String title;

    /**
     * One-shot listener for a single enqueued download; broadcasts for other ids are ignored.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        long downloadId;

        public DownloadCompleteReceiver(long downloadId) {
            this.downloadId = downloadId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long loadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if (loadId == downloadId) {
                    // ACTION_DOWNLOAD_COMPLETE also arrives for failed downloads, so a null file
                    // URI is what marks failure here.
                    Uri uri = downloadManager.getUriForDownloadedFile(loadId);
                    if (uri != null)
                        installApk(context);
                    else
                        Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
                    // Unregistering makes the receiver fire once, but the stored id stays in
                    // SettingsManager, so the next startDownload for this URL goes to
                    // checkDownloadStatus.
                    context.unregisterReceiver(this);
                }
            }
        }
    }

    public static ApkDownloadManager getInstance() {
        return instance;
    }

    /**
     * Reports the state of the download whose id is stored under downloadKey, so that entry must
     * exist, as startDownload ensures. Failed or vanished downloads have their entry removed and
     * saved, so the next startDownload enqueues afresh.
     */
    private void checkDownloadStatus(Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        long downloadId = Long.parseLong(SettingsManager.getInstance().get(downloadKey));
        query.setFilterById(downloadId, -1);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PAUSED:
                    Toast.makeText(context, "已暂停下载", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    Toast.makeText(context, "正在下载中...", Toast.LENGTH_SHORT).show();
                    break;
                case DownloadManager.STATUS_FAILED:
                    // 清除记录，下次点击重新下载
                    SettingsManager.getInstance().remove(downloadKey);
                    SettingsManager.getInstance().commit();
                    Toast.makeText(context, "下载失败，点击重新开始下载", Toast.LENGTH_SHORT).show();
                    break;
                // Reached when the user starts again after the download has finished; the
                // installer is opened again.
                case DownloadManager.STATUS_SUCCESSFUL:
                    Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                    if (uri != null) {
                        installApk(context);
                    }
                    break;
            }
        } else {
            // No row means the system no longer has this id, so the stale entry is dropped and
            // written to disk.
            SettingsManager.getInstance().remove(downloadKey);
            SettingsManager.getInstance().commit();
            Toast.makeText(context, "点击重新开始下载", Toast.LENGTH_SHORT).show();
        }
        c.close();
    }

    /**
     * Builds the path from title, not from the download record, so it finds only
     * Downloads/<title>.apk on external storage, the destination startDownload requests. For
     * example, title "app-v2" gives .../Download/app-v2.apk. A missing file does nothing.
     */
    public void installApk(Context context) {
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + title + ".apk");
        if (file.exists()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Needed because the context may be the application context, as in the receiver, which
            // cannot start an activity without a new task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            context.startActivity(i);
        }
    }

    /**
     * Each call overwrites downloadKey and title, so installApk and any receiver still registered
     * use the values from the latest call.
     */
    public void startDownload(Context context, String url, String title) {
        downloadKey = url;
        this.title = title;
        downloadManager = (DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // An absent or empty entry means nothing is recorded for this URL, so a new download is
        // enqueued; otherwise the recorded one is inspected instead of duplicated.
        if (TextUtils.isEmpty(SettingsManager.getInstance().get(downloadKey))) {
            // 请求下载
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
            // 设置下载时通知栏的文字
            request.setTitle(title);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            // This name must match the path that installApk rebuilds.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".apk");
            request.setVisibleInDownloadsUi(true);
            request.setMimeType("application/com.trinea.download.file");
            // 将下载请求加入下载队列
            long loadId = downloadManager.enqueue(request);

            Toast.makeText(context, " 已开始下载", Toast.LENGTH_SHORT).show();

            // The id is committed at once, so a repeat tap, even after a restart, finds it.
            SettingsManager.getInstance().put(downloadKey, String.valueOf(loadId));
            SettingsManager.getInstance().commit();

            // Registered on the application context so that it outlives the calling activity.
            DownloadCompleteReceiver receiver = new DownloadCompleteReceiver(loadId);
            //注册广播事件
            context.getApplicationContext().registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        } else {
            checkDownloadStatus(context);
        }
    }

    /**
     * Without the permission on M and above, this only asks for it and shows a toast, so the
     * caller must call again after the grant. That branch needs context to be an Activity; 100 is
     * the request code passed back to the permission result callback.
     */
    public void requestDownload(Context context, String url, String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                startDownload(context, url, title);
            } else {
                ActivityCompat.requestPermissions((Activity) context,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        100);
                Toast.makeText(context, "请允许权限进行下载安装", Toast.LENGTH_SHORT).show();

            }
        } else {
            // Below M the permission is granted at install time.
            startDownload(context, url, title);
        }
    }

}
