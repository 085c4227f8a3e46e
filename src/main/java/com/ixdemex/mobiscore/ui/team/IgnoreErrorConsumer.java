/*
 * Supplies one shared RxJava error handler that does nothing with the Throwable; the private
 * constructor makes callers use the static instance.
 */
package com.ixdemex.mobiscore.ui.team;

import io.reactivex.functions.Consumer;

// Swallows errors from the ad countdown subscription.
final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {
    public static final IgnoreErrorConsumer instance = new IgnoreErrorConsumer();

    private IgnoreErrorConsumer() {
    }

    @Override
    public final void accept(Throwable throwable) {
    }
}
