// Stand-in written for this app: replaces the support library's renderscript Element (android.support.v8.renderscript),
// which no registry serves. Only the 4 x 8-bit (ARGB pixel) element exists here.
package android.support.v8.renderscript;

public class Element {
    private static final Element U8_4 = new Element();

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return U8_4;
    }
}
