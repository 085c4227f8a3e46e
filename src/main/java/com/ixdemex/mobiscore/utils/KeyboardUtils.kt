/*
 * Wraps InputMethodManager for the soft keyboard and switches the app's language. setLocale
 * changes the process-wide default locale, so DateFormatter's default follows it, and rewrites
 * existing Resources in place, whereas LocaleContextWrapper.wrap builds a new context instead.
 */
package com.ixdemex.mobiscore.utils

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.util.Locale

object KeyboardUtils {

    /** Hides the soft keyboard from the focused view, or the window when nothing has focus. */
    @JvmStatic
    fun hideKeyboard(activity: Activity) {
        hideKeyboard(activity, activity.currentFocus ?: View(activity))
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity, view: View) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 sets no HIDE_IMPLICIT_ONLY, so the keyboard hides even when the user opened it
        // explicitly.
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    @JvmStatic
    fun showKeyboard(activity: Activity, view: View) {
        // Focus comes first because the input method serves the focused view; an unfocused view
        // gets no keyboard.
        view.requestFocus()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Makes the language the default locale and applies it to the context's and the application's resources. */
    @JvmStatic
    fun setLocale(context: Context, language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        // A set, so when the context is the application itself its one Resources is updated only
        // once.
        for (resources in setOf(context.resources, context.applicationContext.resources)) {
            val config = Configuration(resources.configuration)
            config.setLocale(locale)
            // Direction follows the language, e.g. "ar" gives right to left.
            config.setLayoutDirection(locale)
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
