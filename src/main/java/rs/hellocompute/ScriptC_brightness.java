/*
 * The app's brightness filter, normally generated from brightness.rs, written here in Java on
 * the RenderScript support API: invoke_filter adds the brightness to each colour channel of gIn
 * and writes the result to gOut.
 */
package rs.hellocompute;

import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

public class ScriptC_brightness extends FilterScript {

    private float brightness;

    public ScriptC_brightness(RenderScript rs, Resources resources, int id) {
        super(rs, resources, id);
    }

    public void set_brightness(float v) {
        brightness = v;
    }

    @Override
    int filter(int p) {
        return argb(p, red(p) + brightness, green(p) + brightness, blue(p) + brightness);
    }
}
