/*
 * Glide bitmap transformation that centre-crops the image to the requested size and draws it as a
 * rounded rectangle on a transparent ARGB_8888 bitmap taken from Glide's pool. When the border
 * width is above zero, it also strokes a rounded border around the image. The constructor turns
 * every dp size into pixels once. Those same pixel values feed the disk cache key, equals and
 * hashCode, so two instances built with equal arguments on the same density compare equal and
 * share a key.
 */
package com.rennonor.vpn.ui.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Crops the image to the target size and rounds it, inside a rounded border.
 * Arguments, all sizes in dp: corner radius of the image, margin from the edge, border width,
 * border colour, corner radius of the border.
 */
public class GlideRoundTransform extends BitmapTransformation {
    /**
     * Prefix of both the cache key text and the hash text, so the key names this transformation as
     * well as its numbers.
     */
    private static final String ID = "com.rennonor.vpn.ui.view.customview.GlideRoundTransform";

    private final float radius;
    private final float margin;
    private final float borderWidth;
    private final int borderColor;
    private final float borderRadius;

    public GlideRoundTransform(Context context, int radius, int margin, int borderWidth, int borderColor, int borderRadius) {
        // Pixels per dp; at density 2.0 a radius of 8 dp becomes 16 px.
        float density = context.getResources().getDisplayMetrics().density;
        this.radius = radius * density;
        this.margin = margin * density;
        this.borderWidth = borderWidth * density;
        this.borderColor = borderColor;
        this.borderRadius = borderRadius * density;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The crop fills outWidth by outHeight, so width and height below are the target size.
        Bitmap source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight);
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // The corners outside the rounded shapes are never drawn on, so they only show as
        // transparent if the bitmap has alpha.
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The image sits inside both the margin and the whole border width: margin 4 px and border
        // 2 px put its edges 6 px in from each side.
        float inset = margin + borderWidth;
        canvas.drawRoundRect(new RectF(inset, inset, width - inset, height - inset), radius, radius, imagePaint);

        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so the path lies half a border width inside the
            // margin: with margin 4 and border 2 the path is at 5 px and the stroke covers 4 to 6
            // px, meeting the image edge at 6.
            float half = margin + borderWidth / 2;
            canvas.drawRoundRect(new RectF(half, half, width - half, height - half), borderRadius, borderRadius, borderPaint);
        }
        // Detaches the result from the canvas before it is handed back to Glide.
        canvas.setBitmap(null);
        return result;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Every field goes into the key, so changing any size or colour changes the key text that
        // Glide stores results under.
        messageDigest.update((ID + radius + margin + borderWidth + borderColor + borderRadius).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof GlideRoundTransform)) {
            return false;
        }
        GlideRoundTransform other = (GlideRoundTransform) o;
        return radius == other.radius && margin == other.margin && borderWidth == other.borderWidth
                && borderColor == other.borderColor && borderRadius == other.borderRadius;
    }

    @Override
    public int hashCode() {
        return (ID + radius + margin + borderWidth + borderColor + borderRadius).hashCode();
    }
}
