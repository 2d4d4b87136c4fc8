// Stand-in written for this app: replaces SlidingMenu's SlidingActivityHelper (com.jeremyfeinstein.slidingmenu.lib.app),
// which no registry serves. Only holds the activity's SlidingMenu: the app attaches and drives the menu itself.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {
    private SlidingMenu slidingMenu;

    public SlidingActivityHelper(Activity activity) {
    }

    public void setSlidingMenu(SlidingMenu menu) {
        slidingMenu = menu;
    }
}
