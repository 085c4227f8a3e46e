/*
 * The JvmName makes these top-level functions static methods of a Java class SnackbarExtensions;
 * setupSnackbar ties two LiveData observers to one snackbar, both bound to the owner's lifecycle.
 */
@file:JvmName("SnackbarExtensions")

package com.ixdemex.mobiscore.utils.Extensions

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.ixdemex.mobiscore.R

/** Shows the text in a snackbar on the view. */
fun showSnackbar(view: View, text: String, duration: Int) {
    Snackbar.make(view, text, duration).show()
}

/**
 * Shows each message the view model sends in a snackbar with a retry action. The action sets
 * retry to true, which the screen or view model observes to try again; a retry started elsewhere
 * dismisses the snackbar.
 */
fun setupSnackbar(view: View, owner: LifecycleOwner, retry: MutableLiveData<Boolean>, message: LiveData<String>, duration: Int) {
    // Only the newest snackbar is kept, so a retry dismisses the one last shown; earlier ones run
    // out their duration.
    var snackbar: Snackbar? = null
    // LiveData hands a new observer its current value, so a message already set shows at once;
    // null or empty text shows nothing.
    message.observe(owner, Observer { text ->
        if (text.isNullOrEmpty()) return@Observer
        snackbar = Snackbar.make(view, text, duration).setAction(R.string.retry) { retry.value = true }
        snackbar?.show()
    })
    // The action's own true arrives here too; false or null, as when the flag is reset, leaves the
    // snackbar showing.
    retry.observe(owner, Observer { if (it == true) snackbar?.dismiss() })
}
