/*
 * The app's threshold filter, normally generated from thresholding.rs, written here in Java on
 * the RenderScript support API: invoke_filter makes each pixel of gIn white when its luminance
 * (0..1) is at least the threshold and black otherwise, and writes the result to gOut.
 */
package rs.hellocompute;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

public class ScriptC_thresholding extends FilterScript {

    private float threshold;

    public ScriptC_thresholding(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    public void set_threshold(float v) {
        threshold = v;
    }

    @Override
    int filter(int p) {
        float c = luminance(p) < threshold ? 0f : 1f;
        return argb(p, c, c, c);
    }
}
