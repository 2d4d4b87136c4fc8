// Stand-in written for this app: replaces CardStackView's CardStackListener (com.yuyakaido.android.cardstackview), which
// no registry serves. What the deck reports: dragging of the top card (direction, 0..1 of the way to a swipe), a card
// swiped away (the manager's top position already points at the next card), a drag let go without a swipe, a new top
// card shown, a card gone. onCardRewound is part of the contract but this deck never rewinds.
package com.yuyakaido.android.cardstackview;

import android.view.View;

public interface CardStackListener {
    void onCardDragging(Direction direction, float ratio);

    void onCardSwiped(Direction direction);

    void onCardRewound();

    void onCardCanceled();

    void onCardAppeared(View view, int position);

    void onCardDisappeared(View view, int position);
}
