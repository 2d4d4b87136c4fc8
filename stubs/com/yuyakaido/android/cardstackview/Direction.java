// Stand-in written for this app: replaces CardStackView's Direction (com.yuyakaido.android.cardstackview), which no
// registry serves. The side a card leaves to.
package com.yuyakaido.android.cardstackview;

public enum Direction {
    Left, Right
}
