/*
 * Gson-mapped user record; the JSON keys is_new and openid fill isNew and openId, and the other
 * fields use their own names.
 */
package com.qualavel.app.a;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {
    public long id;
    public String name;
    public String invitor;
    public String mobile;
    public String avatar;
    @SerializedName("is_new")
    public String isNew;
    @SerializedName("openid")
    public String openId;
}
