/*
 * Drawable that tiles multi-line watermark text across its bounds at an angle. draw measures the
 * widest line and rotates the canvas about the bounds' center by degree. It then fills a square as
 * wide as the bounds' diagonal, so the rotated grid still reaches every corner. Blocks repeat
 * across with a gap of three line heights, and down every lines.size() + 3 line heights.
 */
package com.selravel.office.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import java.util.List;

public class WaterMarkDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> lines;
    private final int degree;

    public WaterMarkDrawable(Context context, List<String> lines, int degree, int fontSize, String fontColor) {
        this.lines = lines;
        this.degree = degree;
        // An empty color falls back to the fixed ARGB value. Otherwise Color.parseColor must
        // accept the string, such as "#RRGGBB", or it throws IllegalArgumentException.
        paint.setColor(TextUtils.isEmpty(fontColor) ? 0x40AEAEAE : Color.parseColor(fontColor));
        // fontSize is taken in sp and converted to pixels with the display metrics, so it follows
        // the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float lineHeight = paint.getFontSpacing();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        // The diagonal of the bounds: 300x400 gives 500, so the grid spans 500 px each way around
        // the center and covers the bounds at any angle.
        int size = (int) Math.hypot(bounds.width(), bounds.height());
        canvas.save();
        canvas.rotate(degree, bounds.exactCenterX(), bounds.exactCenterY());
        // Block rows step by the line height times (lines + 3). For example, 2 lines at 20 px give
        // a row every 100 px.
        for (float y = bounds.exactCenterY() - size / 2f; y < bounds.exactCenterY() + size / 2f; y += lineHeight * (lines.size() + 3)) {
            for (float x = bounds.exactCenterX() - size / 2f; x < bounds.exactCenterX() + size / 2f; x += width + lineHeight * 3) {
                for (int i = 0; i < lines.size(); i++) {
                    // drawText's y is the baseline, so a block's first line sits on y and each
                    // later line steps down one line height.
                    canvas.drawText(lines.get(i), x, y + lineHeight * i, paint);
                }
            }
        }
        canvas.restore();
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
