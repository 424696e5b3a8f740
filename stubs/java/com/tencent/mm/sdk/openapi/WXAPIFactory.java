// Stand-in for the WeChat SDK's WXAPIFactory and for the WeChat app itself. sendReq answers as
// the WeChat app does: it starts the calling app's wxapi activity (WXPayEntryActivity for a
// payment, WXEntryActivity for the rest) with the answer in the intent, which handleIntent turns
// back into the BaseResp. A login answers with a fresh auth code of the signed-in account; a
// payment answers unpaid (-2) unless a test's own call sets the result.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_resp_type";
    private static final String EXTRA_ERROR = "_wxapi_resp_errcode";
    private static final String EXTRA_CODE = "_wxapi_resp_code";
    private static final String EXTRA_STATE = "_wxapi_resp_state";
    private static final String EXTRA_TRANSACTION = "_wxapi_resp_transaction";

    /** The WeChat account signed in on this device; its auth codes read "account.nonce". */
    private static String account = "wx_account_1";
    /** The user's answer to an auth request: 0 agrees, -4 denies. */
    private static int authResult = 0;
    /** The outcome of a payment: -2, cancelled, unless a test sets it. */
    private static int payResult = -2;

    public static void setAccount(String name) {
        account = name;
    }

    public static void setAuthResult(int errCode) {
        authResult = errCode;
    }

    public static void setPayResult(int errCode) {
        payResult = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (appId == null || (req instanceof PayReq && !((PayReq) req).checkArgs())) {
                return false;
            }
            String activity = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            Intent intent = new Intent().setClassName(context, context.getPackageName() + activity);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (req instanceof SendAuth.Req) {
                intent.putExtra(EXTRA_ERROR, authResult);
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
                if (authResult == 0) {
                    intent.putExtra(EXTRA_CODE, account + "." + UUID.randomUUID().toString().replace("-", ""));
                }
            } else {
                intent.putExtra(EXTRA_ERROR, req instanceof PayReq ? payResult : 0);
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_TYPE, 0);
            BaseResp resp;
            if (type == SendAuth.TYPE) {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            } else if (type == PayReq.TYPE) {
                resp = new PayResp();
            } else {
                resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERROR, 0);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
