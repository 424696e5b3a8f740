/*
 * Handles double taps and confirmed single taps for a PhotoView. A double tap steps the zoom
 * level. A single tap is reported either as a position within the displayed image or as raw view
 * coordinates.
 */
package com.qualavel.app.imageview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener{

    private PhotoView photoView;

    public PhotoGestureListener(PhotoView photoView) {
        setPhotoView(photoView);
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Without a PhotoView the double tap is left unhandled.
        if (null == photoView) {
            return false;
        }
        try {
            // the animated zoom may stop a rounding step short of its target (2.9999998 for 3.0)
            final float scale = photoView.getScale() + 0.001f;
            final float x = e.getX();
            final float y = e.getY();
            // cycle through medium, maximum and minimum scale
            if (scale < photoView.getMediumScale()) {
                photoView.setScale(photoView.getMediumScale(), x, y, true);
            } else {
                if (scale >= photoView.getMediumScale() && scale < photoView.getMaximumScale()) {
                    photoView.setScale(photoView.getMaximumScale(), x, y, true);
                } else {
                    photoView.setScale(photoView.getMinimumScale(), x, y, true);
                }
            }
        } catch (ArrayIndexOutOfBoundsException ignored) {}
        // Returns true even when setScale threw, so the tap still counts as handled.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // onDoubleTap does all the work, and the events that follow the double tap are not
        // consumed here.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if( photoView != null ){
            final ImageView imageView = photoView.getImageView();
            // A photo tap counts only inside the displayed image. A tap outside it, or with no
            // photo tap listener, falls through to the view tap listener.
            if( photoView.getOnPhotoTapListener() != null ) {
                final RectF rect = photoView.getDisplayRect();
                if (null != rect) {
                    final float x = e.getX(), y = e.getY();
                    if (rect.contains(x, y)) {
                        // Coordinates become fractions of the image: with rect.left 100 and width
                        // 400, x 300 gives 0.5.
                        final float xResult = (x - rect.left) / rect.width(), yResult = (y - rect.top) / rect.height();
                        photoView.getOnPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                        return true;
                    }
                }
            }
            if (photoView.getOnViewTapListener() != null) {
                photoView.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
            }
        }
        // Also returned after a view tap, so the event is not reported as consumed.
        return false;
    }
}
