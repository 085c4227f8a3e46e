package com.ixdemex.mobiscore.ui.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.google.android.material.snackbar.Snackbar;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ViewIds;
import com.ixdemex.mobiscore.data.models.Favourites.Favourite;
import com.ixdemex.mobiscore.data.models.Favourites.UserFavourites;
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;
import com.ixdemex.mobiscore.ui.favourites.FavouritesVM;
import com.ixdemex.mobiscore.ui.favourites.fragments.view.FavouritesCallback;
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity;
import com.ixdemex.mobiscore.ui.forgetPassword.ForgetPasswordActivity;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.login.LoginVM;
import com.ixdemex.mobiscore.ui.register.view.RegistrationActivity;
import com.ixdemex.mobiscore.utils.AdUtils;
import com.ixdemex.mobiscore.utils.Extensions.SnackbarExtensions;
import com.ixdemex.mobiscore.utils.KeyboardUtils;
import com.ixdemex.mobiscore.utils.NoChangingBackgroundTextInputLayout;

import kotlin.jvm.internal.Reflection;

import org.koin.androidx.viewmodel.compat.ViewModelCompat;

import kotlin.Lazy;
import kotlin.Metadata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Metadata(d1 = {"\0v\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\b\n\u0002\u0018\u0002\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0004\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0002\b\u0003\n\u0002\u0018\u0002\n\u0002\b\t\u0018\0 @2\u00020\u00012\u00020\u00022\u00020\u0003:\u0001@B\u0005\u00a2\u0006\u0002\u0010\u0004J\b\u0010(\u001a\u00020)H\u0016J\"\u0010*\u001a\u00020)2\u0006\u0010+\u001a\u00020\u00062\u0006\u0010,\u001a\u00020\u00062\b\u0010-\u001a\u0004\u0018\u00010.H\u0014J\u0012\u0010/\u001a\u00020)2\b\u00100\u001a\u0004\u0018\u000101H\u0014J\u0010\u00102\u001a\u00020)2\u0006\u00103\u001a\u000204H\u0016J\u0018\u00105\u001a\u00020)2\u0006\u00106\u001a\u00020\u001b2\u0006\u00107\u001a\u000208H\u0016J\b\u00109\u001a\u00020)H\u0016J\b\u0010:\u001a\u00020)H\u0014J\b\u0010;\u001a\u00020)H\u0002J\u0010\u0010<\u001a\u00020)2\u0006\u0010=\u001a\u00020\u001bH\u0016J\b\u0010>\u001a\u00020\u001bH\u0002J\b\u0010?\u001a\u00020\u001bH\u0002R\u0014\u0010\u0005\u001a\u00020\u0006X\u0086D\u00a2\u0006\b\n\0\u001a\u0004\b\u0007\u0010\bR\u001b\u0010\t\u001a\u00020\n8FX\u0086\u0084\u0002\u00a2\u0006\f\n\u0004\b\r\u0010\u000e\u001a\u0004\b\u000b\u0010\fR\u0019\u0010\u000f\u001a\n \u0011*\u0004\u0018\u00010\u00100\u0010\u00a2\u0006\b\n\0\u001a\u0004\b\u0012\u0010\u0013R\u000e\u0010\u0014\u001a\u00020\u0015X\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\u0016\u001a\u00020\u0017X\u0082.\u00a2\u0006\u0002\n\0R\u000e\u0010\u0018\u001a\u00020\u0019X\u0082.\u00a2\u0006\u0002\n\0R\u001a\u0010\u001a\u001a\u00020\u001bX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u001c\u0010\u001d\"\u0004\b\u001e\u0010\u001fR\u001a\u0010 \u001a\u00020\u001bX\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b!\u0010\u001d\"\u0004\b\"\u0010\u001fR\u001b\u0010#\u001a\u00020$8FX\u0086\u0084\u0002\u00a2\u0006\f\n\u0004\b'\u0010\u000e\u001a\u0004\b%\u0010&\u00a8\u0006A"}, d2 = {"Lcom/ixdemex/mobiscore/ui/login/view/LoginActivity;", "Lcom/ixdemex/mobiscore/ui/base/view/BaseActivity;", "Lcom/ixdemex/mobiscore/ui/login/view/LoginCallback;", "Lcom/ixdemex/mobiscore/ui/favourites/fragments/view/FavouritesCallback;", "()V", "GOOGLE_SIGNIN_REQUEST_CODE", "", "getGOOGLE_SIGNIN_REQUEST_CODE", "()I", "favVM", "Lcom/ixdemex/mobiscore/ui/favourites/FavouritesVM;", "getFavVM", "()Lcom/ixdemex/mobiscore/ui/favourites/FavouritesVM;", "favVM$delegate", "Lkotlin/Lazy;", "fbCallbackManager", "Lcom/facebook/CallbackManager;", "kotlin.jvm.PlatformType", "getFbCallbackManager", "()Lcom/facebook/CallbackManager;", "googleSignInClient", "Lcom/google/android/gms/auth/api/signin/GoogleSignInClient;", "gso", "Lcom/google/android/gms/auth/api/signin/GoogleSignInOptions;", "twitterAuthClient", "Lcom/twitter/sdk/android/core/identity/TwitterAuthClient;", "validEmail", "", "getValidEmail", "()Z", "setValidEmail", "(Z)V", "validPassword", "getValidPassword", "setValidPassword", "viewModel", "Lcom/ixdemex/mobiscore/ui/login/LoginVM;", "getViewModel", "()Lcom/ixdemex/mobiscore/ui/login/LoginVM;", "viewModel$delegate", "initVMObservers", "", "onActivityResult", "requestCode", "resultCode", "data", "Landroid/content/Intent;", "onCreate", "savedInstanceState", "Landroid/os/Bundle;", "onError", "error", "", "onFavouritesRetrieved", "isEmpty", "userFavourites", "Lcom/ixdemex/mobiscore/data/models/Favourites/UserFavourites;", "onLoginSuccess", "onPause", "setupViews", "showSettingUpPrefs", "show", "validateEmail", "validatePassword", "Companion", "app_release"}, mv = {1, 1, 15})
public final class LoginActivity extends BaseActivity implements LoginCallback, FavouritesCallback {
    public static final Launcher Companion = new Launcher();
    private HashMap viewCache;
    private final int GOOGLE_SIGNIN_REQUEST_CODE;
    private final CallbackManager fbCallbackManager;
    private GoogleSignInClient googleSignInClient;
    private GoogleSignInOptions gso;
    private TwitterAuthClient twitterAuthClient;
    private boolean validEmail;
    private boolean validPassword;
    private final Lazy viewModelDelegate;
    private final Lazy favVMDelegate;

