/*
 * The app's saturation kernel, normally generated from saturation.rs, written here in Java on
 * the RenderScript support API: forEach_saturation mixes each pixel of the input with its
 * luminance by saturationValue (0 grey, 1 unchanged, 2 doubled) and writes the result to the
 * output.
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
        FilterScript.map(ain, aout, p -> {
            float luminance = FilterScript.luminance(p);
            return FilterScript.argb(p, luminance + (FilterScript.red(p) - luminance) * saturationValue,
                    luminance + (FilterScript.green(p) - luminance) * saturationValue,
                    luminance + (FilterScript.blue(p) - luminance) * saturationValue);
        });
    }
}
