/*
 * Gives a screen whose View-taking methods, the shape android:onClick handlers use, start a login
 * through WechatLoginManager, share fixed sample content through ShareManager, or open a fixed
 * page in the in-app web view.
 */
package com.qualavel.app.pager;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.qualavel.app.R;
import com.qualavel.app.c.DialogUtil;
import com.qualavel.app.c.ToastUtil;
import com.qualavel.app.manager.SettingsManager;
import com.qualavel.app.manager.ShareManager;
import com.qualavel.app.manager.UserManager;
import com.qualavel.app.manager.WechatLoginManager;

import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
    }

    public void login(View view) {
        // Stored user info is cleared first so the login starts signed out.
        if (SettingsManager.getInstance().hasUserInfo()) {
            UserManager.getInstance().clearLoginInfo();
        }
        // The first callback reports success with the returned nickname; the second, of the same
        // LoginCallback type, reports failure with errmsg.
        WechatLoginManager.getInstance().login(new WechatLoginManager.LoginCallback() {
            @Override
            public void onSuccess(Map data) {
                ToastUtil.showToast(LoginActivity.this, "登录成功：" + data.get("nickname"));
            }
        }, new WechatLoginManager.LoginCallback() {
            @Override
            public void onSuccess(Map data) {
                ToastUtil.showToast(LoginActivity.this, "登录失败：" + data.get("errmsg"));
            }
        });
    }

    public void share(View view) {
        // The share result is handled by a ShareToastCallback created for this activity.
        ShareManager.getInstance().share(this, "测试", "游戏金榜", "http://www.bai.com.png", "http://www.bai.com", ShareToastCallback.create(this));
    }

    final void showShareSuccess() {
        ToastUtil.showToast(this, "分享成功");
    }

    public void openWebView(View view) {
        DialogUtil.openWebView(this, "http://portal.example/game/list.html");
    }
}