    public static final class Launcher {
        private Launcher() {
        }

        public final Intent createIntent(Context context) {
            return new Intent(context, LoginActivity.class);
        }
    }

    public LoginActivity() {
        this.viewModelDelegate = ViewModelCompat.viewModel(this, LoginVM.class);
        this.favVMDelegate = ViewModelCompat.viewModel(this, FavouritesVM.class);
        this.fbCallbackManager = CallbackManager.Factory.create();
        this.GOOGLE_SIGNIN_REQUEST_CODE = 101;
    }

    private final boolean validateEmail() {
        EditText editText = (EditText) findCachedViewById(ViewIds.email_et);
        CharSequence text = editText.getText();
        boolean valid = true;
        boolean emailEmpty = text.length() == 0;
        if (!emailEmpty) {
            EditText editText2 = (EditText) findCachedViewById(ViewIds.email_et);
            if (AdUtils.isValidEmail(editText2.getText().toString())) {
                NoChangingBackgroundTextInputLayout noChangingBackgroundTextInputLayout = (NoChangingBackgroundTextInputLayout) findCachedViewById(ViewIds.email_et_container);
                noChangingBackgroundTextInputLayout.setError(null);
            } else {
                NoChangingBackgroundTextInputLayout noChangingBackgroundTextInputLayout2 = (NoChangingBackgroundTextInputLayout) findCachedViewById(ViewIds.email_et_container);
                noChangingBackgroundTextInputLayout2.setError(getString(R.string.invalid_email));
                valid = false;
            }
        } else {
            NoChangingBackgroundTextInputLayout noChangingBackgroundTextInputLayout3 = (NoChangingBackgroundTextInputLayout) findCachedViewById(ViewIds.email_et_container);
            noChangingBackgroundTextInputLayout3.setError(getString(R.string.email_empty));
            valid = false;
        }
        this.validEmail = valid;
        return valid;
    }

