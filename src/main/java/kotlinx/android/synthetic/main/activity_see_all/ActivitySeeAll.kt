/*
 * Mirrors activity_search's properties, plus the see_all views and no_results_tv, in a package of
 * its own; the shared names clash if both packages are imported into one file, which then needs
 * import aliases.
 */
package kotlinx.android.synthetic.main.activity_see_all

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixdemex.mobiscore.R

// The views of activity_see_all as the Kotlin Android Extensions plugin would give them.
val Activity.see_all_swipe: SwipeRefreshLayout get() = findViewById(R.id.see_all_swipe)
val Activity.see_all_ns: NestedScrollView get() = findViewById(R.id.see_all_ns)
val Activity.title_tv: TextView get() = findViewById(R.id.title_tv)
val Activity.connection_errors_tv: TextView get() = findViewById(R.id.connection_errors_tv)
/**
 * Only this layout declares no_results_tv; reading it on a screen without that id fails the
 * non-null check.
 */
val Activity.no_results_tv: TextView get() = findViewById(R.id.no_results_tv)
val Activity.see_all_rv: RecyclerView get() = findViewById(R.id.see_all_rv)
val Activity.favourites_search_et: EditText get() = findViewById(R.id.favourites_search_et)
val Activity.close_search_iv: ImageView get() = findViewById(R.id.close_search_iv)
val Activity.search_back_iv: ImageView get() = findViewById(R.id.search_back_iv)
