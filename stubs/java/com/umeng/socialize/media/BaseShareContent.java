// Stand-in for the Umeng social SDK's share content: title, text, image and target url for
// one platform.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class BaseShareContent {
    private String title;
    private String text;
    private String targetUrl;
    private UMImage image;

    public abstract SHARE_MEDIA getTargetPlatform();

    /** Sets the title. */
    public void a(String title) {
        this.title = title;
    }

    /** Sets the image. */
    public void a(UMImage image) {
        this.image = image;
    }

    /** Sets the url that the share leads to. */
    public void b(String url) {
        this.targetUrl = url;
    }

    /** Sets the text. */
    public void c(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