    private final boolean validatePassword() {
        boolean valid = false;
        TextInputEditText textInputEditText = (TextInputEditText) findCachedViewById(ViewIds.password_et);
        Editable text = textInputEditText.getText();
        boolean passwordEmpty = text != null && text.length() == 0;
        if (passwordEmpty) {
            NoChangingBackgroundTextInputLayout noChangingBackgroundTextInputLayout = (NoChangingBackgroundTextInputLayout) findCachedViewById(ViewIds.password_et_container);
            noChangingBackgroundTextInputLayout.setError(getString(R.string.password_empty));
        } else {
            NoChangingBackgroundTextInputLayout noChangingBackgroundTextInputLayout2 = (NoChangingBackgroundTextInputLayout) findCachedViewById(ViewIds.password_et_container);
            noChangingBackgroundTextInputLayout2.setError(null);
            valid = true;
        }
        this.validPassword = valid;
        return valid;
    }

    public final int getGOOGLE_SIGNIN_REQUEST_CODE() {
        return this.GOOGLE_SIGNIN_REQUEST_CODE;
    }

    public final FavouritesVM getFavVM() {
        return (FavouritesVM) this.favVMDelegate.getValue();
    }

    public final LoginVM getViewModel() {
        return (LoginVM) this.viewModelDelegate.getValue();
    }

    public final boolean getValidEmail() {
        return this.validEmail;
    }

    public final boolean getValidPassword() {
        return this.validPassword;
    }

