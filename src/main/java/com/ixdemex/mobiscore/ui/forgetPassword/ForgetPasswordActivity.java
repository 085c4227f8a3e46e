/*
 * Hosts the password reset flow. On creation it logs the screen to Firebase Analytics, inflates
 * the layout and places one email verification fragment in the container. The view model is
 * resolved lazily through Koin and, once initVMObservers runs, gets this activity as its
 * callbacks. A verified email moves the fragment on to code verification, a reset password closes
 * the activity, and an error appears as a short snackbar over the fragment container. View lookups
 * go through a per-activity id cache.
 */
package com.ixdemex.mobiscore.ui.forgetPassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.android.material.snackbar.Snackbar;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ViewIds;
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity;
import com.ixdemex.mobiscore.ui.forgetPassword.fragments.EmailVerificationFragment;
import com.ixdemex.mobiscore.utils.Extensions.SnackbarExtensions;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import org.koin.androidx.viewmodel.compat.ViewModelCompat;

public final class ForgetPasswordActivity extends BaseActivity
        implements ForgetPasswordCallbacks {
    public static final Companion Companion = new Companion();
    /**
     * Built once with the activity, so the same fragment instance serves both the email step and
     * the code step that onEmailVerified switches it to.
     */
    private final EmailVerificationFragment emailVerificationFragment = EmailVerificationFragment.Companion.newInstance();
    private final Lazy<ForgetPasswordVM> viewModelDelegate;
    private HashMap<Integer, View> viewCache;

    public ForgetPasswordActivity() {
        // Lazily resolved view model
        viewModelDelegate = ViewModelCompat.viewModel(this, ForgetPasswordVM.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this)
                .setCurrentScreen(this, "ForgetPassword", NewFavouritesActivity.class.getSimpleName());

        this.setContentView(R.layout.activity_forget_password);
        // The "email_verification" tag lets this fragment be found later by tag. Replace drops the
        // one a recreated screen restores, so only this field's fragment shows.
        this.getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.open_translate_animation, R.anim.close_scale_animation)
                .replace(R.id.forget_password_fragment_container, emailVerificationFragment, "email_verification")
                .commit();
    }

    /**
     * The first call resolves the view model through the lazy delegate, and later calls return
     * that same instance.
     */
    public final ForgetPasswordVM getViewModel() {
        return viewModelDelegate.getValue();
    }

    @Override
    public void onEmailVerified(String message) {
        // The message is not used; the fragment itself changes to its code verification step.
        emailVerificationFragment.showCodeVerification();
    }

    @Override
    public void onPasswordReset(String message) {
        // The message is dropped and the activity simply closes.
        finish();
    }

    @Override
    public void onError(String error) {
        // The lookup yields null if the id is not in the current layout, and the check below then
        // skips the snackbar.
        FrameLayout layout = (FrameLayout) this.findViewCached(ViewIds.forget_password_fragment_container);
        if (layout != null) {
            SnackbarExtensions.showSnackbar(layout, error, Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public void initVMObservers() {
        // Passes this activity, as its ForgetPasswordCallbacks, to the view model.
        this.getViewModel().setCallbacks(this);
    }

    // Looks up a view once and caches it by id.
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        // A null lookup is stored too, but get returns null for it again, so a missing view is
        // searched for on every call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * No extras are added, so the screen starts with no input.
         */
        public final Intent createIntent(Context context) {
            Intent intent = new Intent(context, ForgetPasswordActivity.class);
            return intent;
        }
    }
}
