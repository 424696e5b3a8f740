/*
 * Response fields shared by API results: a numeric code and a message.
 */
package com.qualavel.app.a;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    /**
     * 返回码
     */
    public int code;
    /**
     * 提示信息
     */
    public String message;
}
