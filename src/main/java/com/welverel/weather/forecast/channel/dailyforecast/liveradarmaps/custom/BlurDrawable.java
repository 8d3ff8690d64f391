package com.welverel.weather.forecast.channel.dailyforecast.liveradarmaps.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

/**
 * Draws a box-blurred copy of a bitmap at the canvas origin, replacing the pixels below it, so it
 * can blur a bitmap in place through a Canvas on that bitmap.
 */
public class BlurDrawable extends Drawable {

    private final Bitmap source;
    private final Paint paint = new Paint();
    private float blurRadius;

    public BlurDrawable(Bitmap source) {
        this.source = source;
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Renders a drawable into a new bitmap of its own size; a drawable without a size (a gradient
     * or a colour) is rendered at 1 x 1, which an ImageView stretches.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = Math.round(blurRadius);
        int[] rows = blur(pixels, width, height, radius, 1, width);
        int[] blurred = blur(rows, height, width, radius, width, 1);
        Bitmap output = Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(output, 0, 0, paint);
    }

    /**
     * Averages each pixel with the pixels up to radius steps before and after it along one
     * direction: lines of length pixels, step apart within a line, lineStep apart between lines.
     */
    private static int[] blur(int[] in, int length, int lines, int radius, int step, int lineStep) {
        int[] out = new int[in.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int from = Math.max(0, i - radius);
                int to = Math.min(length - 1, i + radius);
                long a = 0, r = 0, g = 0, b = 0;
                for (int j = from; j <= to; j++) {
                    int color = in[base + j * step];
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                }
                int count = to - from + 1;
                out[base + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
            }
        }
        return out;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
