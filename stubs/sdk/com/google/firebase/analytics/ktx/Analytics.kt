/*
 * Stand-in for Firebase Analytics' Kotlin extensions (firebase-analytics-ktx), which are not
 * served here: Firebase.analytics gives the in-memory analytics stand-in.
 */
@file:JvmName("AnalyticsKt")

package com.google.firebase.analytics.ktx

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.ktx.Firebase

val Firebase.analytics: FirebaseAnalytics
    get() = FirebaseAnalytics.getInstance(null)
