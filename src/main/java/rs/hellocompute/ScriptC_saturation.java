/*
 * The app's saturation kernel, normally generated from saturation.rs, written here in Java on
 * the RenderScript support API: forEach_saturation mixes each pixel of the input with its
 * luminance by saturationValue (0 grey, 1 unchanged, 2 doubled; channels as 0..1, clamped, alpha
 * kept) and writes the result to the output.
 */
package rs.hellocompute;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_saturation extends ScriptC {

    private float saturationValue;

    public ScriptC_saturation(RenderScript rs) {
        super(rs);
    }

    public void set_saturationValue(float v) {
        saturationValue = v;
    }

    public void forEach_saturation(Allocation ain, Allocation aout) {
        int[] pixels = new int[ain.getType().getX() * ain.getType().getY()];
        ain.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float r = ((p >> 16) & 0xff) / 255f;
            float g = ((p >> 8) & 0xff) / 255f;
            float b = (p & 0xff) / 255f;
            float luminance = 0.299f * r + 0.587f * g + 0.114f * b;
            r = luminance + (r - luminance) * saturationValue;
            g = luminance + (g - luminance) * saturationValue;
            b = luminance + (b - luminance) * saturationValue;
            pixels[i] = (p & 0xff000000) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
        }
        aout.copyFrom(pixels);
    }

    /** A 0..1 value (clamped) as a 0..255 channel. */
    private static int channel(float v) {
        return Math.round(Math.min(1f, Math.max(0f, v)) * 255f);
    }
}
