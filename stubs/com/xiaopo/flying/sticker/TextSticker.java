/*
 * Stand-in for the StickerView library's TextSticker: its drawable, with the text laid out over it
 * by a StaticLayout, vertically centred; the sticker is the size of the drawable.
 */
package com.xiaopo.flying.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;

public class TextSticker extends Sticker {
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float maxTextSize;
    private final float minTextSize;
    private Drawable drawable;
    private String text;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    public TextSticker(Context context) {
        maxTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 32,
                context.getResources().getDisplayMetrics());
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 6,
                context.getResources().getDisplayMetrics());
        textPaint.setTextSize(maxTextSize);
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
    }

    public void setTextAlign(Layout.Alignment alignment) {
        this.alignment = alignment;
    }

    public void setShader(Shader shader) {
        textPaint.setShader(shader);
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public int getTextColor() {
        return textPaint.getColor();
    }

    /** Shrinks the text from 32sp in 2px steps, down to 6sp, until it fits the sticker's height. */
    public void resizeText() {
        // When the text is still too tall at 6sp, this stub leaves it overflowing, while the
        // library's TextSticker also cuts the last line short with an ellipsis.
        float size = maxTextSize;
        textPaint.setTextSize(size);
        while (makeLayout().getHeight() > getHeight() && size > minTextSize) {
            size = Math.max(size - 2, minTextSize);
            textPaint.setTextSize(size);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(0, 0, getWidth(), getHeight());
        drawable.draw(canvas);
        StaticLayout layout = makeLayout();
        canvas.translate(0, (getHeight() - layout.getHeight()) / 2f);
        layout.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    private StaticLayout makeLayout() {
        return StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, getWidth())
                .setAlignment(alignment)
                .build();
    }
}
