// Stand-in for the Umeng social SDK's SocializeConfig: which platforms the board shows, in
// which order, and the handlers that were added for them.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {
    private static final Map<SHARE_MEDIA, UMSsoHandler> HANDLERS = new EnumMap<SHARE_MEDIA, UMSsoHandler>(SHARE_MEDIA.class);
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

    /** Adds a platform's handler, as UMSsoHandler.h() does. */
    public static void addHandler(UMSsoHandler handler) {
        HANDLERS.put(handler.getPlatform(), handler);
    }

    public static UMSsoHandler getHandler(SHARE_MEDIA media) {
        return HANDLERS.get(media);
    }

    /** Sets the platforms on the board. */
    public void a(SHARE_MEDIA... media) {
        platforms.clear();
        platforms.addAll(Arrays.asList(media));
    }

    /** Orders the platforms on the board: those named come first, in that order. */
    public void c(SHARE_MEDIA... order) {
        List<SHARE_MEDIA> ordered = new ArrayList<SHARE_MEDIA>();
        for (SHARE_MEDIA media : order) {
            if (platforms.contains(media)) {
                ordered.add(media);
            }
        }
        for (SHARE_MEDIA media : platforms) {
            if (!ordered.contains(media)) {
                ordered.add(media);
            }
        }
        a(ordered.toArray(new SHARE_MEDIA[0]));
    }

    /** Adds a handler. */
    public void a(UMSsoHandler handler) {
        addHandler(handler);
    }

    public List<SHARE_MEDIA> getPlatforms() {
        return platforms;
    }
}
