/*
 * Tests the page's share and pay calls and the share button of the native login screen. A share
 * call shows a board of six platforms. Picking SMS starts an SMS intent at once. Picking WeChat
 * sends a request that WXAPIFactory answers by starting WXEntryActivity. Either way the page
 * callback gets {state:0}. A pay call goes to PayTask for channel 1.0, or to WeChat for channel
 * 7.0, whose answer arrives when the test creates WXPayEntryActivity. PayTask and WXAPIFactory
 * keep their results in static fields, and tearDown restores the unpaid defaults.
 */
package com.qualavel.app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.qualavel.app.Page;
import com.qualavel.app.R;
import com.qualavel.app.TestSupport;
import com.qualavel.app.manager.SettingsManager;
import com.qualavel.app.manager.ShareManager;
import com.qualavel.app.wxapi.WXEntryActivity;
import com.qualavel.app.wxapi.WXPayEntryActivity;
import com.qualavel.stub.BackendServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareAndPayTest {
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        BackendServer.start().setLatestVersion("1.5.0", false);
        SettingsManager.getInstance().clear();
        // WeChat is set up before the screen opens, since WXAPIFactory's sendReq returns false
        // until registerApp has given it an app id.
        ShareManager.getInstance().setupWeChat(RuntimeEnvironment.getApplication());
        activity = TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        webView = TestSupport.webViewOf(activity);
    }

    @After
    public void tearDown() {
        // Both results are static and would carry into the next test, so they go back to the
        // unpaid defaults.
        PayTask.setResultStatus("6001");
        WXAPIFactory.setPayResult(-2);
    }

    private String share(String url) {
        // Every share uses the same title, content and image; only the url differs, and the
        // returned callback name is what Page.answer reads.
        return Page.call(webView, "share", new HashMap<>(Map.of("title", "标题", "content", "来玩", "url", url, "image", "http://127.0.0.1:18480/a.png")));
    }

    private static Intent nextStarted(Class<?> type) {
        // Skips other started activities; returns null when none of the wanted class was started.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !type.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    @Test
    public void shareBoardPostsToThePickedPlatformAndAnswersThePage() throws Exception {
        String sms = share("http://127.0.0.1:18480/game/1.html");
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        // The board lists the labels in this order, so in the clicks below index 5 is SMS, 1 is
        // WEIXIN and 2 is QQ.
        assertEquals(Arrays.asList("朋友圈", "微信", "QQ", "QQ空间", "新浪微博", "短信"),
                Arrays.asList(shadowOf(board).getItems()).stream().map(String::valueOf).collect(java.util.stream.Collectors.toList()));
        shadowOf(board).clickOnItem(5);
        // SMS needs no SDK answer: the intent starts at once and the page is answered right away.
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, text.getAction());
        // The body is the content, a space, and a short link on the backend's /s/ path in place of
        // the game url.
        assertTrue(text.getStringExtra("sms_body").matches("来玩 http://127\\.0\\.0\\.1:18480/s/\\w+"));
        assertEquals("{state:0}", Page.answer(webView, sms));

        // WeChat answers the app's WXEntryActivity; with a saved user it is the share's answer
        SettingsManager.getInstance().put("User_info", "{\"id\":1}");
        String weChat = share("http://127.0.0.1:18480/game/1.html");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Creating the entry activity is what delivers WeChat's answer to this share.
        Robolectric.buildActivity(WXEntryActivity.class, nextStarted(WXEntryActivity.class)).create();
        assertEquals("{state:0}", Page.answer(webView, weChat));
    }

    @Test
    public void smsKeepsTheGivenUrlWhenItHasNoShortUrl() {
        // A relative url gets no short link, so it appears in the body unchanged.
        share("game/2.html");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        assertEquals("来玩 game/2.html", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));

        // a share without a url does not reuse the last share's short link
        share("http://127.0.0.1:18480/game/a.html");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        // This share does get a short link, which gives the empty-url check below its point.
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body").contains("/s/"));
        share("");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        // An empty url leaves only the content and its trailing space.
        assertEquals("来玩 ", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void testScreenShareToastsSuccess() {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.btn_share).performClick();
        // QQ's success is shown as a toast rather than as a page answer.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayAnswersItsResultStatus() throws Exception {
        // Channel 1.0 with a form-encoded order; PayTask's default status 6001 comes back as the
        // page's result.
        String unpaid = Page.call(webView, "pay", new HashMap<>(Map.of("channel", 1.0, "data", "out_trade_no=1&total_fee=0.01")));
        // The result is polled for up to five seconds rather than read at once.
        assertTrue(TestSupport.waitFor(() -> "{result:6001}".equals(Page.answer(webView, unpaid)), 5000));
        PayTask.setResultStatus("9000");
        String paid = Page.call(webView, "pay", new HashMap<>(Map.of("channel", 1.0, "data", "out_trade_no=2&total_fee=0.01")));
        assertTrue(TestSupport.waitFor(() -> "{result:9000}".equals(Page.answer(webView, paid)), 5000));
    }

    @Test
    public void weChatPayAnswersTheHeldEvent() {
        // Every PayReq field is present, since sendReq starts nothing when checkArgs finds an
        // empty one.
        String order = "{\"appid\":\"wx1\",\"partnerid\":\"p1\",\"prepayid\":\"wx20261216\",\"package\":\"Sign=WXPay\","
                + "\"noncestr\":\"n1\",\"timestamp\":1765843200,\"sign\":\"s1\"}";
        String unpaid = Page.call(webView, "pay", new HashMap<>(Map.of("channel", 7.0, "data", order)));
        // Creating the pay entry activity hands it the -2 answer, which it passes to the page's
        // held event before finishing.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class)).create().get();
        assertEquals("{result:-2}", Page.answer(webView, unpaid));
        assertTrue(result.isFinishing());

        // With 0 the same order answers {result:0}.
        WXAPIFactory.setPayResult(0);
        String paid = Page.call(webView, "pay", new HashMap<>(Map.of("channel", 7.0, "data", order)));
        Robolectric.buildActivity(WXPayEntryActivity.class, nextStarted(WXPayEntryActivity.class)).create();
        assertEquals("{result:0}", Page.answer(webView, paid));
    }
}
