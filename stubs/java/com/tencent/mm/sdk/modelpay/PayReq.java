// Stand-in for the WeChat SDK's PayReq: an order handed to the WeChat app for payment.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    /** The WeChat app takes an order only with all of its fields. */
    public boolean checkArgs() {
        for (String field : new String[]{appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign}) {
            if (field == null || field.length() == 0) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
