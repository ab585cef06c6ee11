/*
 * Stand-in for the RenderScript support library's RenderScript context: there is no device
 * renderer here, so a context holds nothing and the scripts run as plain Java.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context ctx) {
        return new RenderScript();
    }

    public void destroy() {
        // A context here holds nothing to release.
    }
}
