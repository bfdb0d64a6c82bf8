/*
 * Glide transformation that rounds image corners by a radius given in dp. The radius is turned
 * into pixels with the system display density. transform first lets Glide's roundedCorners round
 * the image, then roundBitmap draws that result again through a shader onto an ARGB_8888 bitmap of
 * the same size, using the same radius. updateDiskCacheKey adds the radius to the cache key.
 */
package app.ui.widget;

import android.content.res.Resources;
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

public class RoundedCornersTransform extends BitmapTransformation {

    /**
     * Each instance keeps the radius its constructor was given.
     */
    public float radius;

    public RoundedCornersTransform(int dp) {
        // Example: 8 dp at density 3.0 gives a radius of 24 px.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Here the radius is truncated to an int, but roundBitmap draws with the full float. For
        // example, 3 dp at density 2.625 is 7.875 px: 7 is used here and 7.875 later.
        Bitmap bitmap = TransformationUtils.roundedCorners(pool, toTransform, outWidth, outHeight, (int) radius);
        return roundBitmap(pool, bitmap);
    }

    public Bitmap roundBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null)
            return null;

        final Bitmap out = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Bitmap roundedBitmap = out;
        // If the pool returns null, a new bitmap of the same size is allocated instead.
        if (out == null)
            roundedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(roundedBitmap);
        Paint paint = new Paint();
        // The canvas has the same size as the source, so the shader maps pixels one-to-one. Only
        // the rounded-rectangle outline removes anything; CLAMP matters only at the edges.
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(bitmapShader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return roundedBitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The radius is part of the key, so differently rounded results are cached apart
        messageDigest.update((getClass().getName() + radius).getBytes(StandardCharsets.UTF_8));
    }
}
