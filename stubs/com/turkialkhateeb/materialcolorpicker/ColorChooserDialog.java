/*
 * Stand-in for the material colour picker's ColorChooserDialog: a dialog of twelve colour
 * swatches in rows of four; a tap on one tells the ColorListener its colour and closes the dialog.
 */
package com.turkialkhateeb.materialcolorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

public class ColorChooserDialog extends Dialog {
    private static final int[] COLORS = {
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50,
            0xFFFFEB3B, 0xFFFF9800, Color.BLACK, Color.WHITE};

    private ColorListener colorListener;

    public ColorChooserDialog(Context context) {
        super(context);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int margin = size / 8;
        LinearLayout rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < COLORS.length; i++) {
            if (i % 4 == 0) {
                row = new LinearLayout(context);
                rows.addView(row);
            }
            final int color = COLORS[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    colorListener.OnColorClick(v, color);
                    dismiss();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
        }
        setContentView(rows);
    }

    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }
}
