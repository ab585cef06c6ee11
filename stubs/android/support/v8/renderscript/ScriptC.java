/*
 * Stand-in for the RenderScript support library's ScriptC: the base of the app's scripts, which
 * here are Java classes that work on the allocations' pixels themselves, so it keeps nothing.
 */
package android.support.v8.renderscript;

import android.content.res.Resources;

public class ScriptC {

    protected ScriptC(RenderScript rs) {
    }

    protected ScriptC(RenderScript rs, Resources resources, int resourceID) {
    }
}
