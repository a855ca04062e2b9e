package pt.talvenor.tools.cardSwipper;

import android.view.View;

/**
 * Events of a swipeable card stack; ratio is how far, from 0 to 1, a card has been dragged.
 */
public interface CardStackListener {

    void onCardDragging(Direction direction, float ratio);

    void onCardSwiped(Direction direction);

    void onCardRewound();

    void onCardCanceled();

    void onCardAppeared(View view, int position);

    void onCardDisappeared(View view, int position);
}
