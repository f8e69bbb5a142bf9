/*
 * Picasso transformation that center-crops the loaded bitmap to a square thumbnail and draws it on
 * a slightly larger canvas with a black stroke around it. The key string lets Picasso cache the
 * transformed result separately from the plain image.
 */
package app.support2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.util.TypedValue;

import app.config.AppUtils;

import com.squareup.picasso.Transformation;

public final class BorderTransformation implements Transformation {
    // Crops to a 62dp square thumbnail and surrounds it with a 1dp black border.
    @Override
    public final Bitmap transform(Bitmap bitmap) {
        // Both sizes are converted from dp with the current display metrics and then truncated; at
        // density 2.0 this gives 124 px and 2 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62.0F, AppUtils.getResources().getDisplayMetrics());
        int borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0F, AppUtils.getResources().getDisplayMetrics());
        // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the source bitmap, which Picasso
        // requires when a transformation returns a new bitmap.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, size, size, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        int width = thumbnail.getWidth();
        int doubleBorder = borderWidth * 2;
        // With a 124 px thumbnail and a 2 px border, the output is 128 by 128.
        Bitmap output = Bitmap.createBitmap(width + doubleBorder, thumbnail.getHeight() + doubleBorder, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        float borderPx = borderWidth;
        paint.setStrokeWidth(borderPx);
        paint.setAntiAlias(true);
        // A stroke is centered on the rectangle edge, so insetting by half its width keeps the
        // whole line inside the canvas; with width 2 the rect runs from 1 to 127.
        int inset = borderWidth / 2;
        canvas.drawRect(new Rect(inset, inset, canvas.getWidth() - inset, canvas.getHeight() - inset), paint);
        // Offsetting by the full border width places the thumbnail just inside the stroke.
        canvas.drawBitmap(thumbnail, borderPx, borderPx, null);
        thumbnail.recycle();
        return output;
    }

    @Override
    public final String key() { return "border"; }
}
