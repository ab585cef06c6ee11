/*
 * The app's sepia filter, normally generated from sepia.rs, written here in Java on the
 * RenderScript support API: invoke_filter turns each pixel of gIn to its grey, adds twice the
 * depth to red and the depth to green, takes the intensity off blue (channels as 0..1, clamped,
 * alpha kept), and writes the result to gOut.
 */
package rs.hellocompute;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_sepia extends ScriptC {

    private Allocation gIn;
    private Allocation gOut;
    private float depth;
    private float intensity;

    public ScriptC_sepia(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    public void set_gIn(Allocation v) {
        gIn = v;
    }

    public void set_gOut(Allocation v) {
        gOut = v;
    }

    public void set_gScript(ScriptC v) {
        // The .rs filter ran its kernel through gScript; invoke_filter here runs the loop itself.
    }

    public void set_depth(float v) {
        depth = v;
    }

    public void set_intensity(float v) {
        intensity = v;
    }

    public void invoke_filter() {
        int[] pixels = new int[gIn.getType().getX() * gIn.getType().getY()];
        gIn.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float grey = 0.299f * ((p >> 16) & 0xff) / 255f + 0.587f * ((p >> 8) & 0xff) / 255f
                    + 0.114f * (p & 0xff) / 255f;
            float r = grey + 2 * depth;
            float g = grey + depth;
            float b = grey - intensity;
            pixels[i] = (p & 0xff000000) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
        }
        gOut.copyFrom(pixels);
    }

    /** A 0..1 value (clamped) as a 0..255 channel. */
    private static int channel(float v) {
        return Math.round(Math.min(1f, Math.max(0f, v)) * 255f);
    }
}
