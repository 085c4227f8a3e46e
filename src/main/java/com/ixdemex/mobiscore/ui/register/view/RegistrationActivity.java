/*
 * Runs the registration screen: it checks the email and password fields as the user types, and it
 * enables the sign-up button only when both are valid. It can also sign the user in through
 * Google, Facebook or Twitter, and each provider's token is passed to AuthViewModel.socialLogin;
 * email sign-up goes to AuthViewModel.register. The view model reports back through
 * RegistrationCallback, and on success the screen opens either the main screen or the favourites
 * picker. The validEmail and validPassword flags are shared state, so each field watcher combines
 * its own fresh check with the other field's last stored result. onActivityResult passes every
 * result to Facebook and Twitter, and it handles the Google request code itself.
 */
package com.ixdemex.mobiscore.ui.register.view;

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
import com.google.android.gms.tasks.Task;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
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
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;
import com.ixdemex.mobiscore.ui.favourites.fragments.view.NewFavouritesActivity;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.register.AuthViewModel;
import com.ixdemex.mobiscore.utils.AdUtils;
import com.ixdemex.mobiscore.utils.Extensions.SnackbarExtensions;
import com.ixdemex.mobiscore.utils.KeyboardUtils;
import com.ixdemex.mobiscore.utils.NoChangingBackgroundTextInputLayout;

import kotlin.collections.CollectionsKt;

import org.koin.androidx.viewmodel.compat.ViewModelCompat;

import java.util.HashMap;

/**
 * A register screen that offers registration form.
 */
