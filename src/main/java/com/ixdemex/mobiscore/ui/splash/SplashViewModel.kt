/*
 * Hands the screens the stored settings through LocalDataManager, and each getter reads it at the
 * moment it is called. loadAbTests fetches the A/B tests and posts them on the main thread;
 * getAbTests exposes them read-only. A failed fetch is dropped, so observers then never receive a
 * value.
 */
package com.ixdemex.mobiscore.ui.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.data.models.AbTests
import com.ixdemex.mobiscore.data.remote.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/** The app-wide settings and session the screens read, and the A/B tests from the backend. */
class SplashViewModel(private val api: ApiService, private val preferences: LocalDataManager) : ViewModel() {
    private val disposables = CompositeDisposable()
    /**
     * Mutable only inside this class; other code sees it as LiveData through getAbTests.
     */
    private val abTests = MutableLiveData<List<AbTests>>()

    fun getAppPreferences(): LocalDataManager = preferences

    fun isLoggedIn(): Boolean = preferences.isLoggedIn()

    /** The language the user chose for the app ("ar", "en" or "fr"). */
    fun getLanguage(): String = preferences.getLanguage()

    fun getNightMode(): Int = preferences.getNightMode()

    fun setNightMode(mode: Int) = preferences.setNightMode(mode)

    /** How the app writes a day, e.g. "Friday 10 May 2024" (see DateFormatter). */
    fun getDatePattern(): String = "EEEE dd MMMM yyyy"

    fun getAbTests(): LiveData<List<AbTests>> = abTests

    fun loadAbTests() {
        disposables.add(api.getAbTests()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ abTests.value = it }, {}))
    }

    override fun onCleared() {
        disposables.clear()
    }
}
