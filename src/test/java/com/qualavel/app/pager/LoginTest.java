/*
 * Tests the page's userLogin and userLogout calls and the native login screen under Robolectric,
 * against a local BackendServer. A page login runs in one order: the call shows a loading dialog
 * and sends an auth request, weChatAnswers creates the WXEntryActivity that request started, the
 * app trades the auth code with the backend, and the page callback then holds the answer. The
 * settings store, the push registration id and the backend's push token map are the shared state
 * the tests check after each step. WXAPIFactory keeps its account and auth result in static
 * fields, so tearDown restores them for the next test.
 */
package com.qualavel.app.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.qualavel.app.Page;
import com.qualavel.app.R;
import com.qualavel.app.TestSupport;
import com.qualavel.app.a.User;
import com.qualavel.app.b.PushManager;
import com.qualavel.app.e.JsEvent;
import com.qualavel.app.manager.SettingsManager;
import com.qualavel.app.wxapi.WXEntryActivity;
import com.qualavel.stub.BackendServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.UmengRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Local backend the app talks to; its pushTokens map shows which registration id is bound to
     * which user id.
     */
    private BackendServer server;
    private WebViewActivity activity;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        server.setLatestVersion("1.5.0", false);
        // Cleared before the screen opens so each test starts with no saved ticket or user.
        SettingsManager.getInstance().clear();
        activity = TestSupport.openWebScreen("http://127.0.0.1:18480/index.html").get();
        webView = TestSupport.webViewOf(activity);
    }

    @After
    public void tearDown() {
        // These WXAPIFactory settings are static and outlive a test, so the defaults (auth agreed,
        // first account) are restored; otherwise one test's changes would carry into the next.
        WXAPIFactory.setAuthResult(0);
        WXAPIFactory.setAccount("wx_account_1");
    }

    /** The WeChat app answers by starting the app's WXEntryActivity, which is created here. */
    private static void weChatAnswers() {
        // Other activities may have been started first, so the queue is drained up to the
        // WXEntryActivity intent; if none is found the loop ends on null and the assert fails.
        Intent started;
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !WXEntryActivity.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        Robolectric.buildActivity(WXEntryActivity.class, started).create();
    }

    /** Waits until push has uploaded this device's registration id, which login binds. */
    private String pushRegistered() throws Exception {
        PushManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Read only after init: UmengRegistrar reports an empty string until push is enabled, and
        // an empty id would never show up in the backend's map.
        String id = UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        // The upload is not awaited by init, so the backend's map is polled for up to ten seconds.
        assertTrue(TestSupport.waitFor(() -> server.pushTokens().containsKey(id), 10000));
        return id;
    }

    private String loginFromThePage() throws Exception {
        // Page.call returns a callback name; Page.answer on that name stays null until the app
        // answers it.
        String callback = Page.call(webView, "userLogin", new HashMap<>(Map.of("type", 1.0)));
        // Taken right after the call, the latest dialog is the loading one, which must stay up
        // until the answer is handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        weChatAnswers();
        // The code-for-ticket exchange with the backend takes time, so the answer is polled for up
        // to five seconds; by then the dialog must be gone.
        assertTrue(TestSupport.waitFor(() -> Page.answer(webView, callback) != null, 5000));
        assertFalse(loading.isShowing());
        return Page.answer(webView, callback);
    }

    @Test
    public void weChatLoginSavesTheTicketAndUserAndBindsPush() throws Exception {
        // Push is registered first so that login has a token to bind to the new user.
        String token = pushRegistered();
        String answer = loginFromThePage();
        String ticket = SettingsManager.getInstance().get("User_ticket");
        // The answer carries the same ticket that login saved, in the page's JSON-like form with
        // unquoted keys.
        assertEquals("{state:0, description:\"" + ticket + "\"}", answer);
        User user = new Gson().fromJson(SettingsManager.getInstance().get("User_info"), User.class);
        // User_info holds the user as Gson-readable JSON; its name is the signed-in account,
        // wx_account_1 by default.
        assertEquals("wx_account_1", user.name);
        assertTrue(user.openId.startsWith("o"));
        // the bind carries the new ticket, which the backend knows
        assertTrue(TestSupport.waitFor(() -> Long.valueOf(user.id).equals(server.pushTokens().get(token)), 5000));
    }

    @Test
    public void deniedAuthOrAnUnknownCodeOnlyDismissesTheDialog() throws Exception {
        // With -4 the auth answer is a denial that carries no code, so nothing is sent to the
        // backend.
        WXAPIFactory.setAuthResult(-4);
        String denied = Page.call(webView, "userLogin", new HashMap<>(Map.of("type", 1.0)));
        weChatAnswers();
        // Runs pending main-thread work so the denial is handled before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(Page.answer(webView, denied));

        WXAPIFactory.setAuthResult(0);
        // The auth code then reads "not a WeChat account." plus a nonce, which the backend refuses
        // after the round trip.
        WXAPIFactory.setAccount("not a WeChat account");
        String refused = Page.call(webView, "userLogin", new HashMap<>(Map.of("type", 1.0)));
        Dialog loading = ShadowDialog.getLatestDialog();
        weChatAnswers();
        // Here the dialog closes only once the backend has answered, so it is polled rather than
        // checked once.
        assertTrue(TestSupport.waitFor(() -> !loading.isShowing(), 5000));
        assertNull(Page.answer(webView, refused));
        // A refused login saves no user and leaves the page without an answer.
        assertFalse(SettingsManager.getInstance().hasUserInfo());
    }

    @Test
    public void backendLoginErrorAnswersTheErrorState() throws Exception {
        // One-element array so the listener lambda can store the result.
        final String[] answer = {null};
        JsEvent event = new JsEvent();
        event.webView = webView;
        event.resultListener = (e, result) -> answer[0] = result;
        Map<String, Object> noOpenId = new HashMap<>(Map.of("nickname", "nobody"));
        // The handler is called directly with user data holding only a nickname, skipping WeChat,
        // to reach the backend's error path.
        JsEventHandler.handleWechatLogin(event, noOpenId);
        assertTrue(TestSupport.waitFor(() -> answer[0] != null, 5000));
        // Compared character for character, including the space before the colon in this error
        // form.
        assertEquals("{state:1, description :\"\"}", answer[0]);
    }

    @Test
    public void logoutAfterConfirmClearsTheLoginAndUnbindsPush() throws Exception {
        String token = pushRegistered();
        loginFromThePage();
        // Waits until login's bind has given the token a nonzero user id, so the unbind checked at
        // the end is the logout's own.
        assertTrue(TestSupport.waitFor(() -> server.pushTokens().get(token) != 0L, 5000));

        Page.call(webView, "userLogout", new HashMap<>());
        // The negative button cancels the logout and the login stays.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(SettingsManager.getInstance().hasUserInfo());

        String logout = Page.call(webView, "userLogout", new HashMap<>());
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("{state:0}", Page.answer(webView, logout));
        assertFalse(SettingsManager.getInstance().hasUserInfo());
        assertNull(SettingsManager.getInstance().get("User_ticket"));
        // Logout also unbinds push, and the backend drops the token's entry.
        assertTrue(TestSupport.waitFor(() -> !server.pushTokens().containsKey(token), 5000));
    }

    @Test
    public void testScreenLogsInAndOpensTheGameList() throws Exception {
        // a user saved by the page's login is cleared first, so WeChat's answer is the login's
        loginFromThePage();
        // setup() runs the screen through create, start and resume so its buttons can be clicked.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        screen.findViewById(R.id.btn_login).performClick();
        weChatAnswers();
        // Success shows as a toast naming the account, polled because it follows the backend
        // exchange.
        assertTrue(TestSupport.waitFor(() -> "登录成功：wx_account_1".equals(ShadowToast.getTextOfLatestToast()), 5000));

        screen.findViewById(R.id.btn_open).performClick();
        // The open button starts the web screen with the game list url in its url extra.
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("http://portal.example/game/list.html", list.getStringExtra("url"));
    }
}
