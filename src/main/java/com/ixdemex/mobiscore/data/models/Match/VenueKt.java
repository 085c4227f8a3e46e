/*
 * Reports a Venue as empty exactly when its id equals zero.
 */
package com.ixdemex.mobiscore.data.models.Match;

public final class VenueKt {
    public static final boolean isEmpty(Venue venue) {
        return venue.getId() == 0;
    }
}
