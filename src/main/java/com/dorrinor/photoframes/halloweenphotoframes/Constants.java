package com.dorrinor.photoframes.halloweenphotoframes;

import android.graphics.Color;
import android.graphics.Shader;

/**
 * Text settings shared by TextActivity and FramesActivity for the life of the process: the
 * gradient for new text stickers (null means plain colour), the chosen text colour and the
 * index of the chosen font in R.array.family_names.
 */
public class Constants {
    public static Shader shader = null;
    public static int selected_text_color = Color.BLACK;
    public static int selected_text_position = 0;
}
