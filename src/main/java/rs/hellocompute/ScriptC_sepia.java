/*
 * The app's sepia filter, normally generated from sepia.rs, written here in Java on the
 * RenderScript support API: invoke_filter turns each pixel of gIn to its grey, adds twice the
 * depth to red and the depth to green, takes the intensity off blue, and writes the result to
 * gOut.
 */
package rs.hellocompute;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

public class ScriptC_sepia extends FilterScript {

    private float depth;
    private float intensity;

    public ScriptC_sepia(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    public void set_depth(float v) {
        depth = v;
    }

    public void set_intensity(float v) {
        intensity = v;
    }

    @Override
    int filter(int p) {
        float grey = luminance(p);
        return argb(p, grey + 2 * depth, grey + depth, grey - intensity);
    }
}