public final class RegistrationActivity extends BaseActivity
    implements RegistrationCallback {
  /**
   * Holds the static factory that builds an explicit intent for opening this screen.
   */
  public static final Companion companion = new Companion();
  /** Request code for the Google sign-in activity result. */
  private final int GOOGLE_SIGNIN_REQUEST_CODE = 101;
  /**
   * Created when the field is initialised, so it exists before setupViews registers the Facebook
   * callback with it and before onActivityResult passes results to it.
   */
  private final CallbackManager fbCallbackManager = CallbackManager.Factory.create();
  /**
   * Built at the end of onCreate, after setupViews; the Google button reads googleSignInClient
   * only when clicked, so it is set by then.
   */
  private GoogleSignInOptions gso;
  private GoogleSignInClient googleSignInClient;
  /**
   * Assigned inside setupViews, and onActivityResult calls it for every result without a null
   * check, so setupViews must have run first.
   */
  private TwitterAuthClient twitterAuthClient;
  /**
   * Stored by validateEmail and read by the password watchers; it starts false, so sign-up stays
   * disabled until the email field has been edited into a valid state.
   */
  private boolean validEmail;
  /**
   * Stored by checkPasswords and read by the email watcher; it starts false, just as validEmail
   * does.
   */
  private boolean validPassword;

  /**
   * Resolves AuthViewModel through Koin the first time getViewModel is called, and returns the
   * same instance after that.
   */
  private final kotlin.Lazy viewModelDelegate = ViewModelCompat.viewModel(this, AuthViewModel.class);

  public final AuthViewModel getViewModel() {
    return (AuthViewModel) viewModelDelegate.getValue();
  }

  /**
   * Raw map from view id to the looked-up View, created lazily by findViewCached.
   */
  private HashMap viewCache;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Twitter is configured and initialised before setupViews, which is where the
    // TwitterAuthClient is constructed; the key and secret come from string resources.
    TwitterConfig.Builder twitterConfig = new TwitterConfig.Builder(this);
    twitterConfig.logger(new DefaultLogger(Log.DEBUG));
    twitterConfig.twitterAuthConfig(new TwitterAuthConfig(getString(R.string.twitter_api_key),
        getString(R.string.twitter_api_secret)));
    twitterConfig.debug(true);
    Twitter.initialize(twitterConfig.build());
    // The layout must be set before setupViews, because every findViewCached lookup goes through
    // findViewById.
    setContentView(R.layout.activity_register);
    setupViews();
    // Configure sign-in to request an ID token for the web client on top of DEFAULT_SIGN_IN.
    GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(getString(R.string.google_web_client_id))
        .build();
    gso = options;

    // The client uses the options just built, so the sign-in intent it returns asks for an ID
    // token.
    GoogleSignInClient client = GoogleSignIn.getClient(this, gso);
    googleSignInClient = client;
  }

  /**
   * Validates the password and confirm password fields and shows the matching errors on them.
   * Stores the result in validPassword.
   * @param confirm whether an empty confirm password field is flagged as required
   * @return whether the passwords are valid and match
   */
  private boolean checkPasswords(boolean confirm) {
    boolean validPass = false;
    EditText passwordEt;
    // When the password is empty, that field is marked required and any confirm error is cleared,
    // since a comparison makes no sense yet.
    if (((EditText)this.findViewCached(ViewIds.password_et)).getText().length() == 0) {
      ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.password_et_container)).setError(this.getString(R.string.required_field));
      ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.confirm_password_et_container)).setError(null);
    } else {
      passwordEt = (EditText)this.findViewCached(ViewIds.password_et);
      // Passwords shorter than 8 characters are rejected; for example "abc1234" has 7 characters
      // and fails here.
      if (passwordEt.getText().length() < 8) {
        ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.password_et_container)).setError(this.getString(R.string.password_min_length));
      } else {
        passwordEt = (EditText)this.findViewCached(ViewIds.password_et);
        String pass = passwordEt.getText().toString();
        // A password that AdUtils.isNumeric accepts, such as "12345678", is rejected even though
        // it passes the length check.
        if (AdUtils.isNumeric(pass)) {
          ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.password_et_container)).setError(this.getString(R.string.password_numeric));
        } else if (((EditText)this.findViewCached(ViewIds.confirm_password_et)).getText().length() == 0) {
          // The confirm field is flagged as required only when the call comes from the confirm
          // watcher (true); the password watcher passes false so that typing the password does not
          // flag the confirm field.
          if (confirm) {
            ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.confirm_password_et_container)).setError(this.getString(R.string.required_field));
          }

          ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.password_et_container)).setError(null);
        } else {
          passwordEt = (EditText)this.findViewCached(ViewIds.password_et);
          String password = passwordEt.getText().toString();
          EditText confirmPasswordEt = (EditText)this.findViewCached(ViewIds.confirm_password_et);
          // A mismatch puts the same error on both fields; this is the only branch that compares
          // the two values.
          if (!password.equals(confirmPasswordEt.getText().toString())) {
            validPass = false;
            ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.password_et_container)).setError(this.getString(R.string.passwords_dont_match));
            ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.confirm_password_et_container)).setError(this.getString(R.string.passwords_dont_match));
          } else {
            ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.password_et_container)).setError(null);
            ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.confirm_password_et_container)).setError(null);
            validPass = true;
          }
        }
      }
    }

    // Every path except a full match leaves validPass false, so the stored flag is true only for a
    // non-empty, non-numeric password of 8 or more characters that matches its confirmation.
    this.validPassword = validPass;
    return validPass;

  }

  /**
   * Checks for an empty field first and then for format through AdUtils.isValidEmail, clearing the
   * error only when both checks pass; the result is also stored in the field of the same name for
   * the password watchers to read.
   */
  private boolean validateEmail() {
    boolean validEmail = true;
    if (((EditText)this.findViewCached(ViewIds.email_et)).getText().length() == 0) {
      ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.email_et_container)).setError(this.getString(R.string.required_field));
      validEmail = false;
    } else {
      String email = ((EditText)this.findViewCached(ViewIds.email_et)).getText().toString();
      if (!AdUtils.isValidEmail(email)) {
        ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.email_et_container)).setError(this.getString(R.string.invalid_email));
        validEmail = false;
      } else {
        ((NoChangingBackgroundTextInputLayout)this.findViewCached(ViewIds.email_et_container)).setError(null);
      }
    }

    this.validEmail = validEmail;
    return validEmail;
  }

  /**
   * Logs a screen_view analytics event named "Registration", then attaches the field watchers and
   * the click handlers for login, sign-up and the three social providers.
   */
  private void setupViews() {
    Bundle bundle = new Bundle();
    bundle.putString("screen_name", "Registration");
    com.google.firebase.analytics.ktx.AnalyticsKt.getAnalytics(com.google.firebase.ktx.Firebase.INSTANCE).logEvent("screen_view", bundle);
    // Revalidates the email on every edit and combines the result with the last stored password
    // result; an enabled button gets black text and a disabled one gets white text.
    TextWatcher emailTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (validateEmail() && getValidPassword()) {
          Button signupBtn = (Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn);
          signupBtn.setEnabled(true);
          ((Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn)).setTextColor(ContextCompat.getColor(RegistrationActivity.this, android.R.color.black));
        } else {
          Button signupBtn = (Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn);
          signupBtn.setEnabled(false);
          ((Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn)).setTextColor(ContextCompat.getColor(RegistrationActivity.this, android.R.color.white));
        }

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    // Passes false so that editing the password does not mark an empty confirm field as required.
    TextWatcher passwordTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (checkPasswords(false) && getValidEmail()) {
          Button signupBtn = (Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn);
          signupBtn.setEnabled(true);
          ((Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn)).setTextColor(ContextCompat.getColor(RegistrationActivity.this, android.R.color.black));
        } else {
          Button signupBtn = (Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn);
          signupBtn.setEnabled(false);
          ((Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn)).setTextColor(ContextCompat.getColor(RegistrationActivity.this, android.R.color.white));
        }

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    // Passes true, because the user is now working in the confirm field, so an empty confirm is
    // reported.
    TextWatcher confirmPasswordTextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable s) {
        if (checkPasswords(true) && getValidEmail()) {
          Button signupBtn = (Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn);
          signupBtn.setEnabled(true);
          ((Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn)).setTextColor(ContextCompat.getColor(RegistrationActivity.this, android.R.color.black));
        } else {
          Button signupBtn = (Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn);
          signupBtn.setEnabled(false);
          ((Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn)).setTextColor(ContextCompat.getColor(RegistrationActivity.this, android.R.color.white));
        }

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    ((EditText)this.findViewCached(ViewIds.email_et)).addTextChangedListener(emailTextWatcher);
    ((EditText)this.findViewCached(ViewIds.password_et)).addTextChangedListener(passwordTextWatcher);
    ((EditText)this.findViewCached(ViewIds.confirm_password_et)).addTextChangedListener(confirmPasswordTextWatcher);
    twitterAuthClient = new TwitterAuthClient();
    ((RelativeLayout)this.findViewCached(ViewIds.login_label)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        AdUtils.handleScreenExit(RegistrationActivity.this);
        RegistrationActivity.this.finish();
      }
    });
    ((ImageView)this.findViewCached(ViewIds.login_twitter_iv)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // A Twitter failure is ignored and the user gets no message; the flow ends there.
        twitterAuthClient.authorize(RegistrationActivity.this, new Callback<TwitterSession>() {
          @Override
          public void failure(TwitterException exception) {
          }

          @Override
          public void success(Result<TwitterSession> userResult) {
            AuthViewModel viewModel = getViewModel();
            // Any missing piece along the result, session, token chain leaves an empty string, so
            // socialLogin always receives non-null token and secret.
            String token = "";
            String secret = "";
            if (userResult != null) {
              TwitterSession session = userResult.data;
              if (session != null) {
                TwitterAuthToken authToken = (TwitterAuthToken) session.getAuthToken();
                if (authToken != null) {
                  if (authToken.token != null) {
                    token = authToken.token;
                  }
                  if (authToken.secret != null) {
                    secret = authToken.secret;
                  }
                }
              }
            }

            viewModel.socialLogin("twitter", token, secret);
          }
        });
      }
    });
    overridePendingTransition(R.anim.open_translate_animation, R.anim.close_scale_animation);
    // Facebook delivers its results to this callback only after onActivityResult passes them
    // through fbCallbackManager.
    LoginManager.getInstance().registerCallback(this.fbCallbackManager, new FacebookCallback<LoginResult>() {
      @Override
      public void onError(FacebookException error) {
        // Logs the message, which may be null when the error itself is null.
        Log.d("fb", error != null ? error.getLocalizedMessage() : null);
        RelativeLayout container = (RelativeLayout)RegistrationActivity.this.findViewCached(ViewIds.container);
        if (container != null) {
          String message = null;
          if (error != null) {
            message = error.getLocalizedMessage();
          }
          // Falls back to the generic something_went_wrong text when the exception has no
          // localized message.
          if (message == null) {
            message = RegistrationActivity.this.getString(R.string.something_went_wrong);
          }

          SnackbarExtensions.showSnackbar(container, message, Snackbar.LENGTH_SHORT);
        }

      }

      @Override
      public void onCancel() {
      }

      @Override
      public void onSuccess(LoginResult result) {
        String token = null;
        if (result != null) {
          AccessToken accessToken = result.getAccessToken();
          if (accessToken != null) {
            token = accessToken.getToken();
          }
        }
        // A missing token becomes an empty string rather than null before it is passed to the view
        // model.
        if (token == null) {
          token = "";
        }

        // Facebook gives no secret, so the third argument is empty.
        getViewModel().socialLogin("facebook", token, "");
      }
    });
    ((Button)this.findViewCached(ViewIds.signup_btn)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Hides the keyboard before the request so that the snackbar for any error is not hidden
        // behind it.
        KeyboardUtils.hideKeyboard(RegistrationActivity.this);
        AuthViewModel viewModel = getViewModel();

        EditText emailEt = (EditText)findViewCached(ViewIds.email_et);
        String email = emailEt.getText().toString();
        EditText passwordEt;
        passwordEt = (EditText)findViewCached(ViewIds.password_et);
        // The email text is passed as both the first and second arguments; this handler does not
        // check the field flags itself.
        viewModel.register(email, email, passwordEt.getText().toString());
      }
    });
    ((ImageView)this.findViewCached(ViewIds.login_google_iv)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result comes back in onActivityResult under GOOGLE_SIGNIN_REQUEST_CODE (101).
        RegistrationActivity.this.startActivityForResult(signInIntent, GOOGLE_SIGNIN_REQUEST_CODE);
      }
    });
    ((ImageView)this.findViewCached(ViewIds.login_facebook_iv)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Asks Facebook for the "email" read permission; the outcome arrives through
        // fbCallbackManager and the callback registered above.
        LoginManager.getInstance().logInWithReadPermissions(RegistrationActivity.this, CollectionsKt.listOf("email"));
      }
    });
  }

  @Override
  public void initVMObservers() {
    // Registers this activity to receive onRegistrationSuccess and onError from the view model.
    getViewModel().setCallback(RegistrationActivity.this);
    // Each value emitted by the sign-up trigger fires the sign-up button's click handler, which
    // reads the current fields and calls register.
    getViewModel().getSignUpTrigger().observe(RegistrationActivity.this, new Observer<Boolean>() {
      @Override
      public final void onChanged(Boolean it) {
        ((Button)RegistrationActivity.this.findViewCached(ViewIds.signup_btn)).performClick();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Facebook gets every result first, whatever the request code, so that its own login results
    // reach the registered callback.
    fbCallbackManager.onActivityResult(requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or failed Google sign-in shows nothing here.
    if (resultCode == Activity.RESULT_OK) {
      // Only successful results with the Google request code are handled here; other codes fall
      // through to the Twitter client below.
      if (requestCode == GOOGLE_SIGNIN_REQUEST_CODE) {
        try {
          Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
          // getResult throws ApiException when the sign-in failed, and the catch below turns that
          // into a sign_in_failed snackbar.
          GoogleSignInAccount account = task.getResult(ApiException.class);
          if (account != null) {
            // Google's ID token takes the place of the token argument, and the secret argument is
            // empty.
            getViewModel().socialLogin("google", account.getIdToken(), "");
          }
        } catch (ApiException e) {
          RelativeLayout container = (RelativeLayout)findViewCached(ViewIds.container);
          if (container != null) {
            String message = this.getString(R.string.sign_in_failed);
            SnackbarExtensions.showSnackbar(container, message, Snackbar.LENGTH_SHORT);
          }
        }
      }
    }

    // Twitter also receives every result, so that its authorize flow can complete and call the
    // success or failure callback.
    twitterAuthClient.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onRegistrationSuccess() {
    Intent intent;
    // A user who already has favourites gets them synced and goes to the main screen; otherwise
    // the favourites picker opens at the league type.
    if (getPrefs().hasFavourites()) {
      getViewModel().syncFavourites();
      intent = MainActivity.Companion.createIntent(RegistrationActivity.this);
    } else {
      intent = NewFavouritesActivity.Companion.createIntent(RegistrationActivity.this,
          NewFavouritesActivity.FavouriteType.LEAGUE.getValue(), false);
    }

    // Clearing the task removes this screen and everything beneath it, so going back does not
    // return to registration.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    startActivity(intent);
    RegistrationActivity.this.finish();
  }

  @Override
  public void onError(String error) {
    // Shows the view model's error text in a short snackbar; nothing is shown if the container
    // cannot be found.
    RelativeLayout container = (RelativeLayout)findViewCached(ViewIds.container);
    if (container != null) {
      SnackbarExtensions.showSnackbar(container, error, Snackbar.LENGTH_SHORT);
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Only the registration state observers are removed here; the sign-up trigger observer added
    // in initVMObservers is not touched.
    getViewModel().getRegistrationState().removeObservers(RegistrationActivity.this);
  }

  public final int getGOOGLE_SIGNIN_REQUEST_CODE() {
    return GOOGLE_SIGNIN_REQUEST_CODE;
  }

  public final boolean getValidEmail() {
    return validEmail;
  }

  public final boolean getValidPassword() {
    return validPassword;
  }

  /**
   * Looks a view up once and reuses it after that; a null from findViewById is stored but is
   * looked up again on the next call, because a null entry counts as a miss.
   */
  public View findViewCached(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(id);
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(id, view);
    }

    return view;
  }

  public static final class Companion {
    /**
     * Returns a plain explicit intent with no extras; the caller decides the flags and starts it.
     */
    public final Intent newIntent(Context context) {
      return new Intent(context, RegistrationActivity.class);
    }

    private Companion() {
    }
  }
}
