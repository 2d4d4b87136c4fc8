// Stand-in written for this app: replaces CardStackView's Duration (com.yuyakaido.android.cardstackview), which no
// registry serves. Swipe animation length in milliseconds.
package com.yuyakaido.android.cardstackview;

public enum Duration {
    Slow(500);

    public final int duration;

    Duration(int duration) {
        this.duration = duration;
    }
}
