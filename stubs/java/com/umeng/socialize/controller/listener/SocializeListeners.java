// Stand-in for the Umeng social SDK's SocializeListeners.
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;

public interface SocializeListeners {
    interface SnsPostListener {
        /** The share starts. */
        void a();

        /** The share ended with a status, 200 when it succeeded. */
        void a(SHARE_MEDIA media, int status, SocializeEntity entity);
    }
}
