/*
 * Builds one share panel through the Umeng social SDK, giving each platform the same title, text,
 * image and link, and putting a shortened link into the SMS text. resolveShortUrl first checks a
 * small LRU cache and otherwise blocks for up to one second on a background request to a short-URL
 * API. The result is kept in the shortUrl field, which share and its listener read later. A
 * caller-supplied callback, held in a field, is told when a post reports success.
 */
package com.qualavel.app.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.SmsShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.qualavel.app.R;
import com.qualavel.app.api.BaiduUrlApi;
import com.qualavel.app.app.ApiClient;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import retrofit.client.Response;

public class ShareManager {

    static ShareManager instance = new ShareManager();

    private ShareManager() {
    }

    public static ShareManager getInstance() {
        return instance;
    }

    /**
     * Built when the class initialises, from ApiClient and the short_url_host string resource, so
     * ApiClient must already hold a context when getInstance is first used.
     */
    BaiduUrlApi baiduUrlApi = ApiClient.getInstance().getRestAdapter(ApiClient.getInstance().getContext().getString(R.string.short_url_host)).create(BaiduUrlApi.class);

    /**
     * Holds up to 10 pairs of original and short URL; it is written from the worker thread, and
     * LruCache synchronises its own access.
     */
    LruCache<String, String> urlCache = new LruCache<>(10);

    /**
     * Result of the latest resolveShortUrl; null means there is no short link, and the SMS text
     * then falls back to the full URL.
     */
    String shortUrl;

    /**
     * Resets the field first, so an empty url or a failure never leaves an earlier link behind. A
     * cache hit skips the network; a timeout after 1000 ms, an interrupt or any error leaves null.
     */
    private void resolveShortUrl(String url) {
        shortUrl = null;
        if (TextUtils.isEmpty(url)) return;

        shortUrl = urlCache.get(url);

        if (shortUrl == null) {
            try {
                // Blocks the calling thread for at most one second; after a timeout the task keeps
                // running and may still fill the cache for a later share.
                shortUrl = requestShortUrl(url).get(1000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                shortUrl = null;
            }
        }
    }

    private Future<String> requestShortUrl(final String url) {
        // A new single-thread pool for each call; shutdown right after submit lets the task finish
        // and the thread end without anyone keeping the pool.
        ExecutorService pool = Executors.newSingleThreadExecutor();

        Future<String> submit = pool.submit(new Callable<String>() {
            @Override
            public String call() {
                try {
                    Response response = baiduUrlApi.getShortUrl(url);
                    if (response != null) {
                        // Parses the body as a generic map and reads only its "tinyurl" entry; a
                        // missing entry, a parse error or a network error ends in null.
                        Map resultMap = ApiClient.getInstance().getGson().fromJson(new InputStreamReader(response.getBody().in()), HashMap.class);
                        if (resultMap != null && resultMap.get("tinyurl") != null) {
                            String shortUrl = (String) resultMap.get("tinyurl");
                            // Only successful results are cached, so failures are tried again on
                            // the next share.
                            urlCache.put(url, shortUrl);
                            return shortUrl;
                        }
                    }
                } catch (Throwable e) {
                }
                return null;
            }
        });
        pool.shutdown();
        return submit;
    }

    public void share(final Activity activity, final String title, final String shareText, final String imageUrl, final String url, final ShareCallback callback) {
        // Resolved before any content is built, so the SMS text below can already include the
        // short link.
        resolveShortUrl(url);

        new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").h();
        new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").h();

        final UMSocialService socialService = UMServiceFactory.a("com.umeng.share");

        socialService.a().a(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS);
        socialService.a().c(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.SMS);

        socialService.a().a(new SmsHandler());
        socialService.a().a(new SinaSsoHandler());


        // One image object is shared by the five rich-content platforms; SMS gets only text.
        UMImage image = new UMImage(activity, imageUrl);
        WeiXinShareContent weiXinShareContent = new WeiXinShareContent();
        weiXinShareContent.c(shareText);
        weiXinShareContent.a(title);
        weiXinShareContent.a(image);
        // Rich content carries the full url; only SMS uses the shortened one.
        weiXinShareContent.b(url);
        socialService.a(weiXinShareContent);

        CircleShareContent circleShareContent = new CircleShareContent();
        circleShareContent.c(shareText);
        circleShareContent.a(title);
        circleShareContent.a(image);
        circleShareContent.b(url);
        socialService.a(circleShareContent);


        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.c(shareText);
        qqShareContent.a(title);
        qqShareContent.a(image);
        qqShareContent.b(url);
        socialService.a(qqShareContent);

        QZoneShareContent qzoneShareContent = new QZoneShareContent();
        qzoneShareContent.c(shareText);
        qzoneShareContent.a(title);
        qzoneShareContent.a(image);
        qzoneShareContent.b(url);
        socialService.a(qzoneShareContent);

        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.c(shareText);
        sinaShareContent.a(title);
        sinaShareContent.a(image);
        sinaShareContent.b(url);
        socialService.a(sinaShareContent);


        SmsShareContent smsShareContent = new SmsShareContent();
        // For example, shareText "Try this" with short link S gives "Try this S"; without one, the
        // full url is appended instead.
        smsShareContent.c(shareText + " " +(shortUrl != null ? shortUrl:url));
        socialService.a(smsShareContent);




        // Kept in a field so the anonymous listener reaches it; a later share replaces it for
        // earlier listeners as well.
        this.callback = callback;
        socialService.a(activity, new SocializeListeners.SnsPostListener() {


            @Override
            public void a() {
                // Rebuilds the SMS content from shortUrl as it stands when this method runs, so
                // the short link is used if it exists by then.
                if (shortUrl != null) {
                    SmsShareContent smsShareContent = new SmsShareContent();
                    smsShareContent.c(shareText + " " + shortUrl);
                    socialService.a(smsShareContent);
                }

            }

            @Override
            public void a(SHARE_MEDIA media, int stCode, SocializeEntity socialEntity) {
                // Only status code 200 counts as shared, from any platform, because media is not
                // checked; other codes reach no callback.
                if (stCode == 200) {
                    if (ShareManager.this.callback != null) {
                        ShareManager.this.callback.onShared();
                    }
                }
            }
        });
    }

    private ShareCallback callback;

    public void setupWeChat(Context context) {
        new UMWXHandler(context, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET").h();
        // Built with the same id and secret as the handler above; only this one also gets b(true)
        // before h().
        UMWXHandler wxHandler = new UMWXHandler(context, "YOUR_WECHAT_APP_ID", "YOUR_WECHAT_APP_SECRET");
        wxHandler.b(true);
        wxHandler.h();
    }

    /**
     * Implemented by callers that need to act after a successful post; it is called once for each
     * status-200 report.
     */
    public interface ShareCallback {
        void onShared();
    }
}