    @Override
    public void initVMObservers() {
        getViewModel().setCallback(this);
        getFavVM().setCallback(this);
        getViewModel().getRetry().observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean retry) {
                ((Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn)).performClick();
            }
        });
        RelativeLayout relativeLayout = (RelativeLayout) findCachedViewById(ViewIds.container);
        if (relativeLayout != null) {
            SnackbarExtensions.setupSnackbar(relativeLayout, this, getViewModel().getRetry(), getViewModel().getSnackbarMessage(), Snackbar.LENGTH_SHORT);
        }
        RelativeLayout relativeLayout2 = (RelativeLayout) findCachedViewById(ViewIds.container);
        if (relativeLayout2 != null) {
            SnackbarExtensions.setupSnackbar(relativeLayout2, this, getFavVM().getRetry(), getFavVM().getSnackbarMessage(), Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TwitterConfig.Builder builder = new TwitterConfig.Builder(this);
        builder.logger(new DefaultLogger(Log.DEBUG));
        builder.twitterAuthConfig(new TwitterAuthConfig(getString(com.ixdemex.mobiscore.R.string.twitter_api_key), getString(com.ixdemex.mobiscore.R.string.twitter_api_secret)));
        builder.debug(true);
        Twitter.initialize(builder.build());
        setContentView(com.ixdemex.mobiscore.R.layout.activity_login);
        setupViews();
        String webClientId = getString(com.ixdemex.mobiscore.R.string.google_web_client_id);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(webClientId).build();
        this.gso = options;
        GoogleSignInClient client = GoogleSignIn.getClient((Activity) this, this.gso);
        this.googleSignInClient = client;
    }

    private final void setupViews() {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.setCurrentScreen(this, "Login", Reflection.getOrCreateKotlinClass(LoginActivity.class).getSimpleName());
        // The login button is enabled only while both fields are valid
        TextWatcher emailWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Button button;
                int colorRes;
                if (LoginActivity.this.validateEmail() && LoginActivity.this.getValidPassword()) {
                    Button loginButton = (Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn);
                    loginButton.setEnabled(true);
                    button = (Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn);
                    colorRes = android.R.color.black;
                } else {
                    Button loginButton = (Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn);
                    loginButton.setEnabled(false);
                    button = (Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn);
                    colorRes = android.R.color.white;
                }
                button.setTextColor(ContextCompat.getColor(LoginActivity.this, colorRes));
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        };
        TextWatcher passwordWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                Button button;
                int colorRes;
                if (LoginActivity.this.getValidEmail() && LoginActivity.this.validatePassword()) {
                    Button loginButton = (Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn);
                    loginButton.setEnabled(true);
                    button = (Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn);
                    colorRes = android.R.color.black;
                } else {
                    Button loginButton = (Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn);
                    loginButton.setEnabled(false);
                    button = (Button) LoginActivity.this.findCachedViewById(ViewIds.login_btn);
                    colorRes = android.R.color.white;
                }
                button.setTextColor(ContextCompat.getColor(LoginActivity.this, colorRes));
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        };
        this.twitterAuthClient = new TwitterAuthClient();
        overridePendingTransition(com.ixdemex.mobiscore.R.anim.open_translate_animation, com.ixdemex.mobiscore.R.anim.close_scale_animation);
        ((EditText) findCachedViewById(ViewIds.email_et)).addTextChangedListener(emailWatcher);
        ((TextInputEditText) findCachedViewById(ViewIds.password_et)).addTextChangedListener(passwordWatcher);
        LoginManager.getInstance().registerCallback(this.fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException exception) {
                RelativeLayout relativeLayout = (RelativeLayout) LoginActivity.this.findCachedViewById(ViewIds.container);
                if (relativeLayout != null) {
                    String message;
                    if (exception == null || (message = exception.getLocalizedMessage()) == null) {
                        message = LoginActivity.this.getString(com.ixdemex.mobiscore.R.string.something_went_wrong);
                    }
                    SnackbarExtensions.showSnackbar(relativeLayout, message, Snackbar.LENGTH_SHORT);
                }
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken;
                String token;
                if (loginResult == null || (accessToken = loginResult.getAccessToken()) == null || (token = accessToken.getToken()) == null) {
                    token = "";
                }
                LoginActivity.this.getViewModel().socialLogin("facebook", token, "");
            }

            @Override
            public void onCancel() {
            }
        });
        ((ImageView) findCachedViewById(ViewIds.login_twitter_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginActivity.this.twitterAuthClient.authorize(LoginActivity.this, new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        LoginVM viewModel = LoginActivity.this.getViewModel();
                        String secret = "";
                        Session session;
                        TwitterAuthToken authToken;
                        String token;
                        if (result == null || (session = result.data) == null || (authToken = (TwitterAuthToken) session.getAuthToken()) == null || (token = authToken.token) == null) {
                            token = "";
                        }
                        if (result != null) {
                            Session resultSession = result.data;
                            if (resultSession != null) {
                                TwitterAuthToken resultToken = (TwitterAuthToken) resultSession.getAuthToken();
                                if (resultToken != null) {
                                    String tokenSecret = resultToken.secret;
                                    if (tokenSecret != null) {
                                        secret = tokenSecret;
                                    }
                                }
                            }
                        }
                        viewModel.socialLogin("twitter", token, secret);
                    }

                    @Override
                    public void failure(TwitterException exception) {
                    }
                });
            }
        });
        ((TextView) findCachedViewById(ViewIds.signup_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Activity activity = LoginActivity.this;
                activity.startActivity(RegistrationActivity.companion.newIntent(activity));
            }
        });
        ((Button) findCachedViewById(ViewIds.login_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                if (LoginActivity.this.validateEmail() && LoginActivity.this.validatePassword()) {
                    LoginVM viewModel = LoginActivity.this.getViewModel();
                    EditText emailEditText = (EditText) LoginActivity.this.findCachedViewById(ViewIds.email_et);
                    String email = emailEditText.getText().toString();
                    TextInputEditText passwordEditText = (TextInputEditText) LoginActivity.this.findCachedViewById(ViewIds.password_et);
                    viewModel.login(email, String.valueOf(passwordEditText.getText()));
                }
            }
        });
        ((ImageView) findCachedViewById(ViewIds.login_google_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent signInIntent = LoginActivity.this.googleSignInClient.getSignInIntent();
                LoginActivity activity = LoginActivity.this;
                activity.startActivityForResult(signInIntent, activity.getGOOGLE_SIGNIN_REQUEST_CODE());
            }
        });
        ((ImageView) findCachedViewById(ViewIds.login_facebook_iv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Collections.singletonList("email"));
            }
        });
        ((TextView) findCachedViewById(ViewIds.forget_password_tv)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Activity activity = LoginActivity.this;
                activity.startActivity(ForgetPasswordActivity.Companion.createIntent(activity));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the Google sign-in started from the Google button
        if (resultCode == Activity.RESULT_OK && requestCode == this.GOOGLE_SIGNIN_REQUEST_CODE) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                String idToken = account != null ? account.getIdToken() : null;
                if (idToken == null) {
                    idToken = "";
                }
                Log.d("GoogleIdToken", idToken.isEmpty() ? "no token" : "token received");
                getViewModel().socialLogin("google", idToken, "");
            } catch (ApiException e) {
                RelativeLayout relativeLayout = (RelativeLayout) findCachedViewById(ViewIds.container);
                if (relativeLayout != null) {
                    String message = getString(com.ixdemex.mobiscore.R.string.sign_in_failed);
                    SnackbarExtensions.showSnackbar(relativeLayout, message, Snackbar.LENGTH_SHORT);
                }
            }
        }
        TwitterAuthClient authClient = this.twitterAuthClient;
        authClient.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onError(String error) {
        RelativeLayout relativeLayout = (RelativeLayout) findCachedViewById(ViewIds.container);
        if (relativeLayout != null) {
            SnackbarExtensions.showSnackbar(relativeLayout, error, Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    public void onFavouritesRetrieved(boolean isEmpty, UserFavourites userFavourites) {
        if (FavouritesVM.Companion.getFavourites().isEmpty()) {
            Intent intent = isEmpty ? NewFavouritesActivity.Companion.createIntent(this, NewFavouritesActivity.FavouriteType.LEAGUE.getValue(), false) : MainActivity.Companion.createIntent(this);
            startActivity(intent);
            finishAffinity();
            return;
        }
        Map favTypeWithIds = new LinkedHashMap();
        if (isEmpty) {
            List leagueIds = new ArrayList();
            for (Favourite favourite : FavouritesVM.Companion.getFavourites()) {
                if (Objects.equals(favourite.getType(), NewFavouritesActivity.FavouriteType.LEAGUE.getValue())) {
                    leagueIds.add(favourite.getId());
                }
            }
            favTypeWithIds.put(NewFavouritesActivity.FavouriteType.LEAGUE.getValue(), leagueIds);
            List teamIds = new ArrayList();
            for (Favourite favourite : FavouritesVM.Companion.getFavourites()) {
                if (Objects.equals(favourite.getType(), NewFavouritesActivity.FavouriteType.TEAM.getValue())) {
                    teamIds.add(favourite.getId());
                }
            }
            favTypeWithIds.put(NewFavouritesActivity.FavouriteType.TEAM.getValue(), teamIds);
            List playerIds = new ArrayList();
            for (Favourite favourite : FavouritesVM.Companion.getFavourites()) {
                if (Objects.equals(favourite.getType(), NewFavouritesActivity.FavouriteType.PLAYER.getValue())) {
                    playerIds.add(favourite.getId());
                }
            }
            favTypeWithIds.put(NewFavouritesActivity.FavouriteType.PLAYER.getValue(), playerIds);
        } else {
            for (Favourite favourite : FavouritesVM.Companion.getFavourites()) {
                if (userFavourites.getLeagues().contains(favourite)) {
                    userFavourites.getLeagues().remove(favourite);
                }
                if (userFavourites.getTeams().contains(favourite)) {
                    userFavourites.getTeams().remove(favourite);
                }
                if (userFavourites.getPlayers().contains(favourite)) {
                    userFavourites.getPlayers().remove(favourite);
                }
            }
            List selectedLeagueIds = new ArrayList();
            for (Favourite favourite : FavouritesVM.Companion.getFavourites()) {
                if (Objects.equals(favourite.getType(), NewFavouritesActivity.FavouriteType.LEAGUE.getValue())) {
                    selectedLeagueIds.add(favourite.getId());
                }
            }
            favTypeWithIds.put(NewFavouritesActivity.FavouriteType.LEAGUE.getValue(), selectedLeagueIds);
            List<String> leaguesIds = (List) favTypeWithIds.get(NewFavouritesActivity.FavouriteType.LEAGUE.getValue());
            if (leaguesIds != null) {
                Iterable<Favourite> leagues = userFavourites.getLeagues();
                Collection userLeagueIds = new ArrayList();
                for (Favourite league : leagues) {
                    userLeagueIds.add(league.getId());
                }
                leaguesIds.addAll(userLeagueIds);
            }
            List selectedTeamIds = new ArrayList();
            for (Favourite favourite : FavouritesVM.Companion.getFavourites()) {
                if (Objects.equals(favourite.getType(), NewFavouritesActivity.FavouriteType.TEAM.getValue())) {
                    selectedTeamIds.add(favourite.getId());
                }
            }
            favTypeWithIds.put(NewFavouritesActivity.FavouriteType.TEAM.getValue(), selectedTeamIds);
            List<String> teamsIds = (List) favTypeWithIds.get(NewFavouritesActivity.FavouriteType.TEAM.getValue());
            if (teamsIds != null) {
                Iterable<Favourite> teams = userFavourites.getTeams();
                Collection userTeamIds = new ArrayList();
                for (Favourite team : teams) {
                    userTeamIds.add(team.getId());
                }
                teamsIds.addAll(userTeamIds);
            }
            List selectedPlayerIds = new ArrayList();
            for (Favourite favourite : FavouritesVM.Companion.getFavourites()) {
                if (Objects.equals(favourite.getType(), NewFavouritesActivity.FavouriteType.PLAYER.getValue())) {
                    selectedPlayerIds.add(favourite.getId());
                }
            }
            favTypeWithIds.put(NewFavouritesActivity.FavouriteType.PLAYER.getValue(), selectedPlayerIds);
            List<String> playersIds = (List) favTypeWithIds.get(NewFavouritesActivity.FavouriteType.PLAYER.getValue());
            if (playersIds != null) {
                Iterable<Favourite> players = userFavourites.getPlayers();
                Collection userPlayerIds = new ArrayList();
                for (Favourite player : players) {
                    userPlayerIds.add(player.getId());
                }
                playersIds.addAll(userPlayerIds);
            }
        }
        getFavVM().saveFavourites(favTypeWithIds, true);
    }

    @Override
    public void showSettingUpPrefs(boolean show) {
        if (!show) {
            startActivity(MainActivity.Companion.createIntent(this));
            finishAffinity();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getViewModel().getSnackbarMessage().removeObservers(this);
    }

    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
