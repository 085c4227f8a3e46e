package com.ixdemex.mobiscore.ui.base.view

import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.data.local.LocalDataManager

/** The view model every screen has: it reaches the stored preferences. */
class BaseViewModel(val preferences: LocalDataManager) : ViewModel()
