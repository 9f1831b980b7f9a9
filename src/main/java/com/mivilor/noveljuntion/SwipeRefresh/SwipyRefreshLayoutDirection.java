package com.mivilor.noveljuntion.SwipeRefresh;

/**
 * Enum used to know where the loading is currently occurring.
 */
public enum SwipyRefreshLayoutDirection {
    TOP(0),
    BOTTOM(1),
    BOTH(2);

    /**
     * getFromInt matches on this code, so codes must stay unique.
     */
    private int mValue;

    SwipyRefreshLayoutDirection(final int value) {
        this.mValue = value;
    }

    public static SwipyRefreshLayoutDirection getFromInt(int value) {
        for (SwipyRefreshLayoutDirection mode : values()) {
            if (mode.mValue == value)
                return mode;
        }
        // Unknown codes fall back to BOTH instead of failing.
        return BOTH;
    }
}
