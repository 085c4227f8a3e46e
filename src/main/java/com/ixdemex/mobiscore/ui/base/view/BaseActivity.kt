/*
 * Gives every screen the shared main and base view models, the preferences and a fixed start-up
 * order. Subclasses override initVMObservers to subscribe and onViewsReady to start work, and both
 * run after the subclass's onCreate has set up its views.
 */
package com.ixdemex.mobiscore.ui.base.view

import android.app.Activity
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixdemex.mobiscore.data.local.LocalDataManager
import com.ixdemex.mobiscore.ui.home.MainVM
import com.ixdemex.mobiscore.utils.KeyboardUtils
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Base of every screen: after the subclass's onCreate it wires the view-model observers once, then
 * tells the screen that its views are ready.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Resolved lazily through Koin on first use, and held in this activity's ViewModel store.
     */
    val mainViewModel: MainVM by viewModel()
    val baseViewModel: BaseViewModel by viewModel()
    val prefs: LocalDataManager by inject()
    private var observersReady = false

    /**
     * onPostCreate runs after onCreate and onStart. The flag makes the wiring run at most once per
     * activity instance.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (!observersReady) {
            observersReady = true
            initVMObservers()
            onViewsReady()
        }
    }

    open fun initVMObservers() {}

    open fun onViewsReady() {}

    abstract fun onError(error: String)

    fun hideKeyboard() {
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Treats a destroyed activity like a finishing one, so callers can skip UI work in either
     * case.
     */
    fun isActivityFinishing(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}
