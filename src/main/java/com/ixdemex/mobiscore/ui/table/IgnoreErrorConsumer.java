package com.ixdemex.mobiscore.ui.table;

import io.reactivex.functions.Consumer;

/* Swallows errors from the ad countdown stream. */
final class IgnoreErrorConsumer<T> implements Consumer<Throwable> {
    /**
     * One instance serves every subscription, since it holds no state.
     */
    public static final IgnoreErrorConsumer INSTANCE = new IgnoreErrorConsumer();

    IgnoreErrorConsumer() {
    }

    @Override
    public final void accept(Throwable th) {
    }
}
