/*
 * Both executors sit in the companion, so every BackgroundExecutor instance returns the same
 * thread pool and the same main-thread poster.
 */
package com.ixdemex.mobiscore.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/** Where work runs: network calls on a background pool, results on the main thread. */
class BackgroundExecutor {

    fun networkIO(): Executor = network

    fun mainThread(): Executor = main

    companion object {
        /**
         * Three threads: further tasks wait in the pool's queue until one is free.
         */
        private val network: Executor = Executors.newFixedThreadPool(3)
        /**
         * Each task is posted through the main looper, so main-thread tasks run in the order
         * submitted.
         */
        private val main = Executor { Handler(Looper.getMainLooper()).post(it) }
    }
}
