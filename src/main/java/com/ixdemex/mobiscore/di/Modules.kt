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
    viewModel { com.ixdemex.mobiscore.ui.login.LoginVM(get(), get()) } // (ApiService, LocalDataManager)
    viewModel { com.ixdemex.mobiscore.ui.register.AuthViewModel(get(), get()) } // (ApiService, LocalDataManager)
    viewModel { com.ixdemex.mobiscore.ui.forgetPassword.ForgetPasswordVM(get()) } // (ApiService)
    viewModel { com.ixdemex.mobiscore.ui.favourites.FavouritesVM(get(), get()) } // (ApiService, LocalDataManager)
    viewModel { com.ixdemex.mobiscore.ui.team.TeamVM(get(), get()) } // (ApiService, LocalDataManager)
    viewModel { com.ixdemex.mobiscore.ui.home.view.games.GamesViewModel(get()) }
    viewModel { com.ixdemex.mobiscore.ui.splash.SplashViewModel(get(), get()) }
    single { com.ixdemex.mobiscore.data.repository.FavouritesRepository(get(), get()) }
    viewModel { com.ixdemex.mobiscore.ui.search.SearchViewModel(get(), get(), get()) }
    viewModel { com.ixdemex.mobiscore.ui.league.LeagueVM(get()) }
    viewModel { com.ixdemex.mobiscore.ui.player.PlayerVM(get(), get()) }
    factory { com.ixdemex.mobiscore.ui.home.view.trending.fragments.VideoAdapter() }
}
