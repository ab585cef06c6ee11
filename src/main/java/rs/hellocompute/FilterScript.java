/*
 * What the app's filter scripts share, in place of the RenderScript runtime's kernel launch: the
 * gIn and gOut allocations that the app binds, and a pass that maps each ARGB pixel of one
 * allocation into another (channels as 0..1, clamped, alpha kept).
 */
package rs.hellocompute;

import android.content.res.Resources;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

import java.util.function.IntUnaryOperator;

abstract class FilterScript extends ScriptC {

    private Allocation gIn;
    private Allocation gOut;

    FilterScript(RenderScript rs, Resources resources, int id) {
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

    public void invoke_filter() {
        map(gIn, gOut, this::filter);
    }

    /** The filtered ARGB pixel. */
    abstract int filter(int p);

    static void map(Allocation in, Allocation out, IntUnaryOperator f) {
        int[] pixels = new int[in.getType().getX() * in.getType().getY()];
        in.copyTo(pixels);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = f.applyAsInt(pixels[i]);
        }
        out.copyFrom(pixels);
    }

    static float red(int p) {
        return ((p >> 16) & 0xff) / 255f;
    }

    static float green(int p) {
        return ((p >> 8) & 0xff) / 255f;
    }

    static float blue(int p) {
        return (p & 0xff) / 255f;
    }

    static float luminance(int p) {
        return 0.299f * red(p) + 0.587f * green(p) + 0.114f * blue(p);
    }

    /** p's alpha with the given 0..1 channels, clamped. */
    static int argb(int p, float r, float g, float b) {
        return (p & 0xff000000) | (channel(r) << 16) | (channel(g) << 8) | channel(b);
    }

    private static int channel(float v) {
        return Math.round(Math.min(1f, Math.max(0f, v)) * 255f);
    }
}
