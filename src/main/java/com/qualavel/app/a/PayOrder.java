/*
 * Holds a WeChat Pay order read through Gson: three fields are public, and the other four are
 * private with getters only, so they can only be filled from JSON, not set by hand.
 */
package com.qualavel.app.a;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 微信支付的订单（字段名同微信）
 */
public class PayOrder implements Serializable {
    public String appid;
    /**
     * The JSON key is package, which is a Java keyword, so the field takes another name and the
     * annotation maps it back.
     */
    @SerializedName("package")
    public String packageValue;
    public String sign;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
