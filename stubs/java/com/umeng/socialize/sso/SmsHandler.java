// Stand-in for the Umeng social SDK's SmsHandler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SmsHandler extends UMSsoHandler {
    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SMS;
    }
}
