/*
 * A language-selection entry screen that lets the user pick Arabic, English or French and links to
 * registration, login, favourites and the terms and privacy pages. The constructor registers a
 * lazy Koin view model. onCreate sets the layout, and onPostCreate then sets the layout direction
 * and calls setupViews, so every view lookup runs after the content view exists. Choosing a
 * different language saves its code, applies the locale and replaces this activity with a new
 * instance. findCachedViewById keeps looked-up views in a map for reuse.
 */
package com.ixdemex.mobiscore.ui.languageScreen.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ViewIds;
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;
import com.ixdemex.mobiscore.ui.languageScreen.LanguageViewModel;
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity;
import com.ixdemex.mobiscore.ui.login.view.LoginActivity;
import com.ixdemex.mobiscore.ui.news.NewsReadMoreActivity;
import com.ixdemex.mobiscore.ui.register.view.RegistrationActivity;
import com.ixdemex.mobiscore.utils.KeyboardUtils;
import com.ixdemex.mobiscore.utils.LocaleContextWrapper;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.androidx.viewmodel.compat.ViewModelCompat;

import java.util.HashMap;
import java.util.Locale;

public final class LanguageActivity extends BaseActivity {
    /**
     * Filled in setupViews in the order Arabic, English, French, which must match the
     * position-to-code mapping in the selection listener.
     */
    public android.widget.ArrayAdapter<java.lang.String> languageArrayAdapter;
    /**
     * Created on first lookup; maps view ids to views, and an id whose view is missing is stored
     * as null, so it is searched again on each call.
     */
    private java.util.HashMap viewCache;
    /**
     * Created in the constructor but only resolved on the first getViewModel call.
     */
    private final kotlin.Lazy viewModelDelegate;
    
    private final void setupViews() {
        // Reports the screen as "Language" with the class's simple name, LanguageActivity.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "Language",
                Reflection.getOrCreateKotlinClass(LanguageActivity.class).getSimpleName());
        App.Companion.setLanguageScreenShown(true);
        overridePendingTransition(R.anim.open_translate_animation, R.anim.close_scale_animation);
        languageArrayAdapter = new ArrayAdapter<>(this, R.layout.layout_spinner_text,
                CollectionsKt.listOf(new String[]{getString(R.string.language_arabic),
                        getString(R.string.language_english),
                        getString(R.string.language_french)}));
        languageArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
        // Each use of the spinner is null-checked, so a layout without it still gets its buttons
        // wired below.
        Spinner languageSpinner = (Spinner) findCachedViewById(ViewIds.language_spinner);
        if (languageSpinner != null) {
            languageSpinner.setAdapter(languageArrayAdapter);
        }
        // Spinner positions: 0 Arabic, 1 English, 2 French
        if (getViewModel().getCurrentLanguage().length() == 0) {
            // No language chosen yet: preselect the device language, English otherwise
            String language = Locale.getDefault().getLanguage();
            // For example, a device language of "fr" gives position 2, while "de" leaves position
            // 1 (English).
            int position = 1;
            if (language != null) {
                switch (language) {
                    case "ar":
                        position = 0;
                        break;
                    case "fr":
                        position = 2;
                        break;
                }
            }
            if (languageSpinner != null) {
                languageSpinner.setSelection(position);
            }
        } else {
            // A stored code other than ar, en or fr leaves the spinner's selection unchanged.
            switch (getViewModel().getCurrentLanguage()) {
                case "ar":
                    if (languageSpinner != null) {
                        languageSpinner.setSelection(0);
                    }
                    break;
                case "en":
                    if (languageSpinner != null) {
                        languageSpinner.setSelection(1);
                    }
                    break;
                case "fr":
                    if (languageSpinner != null) {
                        languageSpinner.setSelection(2);
                    }
                    break;
            }
        }
        // Seeds "ar" as the default language only when none is stored, so later runs keep the
        // existing value.
        if (getViewModel().getPreferences().getDefaultLanguage().length() == 0) {
            getBaseViewModel().getPreferences().setDefaultLanguage("ar");
        }
        if (languageSpinner != null) {
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String language;
                    // Positions 0, 1 and 2 map to "ar", "en" and "fr", and any other position is
                    // ignored.
                    if (position == 0) {
                        language = "ar";
                    } else if (position == 1) {
                        language = "en";
                    } else if (position == 2) {
                        language = "fr";
                    } else {
                        return;
                    }
                    LanguageViewModel viewModel = LanguageActivity.viewModelOf(LanguageActivity.this);
                    // Choosing the language already saved in preferences does nothing, which also
                    // covers the callback the spinner raises for its initial selection.
                    if (Intrinsics.areEqual(viewModel.getPreferences().getLanguage(), language)) {
                        return;
                    }
                    if (viewModel.getCurrentLanguage().length() > 0) {
                        LanguageActivity.this.setFinish(true);
                    }
                    // The code is saved and the locale applied before the screen is finished and
                    // started again.
                    viewModel.getPreferences().setLanguage(language);
                    KeyboardUtils.setLocale(LanguageActivity.this, language);
                    // Restart the screen so the new locale is applied
                    LanguageActivity.this.finish();
                    LanguageActivity.this.startActivity(new Intent(LanguageActivity.this, LanguageActivity.class));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Each button starts another screen and leaves this one on the back stack. Start now opens
        // favourites with the league type and a false flag.
        findCachedViewById(ViewIds.create_account_btn).setOnClickListener(v ->
                startActivity(new Intent(this, RegistrationActivity.class)));
        findCachedViewById(ViewIds.start_now_btn).setOnClickListener(v ->
                startActivity(NewFavouritesActivity.Companion.createIntent(this,
                        NewFavouritesActivity.FavouriteType.LEAGUE.getValue(), false)));
        findCachedViewById(ViewIds.sign_in_container).setOnClickListener(v ->
                startActivity(new Intent(this, LoginActivity.class)));
        // The terms and privacy links open URLs from string resources in the news reader screen.
        findCachedViewById(ViewIds.tv_terms).setOnClickListener(v ->
                startActivity(NewsReadMoreActivity.companion.createIntentWithUrl(this, getString(R.string.terms_url), null, false, "")));
        findCachedViewById(ViewIds.tv_privacy).setOnClickListener(v ->
                startActivity(NewsReadMoreActivity.companion.createIntentWithUrl(this, getString(R.string.privacy_url), null, false, "")));
    }
    
