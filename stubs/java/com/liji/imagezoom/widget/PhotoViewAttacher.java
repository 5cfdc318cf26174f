package com.liji.imagezoom.widget;

import android.widget.ImageView;

/**
 * Stand-in for the imagezoom library's PhotoViewAttacher, which no registry serves: pinch and
 * double-tap zoom of an ImageView, handed on to the served uk.co.senab.photoview.PhotoViewAttacher.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
