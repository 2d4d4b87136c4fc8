// Stand-in written for this app: replaces the support library's ScriptIntrinsicBlur (android.support.v8.renderscript),
// which no registry serves. Blurs the input's pixels into the output's: three box blurs in each direction, which
// together come close to a gaussian blur of the given radius (up to 25).
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) throw new IllegalArgumentException("radius out of range (0 < r <= 25)");
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation out) {
        int w = input.width, h = input.height, r = Math.max(1, Math.round(radius / 2));
        if (out.width != w || out.height != h) throw new IllegalArgumentException("allocation sizes differ");
        int[] a = input.pixels.clone(), b = new int[a.length];
        for (int i = 0; i < 3; i++) {
            box(a, b, w, h, r, true);
            box(b, a, w, h, r, false);
        }
        System.arraycopy(a, 0, out.pixels, 0, a.length);
    }

    /** Averages each pixel with the r pixels on either side along rows (or columns), edges repeated. */
    private static void box(int[] src, int[] dst, int w, int h, int r, boolean rows) {
        int lines = rows ? h : w, len = rows ? w : h, step = rows ? 1 : w, div = 2 * r + 1;
        for (int l = 0; l < lines; l++) {
            int base = rows ? l * w : l;
            int[] sum = new int[4];
            for (int i = -r; i <= r; i++) add(sum, src[base + Math.max(0, Math.min(len - 1, i)) * step], 1);
            for (int i = 0; i < len; i++) {
                int half = div / 2;
                dst[base + i * step] = (sum[0] + half) / div << 24 | (sum[1] + half) / div << 16 | (sum[2] + half) / div << 8 | (sum[3] + half) / div;
                add(sum, src[base + Math.min(len - 1, i + r + 1) * step], 1);
                add(sum, src[base + Math.max(0, i - r) * step], -1);
            }
        }
    }

    private static void add(int[] sum, int p, int sign) {
        sum[0] += sign * (p >>> 24);
        sum[1] += sign * (p >> 16 & 255);
        sum[2] += sign * (p >> 8 & 255);
        sum[3] += sign * (p & 255);
    }
}
