/*
 * The app's threshold filter, normally generated from thresholding.rs, written here in Java on
 * the RenderScript support API: invoke_filter makes each pixel of gIn white when its luminance
 * (0..1) is at least the threshold and black otherwise (alpha kept), and writes the result to gOut.
 */
package rs.hellocompute;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_thresholding extends ScriptC {

    private Allocation gIn;
    private Allocation gOut;
    private float threshold;

    public ScriptC_thresholding(RenderScript rs, Resources resources, int id) {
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

    public void set_threshold(float v) {
        threshold = v;
    }

    public void invoke_filter() {
        int[] pixels = new int[gIn.getType().getX() * gIn.getType().getY()];
        gIn.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float luminance = 0.299f * ((p >> 16) & 0xff) / 255f + 0.587f * ((p >> 8) & 0xff) / 255f
                    + 0.114f * (p & 0xff) / 255f;
            int c = luminance < threshold ? 0x000000 : 0xffffff;
            pixels[i] = (p & 0xff000000) | c;
        }
        gOut.copyFrom(pixels);
    }
}
