/*
 * ImageView that loads http and https image URIs from the network through Glide, cropped to a
 * circle, and passes every other URI, null included, to plain ImageView handling without the crop.
 */
package com.dallezo.agentnotifier.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallezo.agentnotifier.view.glide.CropCircleTransformation;

/**
 * Round image of the account header; remote (http/https) pictures are loaded through Glide.
 */
public class BezelImageView extends ImageView {

    public BezelImageView(Context context) {
        super(context);
    }

    public BezelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
            // Binding Glide to the application context keeps the request outside any activity's
            // lifecycle.
            Context context = getContext().getApplicationContext();
            Glide.with(context).load(uri).bitmapTransform(new CropCircleTransformation(context)).into(this);
        } else {
            super.setImageURI(uri);
        }
    }
}
