package pt.talvenor.tools.cardSwipper;

/**
 * The way a card is dragged or swiped.
 */
public enum Direction {
    Left,
    Right,
    Top,
    Bottom
}
