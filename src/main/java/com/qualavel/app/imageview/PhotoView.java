/*
 * Adds PhotoView zoom handling to an ImageView, and routes its double taps to a
 * PhotoGestureListener that is bound to this attacher.
 */
package com.qualavel.app.imageview;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片缩放：PhotoView 库的 attacher，双击交给 PhotoGestureListener
 */
public class PhotoView extends PhotoViewAttacher {

    public PhotoView(ImageView imageView) {
        super(imageView);
        setOnDoubleTapListener(new PhotoGestureListener(this));
    }
}
