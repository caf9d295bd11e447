/*
 * Seven difficulty steps in ordinal order, EASY1 at 0 through HARD2 at 6.
 */
package com.vallenex.sango.entity.type;

public enum GameDifficulty {
    EASY1, EASY2, EASY3,
    MEDIUM1, MEDIUM2,
    HARD1,
    HARD2;
}
