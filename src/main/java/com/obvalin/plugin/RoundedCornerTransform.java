/*
 * Redraws a bitmap into a same-sized copy with rounded corners, for use as a Picasso
 * transformation, and releases the source; key names the result in Picasso's cache.
 */
package com.obvalin.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners; the radius is a fraction of the shorter
 * side, so thumbnails and full images look alike.
 */
public class RoundedCornerTransform implements Transformation {

    private static final float RADIUS_FRACTION = 0.08f;

    @Override
    public Bitmap transform(Bitmap source) {
        // Falls back to ARGB_8888 when the config is null; its alpha channel keeps the cut-off
        // corners transparent.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap rounded = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // For a 400x250 image the radius is 250 x 0.08 = 20 pixels.
        float radius = Math.min(source.getWidth(), source.getHeight()) * RADIUS_FRACTION;
        new Canvas(rounded).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        // The source is recycled once its pixels have been drawn into the new bitmap that is
        // returned.
        source.recycle();
        return rounded;
    }

    @Override
    public String key() {
        return "rounded_corner";
    }
}
