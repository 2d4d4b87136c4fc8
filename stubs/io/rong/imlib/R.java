/* Stand-in written for this app, replacing the RongCloud IM library's R class: the app looks up its own
   title view through io.rong.imlib.R.id.title, so that id is the app's R.id.title. */
package io.rong.imlib;

public final class R {
    public static final class id {
        public static final int title = com.selbenex.seemore.R.id.title;
    }
}
