/*
 * Glide request listener for the older-platform thumbnail path. When decoding fails, it retries
 * the same URL with the plain Glide load into the same view. Successful loads are left alone.
 */
package com.selrarex.screenrecorder.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

final class ImageLoadListener implements RequestListener<String, Bitmap> {
    final String imageUrl;
    final ImageView imageView;

    ImageLoadListener(String imageUrl, ImageView imageView) {
        this.imageUrl = imageUrl;
        this.imageView = imageView;
    }


    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        // The fallback starts a new plain load into the same view.
        MediaUtils.loadThumbnailDirect(imageUrl, imageView);
        // Returning false leaves the failure unhandled here, so Glide still passes it on to the
        // target.
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        // Returning false lets Glide set the bitmap on the view as usual.
        return false;
    }
}
