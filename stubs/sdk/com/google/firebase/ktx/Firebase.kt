/*
 * Stand-in for Firebase's Kotlin extensions (firebase-common-ktx), which are not served here:
 * the Firebase entry point that the ktx extensions hang on.
 */
package com.google.firebase.ktx

object Firebase
