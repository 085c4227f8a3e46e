/*
 * Reads the chosen language from the stored preferences for the language screen.
 */
package com.ixdemex.mobiscore.ui.languageScreen

import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.data.local.LocalDataManager

class LanguageViewModel(val preferences: LocalDataManager) : ViewModel() {

    /** The language the user chose, empty before the first choice. */
    fun getCurrentLanguage(): String = preferences.getLanguage()
}
