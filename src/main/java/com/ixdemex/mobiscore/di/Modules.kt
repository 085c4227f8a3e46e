/*
 * Declares the Koin graph. A single entry makes one shared instance; a viewModel entry makes a
 * view model held by the ViewModel store of the screen that asks; factory makes a new instance on
 * every request. Each get() is filled by type from this module, so the ApiService is built from
 * the shared LocalDataManager.
 */
package com.ixdemex.mobiscore.di

import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.remote.ApiClient
import com.ixdemex.mobiscore.data.repository.FavouritesRepository
import com.ixdemex.mobiscore.ui.base.view.BaseViewModel
import com.ixdemex.mobiscore.ui.favourites.FavouritesVM
import com.ixdemex.mobiscore.ui.forgetPassword.ForgetPasswordVM
import com.ixdemex.mobiscore.ui.home.MainVM
import com.ixdemex.mobiscore.ui.home.view.games.GamesViewModel
import com.ixdemex.mobiscore.ui.home.view.trending.fragments.VideoAdapter
import com.ixdemex.mobiscore.ui.languageScreen.LanguageViewModel
import com.ixdemex.mobiscore.ui.league.LeagueVM
import com.ixdemex.mobiscore.ui.login.LoginVM
import com.ixdemex.mobiscore.ui.player.PlayerVM
import com.ixdemex.mobiscore.ui.register.AuthViewModel
import com.ixdemex.mobiscore.ui.search.SearchViewModel
import com.ixdemex.mobiscore.ui.splash.SplashViewModel
import com.ixdemex.mobiscore.ui.team.TeamVM
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/** Everything the screens get injected: preferences, the API, repositories, view models. */
val appModule = module {
    single { LocalDataManager(androidContext()) }
    // Built once, on first request, so the base URL read at that moment stays for the whole
    // process.
    single { ApiClient.create(get()) }
    viewModel { BaseViewModel(get()) }
    viewModel { MainVM(get()) }
    viewModel { LanguageViewModel(get()) }
    viewModel { LoginVM(get(), get()) }
    viewModel { AuthViewModel(get(), get()) }
    viewModel { ForgetPasswordVM(get()) }
    viewModel { FavouritesVM(get(), get()) }
    viewModel { TeamVM(get(), get()) }
    viewModel { GamesViewModel(get()) }
    viewModel { SplashViewModel(get(), get()) }
    // Its place after the view models has no effect, because Koin resolves each get() only when an
    // instance is first requested.
    single { FavouritesRepository(get(), get()) }
    viewModel { SearchViewModel(get(), get(), get()) }
    viewModel { LeagueVM(get()) }
    viewModel { PlayerVM(get(), get()) }
    // As a factory, every injection gets a new VideoAdapter, so no two lists share one.
    factory { VideoAdapter() }
}
