/*
 * Robolectric tests that send real requests through ApiRequestFactory to a local BackendServer
 * stub. They check that login replies parse into LoginResult, that non-zero codes surface as
 * ApiException, that list fields arrive joined, and that the push registration id is uploaded.
 * Each test starts the server and clears stored settings first, so no ticket carries over.
 */
package com.qualavel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualavel.app.a.LoginResult;
import com.qualavel.app.api.CommonApi;
import com.qualavel.app.b.PushManager;
import com.qualavel.app.http.ApiException;
import com.qualavel.app.http.ApiRequestFactory;
import com.qualavel.app.manager.SettingsManager;
import com.qualavel.stub.BackendServer;
import com.umeng.message.UmengRegistrar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit.http.Field;
import retrofit.http.POST;
import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {
    private BackendServer server;
    private CommonApi api;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        SettingsManager.getInstance().clear();
        api = ApiRequestFactory.getInstance().create(CommonApi.class);
    }

    @Test
    public void signedCallReachesTheBackendAndParsesTheReply() {
        String info = "{\"openid\":\"o_api_1\",\"nickname\":\"tester\"}";
        LoginResult first = api.loginByInfo(1, info).toBlocking().first();
        assertEquals(0, first.code);
        assertEquals("o_api_1", first.user.openId);
        assertEquals("tester", first.user.name);
        assertEquals("1", first.user.isNew);
        assertTrue(first.ticket.length() > 10);
        // The same openid logs in a second time, so isNew changes from "1" to "0".
        assertEquals("0", api.loginByInfo(1, info).toBlocking().first().user.isNew);
    }

    @Test
    public void replyWithNonZeroCodeBecomesApiException() {
        try {
            // Info without an openid is rejected with code 2002 and its message.
            api.loginByInfo(1, "{\"nickname\":\"no id\"}").toBlocking().first();
            fail();
        } catch (ApiException e) {
            assertEquals(2002, e.code);
            assertEquals("missing openid", e.message);
        }
        try {
            // binding needs the ticket of a logged-in user
            api.uploadPushToken("token-without-user", "bind").toBlocking().first();
            fail();
        } catch (ApiException e) {
            assertEquals(3002, e.code);
        }
    }

    /**
     * Declared only here, to post a List field to the push-token path.
     */
    interface TokenListApi {
        @POST("/api/v1/ac/ca")
        Observable<Map<String, Object>> upload(@Field("token") List<String> tokens, @Field("act") String act);
    }

    @Test
    public void listFieldSendsEveryValue() {
        ApiRequestFactory.getInstance().create(TokenListApi.class).upload(Arrays.asList("t-a", "t-b"), "upload").toBlocking().first();
        // The server records the two values as one comma-joined key, t-a,t-b.
        assertTrue(server.pushTokens().containsKey("t-a,t-b"));
    }

    @Test
    public void pushRegistrationIdIsUploadedOnceKnown() throws Exception {
        PushManager.getInstance().init(RuntimeEnvironment.getApplication());
        final String id = UmengRegistrar.getRegistrationId(RuntimeEnvironment.getApplication());
        // Registration may complete later, so the test polls up to 10000 ms for the id to reach
        // the server.
        assertTrue(TestSupport.waitFor(() -> server.pushTokens().containsKey(id), 10000));
        assertEquals(Long.valueOf(0), server.pushTokens().get(id));
    }
}