    @java.lang.Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set here because onPostCreate looks up views from it.
        setContentView(R.layout.activity_language);
        App.Companion.setContext(this);
    }
    
    @java.lang.Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The direction is set before setupViews wires the views.
        configScreenDirection();
        setupViews();
    }
    
    @java.lang.Override
    protected void attachBaseContext(android.content.Context newBase) {
        // attachBaseContext runs before onCreate and wraps the context with the device's default
        // locale.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Fall back to English when the device reports no language
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase,
                language.length() == 0 ? new Locale("en") : Locale.getDefault()));
    }
    
    @java.lang.Override
    public void onViewsReady() {
    }
    
    @java.lang.Override
    public void onError(java.lang.String error) {
    }
    
    private final void configScreenDirection() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // Only "ar" gives right-to-left layout. Any other value, including an empty one, gives
        // left-to-right.
        if (Intrinsics.areEqual(getViewModel().getCurrentLanguage(), "ar")) {
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            decorView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
    
    public final void setFinish(boolean finish) {
    }
    
    private final LanguageViewModel getViewModel() {
        // The first call resolves the lazy delegate, and later calls return the same instance.
        return (LanguageViewModel) viewModelDelegate.getValue();
    }
    
    public LanguageActivity() {
        super();
        viewModelDelegate = ViewModelCompat.viewModel(this, LanguageViewModel.class);
    }
    
    /**
     * The first call for an id goes through findViewById. Later calls for the same id return the
     * cached view without searching the hierarchy again.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
    
    /**
     * Static accessor the anonymous selection listener uses to reach the private getViewModel.
     */
    public static final LanguageViewModel viewModelOf(LanguageActivity activity) {
        return activity.getViewModel();
    }
    
    /**
     * Single shared factory. Its private constructor keeps other code from creating more.
     */
    public static final com.ixdemex.mobiscore.ui.languageScreen.view.LanguageActivity.IntentFactory intentFactory = new IntentFactory();
    
    public static final class IntentFactory {
        
        public final android.content.Intent createIntent(android.content.Context context) {
            // A plain intent for this screen, with no extras or flags.
            return new Intent(context, LanguageActivity.class);
        }
        
        private IntentFactory() {
            super();
        }
    }
}
