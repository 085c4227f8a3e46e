package com.ixdemex.mobiscore.ui.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ViewIds;
import com.ixdemex.mobiscore.data.models.Games.Games;
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.home.view.games.GamesAdapter;
import com.ixdemex.mobiscore.ui.home.view.games.GamesViewModel;

import kotlin.Lazy;
import kotlin.Metadata;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.koin.androidx.viewmodel.compat.ViewModelCompat;

import java.util.HashMap;
import java.util.List;

@Metadata(d1 = "\u00004\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\u0018\0 \u00162\u00020\u0001:\u0001\u0016B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\r\u001a\u00020\u000eH\u0016J\u0012\u0010\u000f\u001a\u00020\u000e2\b\u0010\u0010\u001a\u0004\u0018\u00010\u0011H\u0014J\u0010\u0010\u0012\u001a\u00020\u000e2\u0006\u0010\u0013\u001a\u00020\u0014H\u0016J\u0006\u0010\u0015\u001a\u00020\u000eR\u0011\u0010\u0003\u001a\u00020\u0004\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u001b\u0010\u0007\u001a\u00020\b8FX\u0086\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000b\u0010\f\u001a\u0004\b\t\u0010\n\u00a8\u0006\u0017", d2 = {"Lcom/ixdemex/mobiscore/ui/game/GamesActivity;", "Lcom/ixdemex/mobiscore/ui/base/view/BaseActivity;", "()V", "gamesAdapter", "Lcom/ixdemex/mobiscore/ui/home/view/games/GamesAdapter;", "getGamesAdapter", "()Lcom/ixdemex/mobiscore/ui/home/view/games/GamesAdapter;", "gamesViewModel", "Lcom/ixdemex/mobiscore/ui/home/view/games/GamesViewModel;", "getGamesViewModel", "()Lcom/ixdemex/mobiscore/ui/home/view/games/GamesViewModel;", "gamesViewModel$delegate", "Lkotlin/Lazy;", "initVMObservers", "", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onError", "error", "", "setUpViews", "Companion", "app_release"}, mv = {1, 1, 15})
public final class GamesActivity extends BaseActivity {

    private final GamesAdapter gamesAdapter = new GamesAdapter();
    private final Lazy gamesViewModelDelegate = ViewModelCompat.viewModel(this, GamesViewModel.class);
    private HashMap viewCache;

    /* Looks up a view by id and caches it for later calls. */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        view = findViewById(id);
        this.viewCache.put(id, view);
        return view;
    }

    @Override
    public void initVMObservers() {
        getGamesViewModel().getGames().observe(this, new Observer<List<Games.Game>>() {
            @Override
            public void onChanged(List<Games.Game> list) {
                if (!list.isEmpty()) {
                    TextView errorView = (TextView) GamesActivity.this.findCachedViewById(ViewIds.connection_errors_tv);
                    if (errorView != null) {
                        errorView.setVisibility(View.GONE);
                    }
                    GamesActivity.this.getGamesAdapter().setGames(list);
                    GamesActivity.this.getGamesAdapter().setOptions(GamesActivity.this.getGamesViewModel().getSettings().getOptions());
                    GamesActivity.this.getGamesAdapter().notifyDataSetChanged();
                } else {
                    TextView errorView = (TextView) GamesActivity.this.findCachedViewById(ViewIds.connection_errors_tv);
                    if (errorView != null) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                    TextView errorText = (TextView) GamesActivity.this.findCachedViewById(ViewIds.connection_errors_tv);
                    if (errorText != null) {
                        errorText.setText(GamesActivity.this.getText(R.string.empty_data));
                    }
                }
            }
        });
        getGamesViewModel().getError().observe(this, new Observer<Pair<Integer, Integer>>() {
            @Override
            public void onChanged(Pair<Integer, Integer> error) {
                TextView errorView = (TextView) GamesActivity.this.findCachedViewById(ViewIds.connection_errors_tv);
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                }
                TextView errorText = (TextView) GamesActivity.this.findCachedViewById(ViewIds.connection_errors_tv);
                if (errorText != null) {
                    errorText.setText(GamesActivity.this.getText(error.getFirst().intValue()));
                }
            }
        });
        getGamesViewModel().getLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean loading) {
                if (loading) {
                    ShimmerFrameLayout shimmer = (ShimmerFrameLayout) GamesActivity.this.findCachedViewById(ViewIds.shimmer_videos);
                    if (shimmer != null) {
                        shimmer.setVisibility(View.VISIBLE);
                    }
                    ShimmerFrameLayout shimmerLayout = (ShimmerFrameLayout) GamesActivity.this.findCachedViewById(ViewIds.shimmer_videos);
                    if (shimmerLayout != null) {
                        shimmerLayout.startShimmer();
                    }
                } else {
                    ShimmerFrameLayout shimmer = (ShimmerFrameLayout) GamesActivity.this.findCachedViewById(ViewIds.shimmer_videos);
                    if (shimmer != null) {
                        shimmer.setVisibility(View.GONE);
                    }
                    SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) GamesActivity.this.findCachedViewById(ViewIds.game_swipe);
                    if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
    }

    public final GamesAdapter getGamesAdapter() {
        return this.gamesAdapter;
    }

    public final GamesViewModel getGamesViewModel() {
        return (GamesViewModel) this.gamesViewModelDelegate.getValue();
    }

    public final void setUpViews() {
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "GamesActivity", Reflection.getOrCreateKotlinClass(MainActivity.class).getSimpleName());
        RecyclerView recyclerView = (RecyclerView) findCachedViewById(ViewIds.gamesRV);
        recyclerView.setAdapter(this.gamesAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) findCachedViewById(ViewIds.game_swipe);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    GamesActivity.this.getGamesViewModel().refreshGames();
                }
            });
        }
        /* Opens the selected game in GameActivity. */
        final class OnGameClick extends Lambda implements Function2 {
            OnGameClick() {
                super(2);
            }

            @Override
            public Object invoke(Object url, Object name) {
                invoke((String) url, (String) name);
                return Unit.INSTANCE;
            }

            public final void invoke(String url, String name) {
                Activity activity = GamesActivity.this;
                activity.startActivity(GameActivity.Companion.createIntent(activity, url, name));
            }
        }
        this.gamesAdapter.setOnGameClickListener(new OnGameClick());
        ((ImageView) findCachedViewById(ViewIds.back_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GamesActivity.this.onBackPressed();
            }
        });
        TextView textView = (TextView) findCachedViewById(ViewIds.game_name_tv);
        textView.setText(getString(R.string.mini_games));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fragment_games);
        setUpViews();
    }

    @Override
    public void onError(String error) {
    }
}
