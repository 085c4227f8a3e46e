/*
 * Shows the activity_match layout and nothing more; onError has an empty body, so errors sent to
 * this screen show nothing.
 */
package com.ixdemex.mobiscore.ui.match.view

import android.os.Bundle
import com.ixdemex.mobiscore.R
import com.ixdemex.mobiscore.ui.base.view.BaseActivity

/** The match screen; here only a screen that opens (push notifications start it). */
class MatchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_match)
    }

    override fun onError(error: String) {}
}
