/*
 * wrap leaves the given context as it is and returns a new one made by createConfigurationContext
 * from a copy of its configuration, so every other setting carries over and only locale and layout
 * direction change.
 */
package com.ixdemex.mobiscore.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/** A context whose resources use the given locale and its layout direction. */
class LocaleContextWrapper(base: Context) : ContextWrapper(base) {
    companion object {
        @JvmStatic
        fun wrap(context: Context, locale: Locale): ContextWrapper {
            val config = Configuration(context.resources.configuration)
            config.setLocale(locale)
            config.setLayoutDirection(locale)
            return LocaleContextWrapper(context.createConfigurationContext(config))
        }
    }
}
