/*
 * onDraw takes the shorter side of the view and, for a bitmap drawable, has getCroppedBitmap take
 * the middle square of the bitmap, scale it to that side and mask it with a circle, then centres
 * the result in the view.
 */
package com.bratedex.reflexwav.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows its bitmap centre-cropped to a circle as wide as the view's shorter side. Drawables that
 * are not bitmaps draw as a plain ImageView would.
 */
public class MLRoundedImageView extends ImageView {

    public MLRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // A zero side would make the bitmap calls throw, so a zero-sized view draws nothing.
        if (drawable == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (!(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null) {
            super.onDraw(canvas);
            return;
        }
        int side = Math.min(getWidth(), getHeight());
        Bitmap roundBitmap = getCroppedBitmap(((BitmapDrawable) drawable).getBitmap(), side);
        // In a 200 by 120 view, side is 120 and the circle is drawn at (40, 0).
        canvas.drawBitmap(roundBitmap, (getWidth() - side) / 2f, (getHeight() - side) / 2f, null);
    }

    private static Bitmap getCroppedBitmap(Bitmap bmp, int side) {
        int square = Math.min(bmp.getWidth(), bmp.getHeight());
        // A 300 by 200 bitmap gives a 200 square from x 50, y 0.
        Bitmap cropped = Bitmap.createBitmap(bmp, (bmp.getWidth() - square) / 2, (bmp.getHeight() - square) / 2, square, square);
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, side, side, true);

        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
        // SRC_IN keeps the picture only where the circle was painted, leaving transparent corners.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaled, 0, 0, paint);
        return output;
    }
}
