// Stand-in for the Umeng social SDK's platform handler.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
    public abstract SHARE_MEDIA getPlatform();

    /** Adds this handler to the share SDK. */
    public void h() {
        SocializeConfig.addHandler(this);
    }
}
