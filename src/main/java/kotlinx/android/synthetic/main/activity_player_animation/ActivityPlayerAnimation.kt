/*
 * Each property is an extension on any Activity that calls findViewById on every read, with no
 * caching, and returns the first view with that id in the activity's current content. Reading one
 * before the layout is set, or on a screen without that id, gets null and fails Kotlin's non-null
 * check; a view of another class under the id fails the cast.
 */
package kotlinx.android.synthetic.main.activity_player_animation

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.ixdemex.mobiscore.R

// The views of activity_player_animation as the Kotlin Android Extensions plugin would give them.
val Activity.player_scene_container: MotionLayout get() = findViewById(R.id.player_scene_container)
/**
 * Typed as plain View, so only View methods are available without a cast.
 */
val Activity.background_image: View get() = findViewById(R.id.background_image)
val Activity.league_back_iv: ImageView get() = findViewById(R.id.league_back_iv)
val Activity.share_player_iv: ImageView get() = findViewById(R.id.share_player_iv)
val Activity.fav_league_iv: ImageView get() = findViewById(R.id.fav_league_iv)
val Activity.player_collapsing_iv: ImageView get() = findViewById(R.id.player_collapsing_iv)
val Activity.player_name_tv: TextView get() = findViewById(R.id.player_name_tv)
val Activity.team_collapsing_iv: ImageView get() = findViewById(R.id.team_collapsing_iv)
val Activity.player_position_team_tv: TextView get() = findViewById(R.id.player_position_team_tv)
/**
 * CustomTabLayout extends TabLayout, so a layout using it still satisfies this property's type.
 */
val Activity.player_tabs: TabLayout get() = findViewById(R.id.player_tabs)
val Activity.player_swipe: SwipeRefreshLayout get() = findViewById(R.id.player_swipe)
val Activity.player_pager: ViewPager2 get() = findViewById(R.id.player_pager)
val Activity.ads: FrameLayout get() = findViewById(R.id.ads)
val Activity.ad_container: LinearLayout get() = findViewById(R.id.ad_container)
val Activity.closeAddBtn: ImageView get() = findViewById(R.id.closeAddBtn)
val Activity.googleAdView: RelativeLayout get() = findViewById(R.id.googleAdView)
