package com.qualavel.app.imageview;

public interface OnPhotoTapListener {
}
