/*
 * Stand-in for the material colour picker's ColorListener (com.turkialkhateeb.materialcolorpicker):
 * told the colour of the swatch tapped in a ColorChooserDialog.
 */
package com.turkialkhateeb.materialcolorpicker;

import android.view.View;

public interface ColorListener {
    void OnColorClick(View v, int color);
}
