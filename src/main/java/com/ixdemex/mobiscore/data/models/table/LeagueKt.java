/*
 * Reports a League as empty exactly when its id equals zero.
 */
package com.ixdemex.mobiscore.data.models.table;

public final class LeagueKt {
    public static final boolean isEmpty(League league) {
        return league.getId() == 0;
    }
}
