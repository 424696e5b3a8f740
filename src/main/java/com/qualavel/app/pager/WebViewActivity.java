/*
 * Hosts a full-screen WebView for the "url" extra and links it to native features. WebClient
 * tracks loading, hides the progress a one-second timer may show, sends onRefreshPage on each
 * resume after the first load, and swaps in a local loading page on connection errors.
 * ChooserChromeClient turns file inputs into a camera-or-gallery choice: it stores the WebView's
 * callback, request code 1 or 2 marks the result, and onActivityResult answers with a Uri or null
 * and clears the callback. At the task root, back needs a second press within two seconds to
 * finish.
 */
package com.qualavel.app.pager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.qualavel.app.app.ApiClient;
import com.qualavel.app.app.AppConfig;
import com.qualavel.app.e.BridgeWebViewClient;
import com.qualavel.app.manager.SettingsManager;
import com.qualavel.app.manager.UserManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends BaseActivity {
    /**
     * Nulled once cancelled, by onPause or onPageFinished, so the other one skips it.
     */
    Timer timeoutTimer;
    /**
     * Set by the first onPageFinished and never cleared; it is read on the timer thread as well as
     * the UI thread.
     */
    boolean pageFinished;
    WebView webView;
    WebClient webViewClient;

    //拍照保存的图片路径
    private Uri cameraImageUri;

    //上传图片的回调
    ValueCallback<Uri> filePathCallback;
    /**
     * Pending callback from onShowFileChooser, while filePathCallback holds the single-Uri form
     * from openFileChooser. Each is nulled once answered so a later request can be stored.
     */
    ValueCallback<Uri[]> filePathsCallback;

    //返回记录，连续两次返回退出
    long lastBackPressTime = 0;


    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // The result is the saved camera Uri for request 1, the returned data string for request
        // 2, or null for a cancelled result. The callback must get a value, even null, before
        // being dropped; gallery picks here are not type-checked.
        Uri[] results = null;
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                //拍照
                results = new Uri[]{cameraImageUri};
            }
        }
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    //图库
                    String dataString = intent.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
        }
        filePathsCallback.onReceiveValue(results);
        filePathsCallback = null;
    }

    private void setupWebView(String url) {
        // Both clients are attached before loadUrl so the first load is already tracked; this
        // needs webView to have been created in onCreate.
        webViewClient = new WebClient(webView, this);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new ChooserChromeClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        String userAgent = webSettings.getUserAgentString();
        // An app marker and the version name are appended to the stock user agent, so pages can
        // tell they run inside this app.
        webSettings.setUserAgentString(userAgent + ";Topgames " + AppConfig.getVersionName());
        //支持加载本地图片
        webSettings.setAllowContentAccess(true);
        //H5本地存储
        webSettings.setDomStorageEnabled(true);
        //支持JavaScript
        webSettings.setJavaScriptEnabled(true);
        //页面一秒内未加载完毕则显示加载进度
        timeoutTimer = new Timer();
        // Fires once after 1000 ms; once onPageFinished has set pageFinished or cancelled the
        // timer, no progress appears.
        timeoutTimer.schedule(new TimerTask() {
                                  @Override
                                  public void run() {
                                      if (pageFinished)
                                          return;
                                      runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // 在主线程上再看一次：页面可能已在此期间加载完毕
                                              if (!pageFinished)
                                                  showProgress("", true);
                                          }
                                      });
                                  }
                              }
                , 1000);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retVal = false;
                // A back key-down goes one page back and is consumed; with no history it is left
                // unhandled for the activity's own back handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                        retVal = true;
                    }
                }
                return retVal;
            }
        });
        //SDK19以上使用硬件加速，以下使用软件加速
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This layer type lasts only until onPageFinished resets it to LAYER_TYPE_NONE.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        //调试版开启WebView调试功能
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webView.loadUrl(url);
    }

    private Uri getSelectedImageUri(Intent data) {
        if (data == null || data.getData() == null) return null;
        String path = data.getData().getPath();
        // 图库返回的 content uri 没有扩展名，按其类型判断
        String type = getContentResolver().getType(data.getData());
        // The pick is accepted when the resolver reports image/png or image/jpeg, or else when the
        // path ends in .png, .PNG, .jpg or .JPG. Since && binds tighter than ||, the null check
        // guards only the extension tests. A content Uri typed image/jpeg passes, while a ".Jpg"
        // path with no known type gets the toast and null.
        boolean supported = "image/png".equals(type) || "image/jpeg".equals(type) || path != null && (path.endsWith(".png") || path.endsWith(".PNG") || path.endsWith(".jpg") || path.endsWith(".JPG"));
        if (supported) {
            return data.getData();
        }
        Toast.makeText(this, "上传的图片仅支持png或jpg格式", Toast.LENGTH_SHORT).show();
        return null;
    }

    private boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        boolean mounted = status.equals(Environment.MEDIA_MOUNTED);
        // The toast is shown here, so callers only react to false.
        if (!mounted)
            Toast.makeText(this, "请插入手机存储卡再使用本功能", Toast.LENGTH_SHORT).show();
        return mounted;
    }

    private void showImageChooser() {
        if (!isExternalStorageMounted()) {
            // Without storage, pending callbacks are answered with null through the cancel
            // listener, so the page is not left waiting.
            new ChooserCancelListener().onCancel(null);
            return;
        }
        final String[] items = new String[]{"拍照", "图库"};
        // Dismissing the list without a choice answers null; item positions 0 and 1 are the
        // indexes onDialogButtonClick switches on.
        new AlertDialog.Builder(this)
                .setOnCancelListener(new ChooserCancelListener())
                .setItems(items, WebViewDialogListener.create(this))
                .show();
    }

    static void onDialogButtonClick(WebViewActivity activity, DialogInterface dialog, int item) {
        switch (item) {
            case 0:
                activity.openCamera();
                break;
            case 1:
                activity.openGalleryPicker();
                break;
        }
    }

    private void openGalleryPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(intent, null);
        //图库
        startActivityForResult(chooserIntent, 2);
    }

    private void openCamera() {
        //拍照
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        // The photo goes to a timestamp-named .jpg on external storage; missing parent folders are
        // created, and an existing file at that path is deleted.
        String fullImagePath = sdcardPath + "/TopGames/Images/" + System.currentTimeMillis() + ".jpg";
        File file = new File(fullImagePath);
        if (!file.exists()) {
            File parent = file.getParentFile();
            parent.mkdirs();
        } else if (file.exists()) {
            file.delete();
        }
        // Kept in a field because the request-1 branches of onActivityResult read it from here,
        // not from the result intent.
        cameraImageUri = Uri.fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        WebViewActivity.this.startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each pending callback form is answered from the same result.
        if (filePathsCallback != null) {
            handleFileChooserResult(requestCode, resultCode, intent);
        }
        if (filePathCallback != null) {
            Uri result = null;
            if (requestCode == 1) {
                if (resultCode == Activity.RESULT_OK) {
                    result = cameraImageUri;
                }
            }
            if (requestCode == 2) {
                if (resultCode == Activity.RESULT_OK) {
                    // Gallery picks for the single-Uri callback pass through getSelectedImageUri,
                    // so only png or jpeg reach it.
                    result = getSelectedImageUri(intent);
                }
            }
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // History comes first. Outside the task root the default back finishes this screen; at the
        // root nothing happens here, and onKeyDown's double-press rule decides.
        if (webView.canGoBack())
            webView.goBack();
        else if (!isTaskRoot()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in code and added full size, so setupWebView and onDestroy work on this field
        // rather than on a layout view.
        webView = new WebView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addContentView(webView, params);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        Log.d("WebViewActivity", "init webview with url:" + url);
        UserManager.getInstance().checkUpdate(this);
        setupWebView(url);
    }

    @Override
    protected void onDestroy() {
        Log.d("WebViewActivity", "destroy webview activity now");
        super.onDestroy();
        //释放WebView占用的内存
        webView.loadUrl("about:blank");
        webView.stopLoading();
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        ViewGroup parent = (ViewGroup) webView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        webView.destroy();
        webView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isTaskRoot()) {
                // lastBackPressTime starts at 0, so the first press only shows the hint and
                // records the time; a press within 2000 ms of it finishes. For example, presses at
                // 10,000 and 11,500 ms are 1,500 apart, so the second finishes.
                if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                    Toast.makeText(this, "再按一次退出游戏金榜", Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                } else {
                    this.finish();
                }
            }
        }
        // super still runs for every key, back included.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer while paused keeps progress from appearing over a hidden page.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        webView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 100:
                // The download URL is read back from SettingsManager under "downloadUrl" rather
                // than carried by the request; a denied or empty result does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String url = SettingsManager.getInstance().get("downloadUrl");
                    UserManager.getInstance().downloadApk(this, url);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
        // Nothing is sent before the first page finishes, so the onResume right after onCreate
        // sends no refresh.
        if (pageFinished && webViewClient != null) {
            webViewClient.sendRefreshEvent();
        }
    }

    private class ChooserCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Whichever callback is pending is answered with null and cleared, so the next chooser
            // request can be accepted.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            if (filePathsCallback != null) {
                filePathsCallback.onReceiveValue(null);
                filePathsCallback = null;
            }
        }
    }

    private class ChooserChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * This override is called only on API 21 and later, which is why the lint check on
         * FileChooserParams is suppressed.
         */
        @SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathsCallback, FileChooserParams fileChooserParams) {
            // 上一次选择未完成时先结束它，再处理这一次
            if (WebViewActivity.this.filePathsCallback != null) {
                WebViewActivity.this.filePathsCallback.onReceiveValue(null);
            }
            // Returning true tells the WebView this app will answer the callback, which
            // onActivityResult or ChooserCancelListener does.
            WebViewActivity.this.filePathsCallback = filePathsCallback;
            WebViewActivity.this.showImageChooser();
            return true;
        }

        /**
         * These overloads override nothing; older WebView versions call them by name. Each one
         * ends in the two-argument form, which ignores acceptType and capture and stores a
         * callback only when none is pending.
         */
        public void openFileChooser(ValueCallback<Uri> filePathCallback) {
            openFileChooser(filePathCallback, "");
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType) {
            if (WebViewActivity.this.filePathCallback == null) {
                WebViewActivity.this.filePathCallback = filePathCallback;
                WebViewActivity.this.showImageChooser();
            }
        }

        public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
            openFileChooser(filePathCallback, acceptType);
        }
    }

    private class WebClient extends BridgeWebViewClient {
        /**
         * True from construction and from each onPageStarted until the page finishes or an error
         * page is loaded.
         */
        private boolean pageLoading = true;

        public WebClient(WebView webView, Context context) {
            super(webView, context);
        }

        public void sendRefreshEvent() {
            // jsBridge comes from BridgeWebViewClient; the event has no payload.
            jsBridge.sendEventToJSBridge("onRefreshPage", null);
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            WebViewActivity.this.webView.setLayerType(View.LAYER_TYPE_NONE, null);
            pageLoading = false;
            // Marks the first load done for onResume and the timer, then cancels the timer and
            // hides any progress it showed.
            WebViewActivity.this.pageFinished = true;
            if (WebViewActivity.this.timeoutTimer != null) {
                WebViewActivity.this.timeoutTimer.cancel();
                WebViewActivity.this.timeoutTimer = null;
            }
            WebViewActivity.this.dismissProgress();
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
            super.onPageStarted(webView, url, bitmap);
            pageLoading = true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only errors during a load are handled, and pageLoading is cleared afterwards, so an
            // error leads to a single loading-page redirect until the next page start.
            if (!pageLoading)
                return;
            switch (errorCode) {
                case WebViewClient.ERROR_AUTHENTICATION:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                case WebViewClient.ERROR_HOST_LOOKUP:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_REDIRECT_LOOP:
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_UNKNOWN:
                    // For the listed codes, the cache is cleared and the local loading page is
                    // loaded with the failed URL, or the home URL when the view has none, encoded
                    // as a parameter; e.g. page?a=1&b=2 becomes page%3Fa%3D1%26b%3D2. Other codes
                    // are ignored.
                    WebViewActivity.this.webView.clearCache(true);
                    try {
                        String url = view.getUrl();
                        if (url == null) url = ApiClient.getInstance().getConfig().getApiHomeUrl();
                        url = URLEncoder.encode(url, "utf-8");
                        view.loadUrl("file:///android_asset/html/loading.html?url=" + url);
                    } catch (UnsupportedEncodingException e) {
                        // never happen
                    }
                    pageLoading = false;
                    break;
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
            return super.shouldInterceptRequest(webView, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return super.shouldOverrideUrlLoading(webView, url);
        }
    }
}
