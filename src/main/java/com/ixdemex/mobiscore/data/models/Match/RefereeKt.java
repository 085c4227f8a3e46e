/*
 * Reports a Referee as empty exactly when its id equals zero.
 */
package com.ixdemex.mobiscore.data.models.Match;

public final class RefereeKt {
    public static final boolean isEmpty(Referee referee) {
        return referee.getId() == 0;
    }
}
