package com.ixdemex.mobiscore.di

import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.ui.base.view.BaseViewModel
import com.ixdemex.mobiscore.ui.home.MainVM
import com.ixdemex.mobiscore.ui.languageScreen.LanguageViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Everything the screens get injected: preferences, the API, repositories, view models. */
val appModule = module {
    single { LocalDataManager(androidContext()) }
    single { ApiClient.create(get()) }
    viewModel { BaseViewModel(get()) }
    viewModel { MainVM(get(), get()) } // (ApiService, LocalDataManager)
    viewModel { LanguageViewModel(get()) }
}
