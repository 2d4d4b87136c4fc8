// Stand-in written for this app: replaces the support library's RenderScript (android.support.v8.renderscript), which no
// registry serves. The computations of this stand-in run in plain Java, so the context holds nothing.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
