// Stand-in for the Umeng social SDK's share service and its share board. The board is a list
// dialog of the platforms that were set. Picking one posts that platform's content: SMS opens the
// SMS screen with its text, WeChat and its circle go through the WeChat app (the WeChat SDK
// stand-in), whose answer comes back through WXCallbackActivity; the other platforms, which have no
// app here, succeed when their handler was added and their content set. The status (200 or 40000)
// goes to the listener.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class UMSocialService {
    private static UMSocialService pendingWeChat;

    private final SocializeEntity entity;
    private final SocializeConfig config = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> contents = new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private SocializeListeners.SnsPostListener listener;
    private SHARE_MEDIA current;

    UMSocialService(String descriptor) {
        entity = new SocializeEntity(descriptor);
    }

    /** The board's configuration. */
    public SocializeConfig a() {
        return config;
    }

    /** Sets the content for the content's platform. */
    public boolean a(BaseShareContent content) {
        contents.put(content.getTargetPlatform(), content);
        return true;
    }

    /** Opens the share board. */
    public void a(final Activity activity, SocializeListeners.SnsPostListener listener) {
        this.listener = listener;
        final List<SHARE_MEDIA> platforms = config.getPlatforms();
        String[] labels = new String[platforms.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = platforms.get(i).label;
        }
        new AlertDialog.Builder(activity)
                .setTitle("分享到")
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(activity, platforms.get(which));
                    }
                })
                .show();
    }

    private void post(Activity activity, SHARE_MEDIA media) {
        current = media;
        listener.a();
        BaseShareContent content = contents.get(media);
        UMSsoHandler handler = SocializeConfig.getHandler(media);
        if (content == null || (handler == null && media != SHARE_MEDIA.SMS)) {
            report(40000);
        } else if (media == SHARE_MEDIA.SMS) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", content.getText());
            activity.startActivity(intent);
            report(200);
        } else if (handler instanceof UMWXHandler) {
            pendingWeChat = this;
            final int type = media == SHARE_MEDIA.WEIXIN_CIRCLE ? 2 : 1;
            BaseReq req = new BaseReq() {
                @Override
                public int getType() {
                    return type;
                }
            };
            req.transaction = "share" + System.currentTimeMillis();
            if (!((UMWXHandler) handler).getApi().sendReq(req)) {
                pendingWeChat = null;
                report(40000);
            }
        } else {
            report(200);
        }
    }

    private void report(int status) {
        listener.a(current, status, entity);
    }

    /** The WeChat app's answer to the share in progress, from WXCallbackActivity. */
    public static void onWeChatResult(int errCode) {
        UMSocialService service = pendingWeChat;
        pendingWeChat = null;
        if (service != null) {
            service.report(errCode == 0 ? 200 : 40000);
        }
    }
}
