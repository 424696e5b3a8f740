/*
 * Login response: the base code and message plus a ticket and the logged-in user.
 */
package com.qualavel.app.a;

/**
 * 登录的结果
 */
public class LoginResult extends BaseResponse{
    public String ticket;
    public User user;
}
