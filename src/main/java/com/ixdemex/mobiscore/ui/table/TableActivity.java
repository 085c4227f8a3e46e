/*
 * Shows a table for one date in a hosted fragment, with a date picker, favourites and live
 * toggles, image sharing and an ad countdown banner. onCreate sets the layout and runs setup, then
 * builds a Snackbar and subscribes it to the app-wide ad timer stream. onResume rebuilds that
 * Snackbar, and onDestroy disposes the subscription. setup reads the launch date from the intent,
 * passes it to the label and the fragment, and wires the buttons; the picker later overwrites the
 * same date field. Sharing captures the table container to a bitmap and needs storage permission;
 * if that is missing, the flow resumes in onRequestPermissionsResult once the user answers.
 */
package com.ixdemex.mobiscore.ui.table;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixdemex.mobiscore.App;
import com.ixdemex.mobiscore.R;
import com.ixdemex.mobiscore.ViewIds;
import com.ixdemex.mobiscore.data.models.Ads.AppAds;
import com.ixdemex.mobiscore.ui.base.view.BaseActivity;
import com.ixdemex.mobiscore.ui.home.MainActivity;
import com.ixdemex.mobiscore.ui.home.view.fragments.home.TableFragment;
import com.ixdemex.mobiscore.ui.splash.SplashViewModel;
import com.ixdemex.mobiscore.utils.AdUtils;
import com.ixdemex.mobiscore.utils.AppConfig;
import com.ixdemex.mobiscore.utils.DateFormatter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.androidx.viewmodel.compat.ViewModelCompat;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Table Activity Showing Details of one Date
 */

public final class TableActivity extends BaseActivity {
    /**
     * Permission checked before each share; when it is missing, the share click requests it
     * instead of sharing.
     */
    private final String STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * onRequestPermissionsResult matches against this code to tell the storage request apart from
     * other results.
     */
    private final int STORAGE_PERMISSION_REQUEST_CODE = 102;
    // View model resolved lazily with empty definition parameters
    private final Lazy viewModelDelegate = ViewModelCompat.viewModel(this, SplashViewModel.class);

    /**
     * Subscription to the ad timer stream, made at most once per instance in onCreate and disposed
     * in onDestroy.
     */
    private Disposable countdownDisposable;
    /**
     * Holds 0 until setup reads the intent extra, and seconds once the picker sets a date; the
     * label, the fragment and share links all use it.
     */
    private long date;
    /**
     * Built by setupDatePicker; getDatePickerDialog throws if it is read while still null.
     */
    public DatePickerDialog datePickerDialog;
    /**
     * Created on the first findViewCached call and maps boxed view ids to views.
     */
    private HashMap viewCache;
    /**
     * Field initializers run in order, so date is still 0 here; setup later passes the real date
     * through setDate.
     */
    private final TableFragment tableFragment = TableFragment.Companion.newInstance(date);

    /**
     * Single instance used by callers to build launch intents.
     */
    public static final Companion Companion = new Companion();

    /**
     * Static accessor that the picker's listener uses to reach the view model's date pattern.
     */
    public static final SplashViewModel viewModelFrom(TableActivity activity) {
        return activity.getViewModel();
    }

    /**
     * The first call resolves the lazy delegate, and later calls return the same instance.
     */
    private final SplashViewModel getViewModel() {
        return (SplashViewModel) viewModelDelegate.getValue();
    }

    /**
     * Each visit raises a shared counter, and an interstitial appears once it reaches the
     * configured frequency while an ad is ready. The counter then restarts at 0.
     */
    private final void setup() {
        // Counts every run of setup, so each creation of this screen adds one to the app-wide
        // counter.
        App.Companion.setInterstitialCounter(App.Companion.getInterstitialCounter() + 1);

        // Both the enabled flag and the threshold must hold; with a frequency of 3, the counter
        // goes 1 and 2 with no ad, and at 3 it resets and shows one.
        if (App.Companion.isInterstitialEnabled() && App.Companion.getInterstitialCounter() >= AppAds.INSTANCE.getInterstitialHome().getFrequency()) {
            App.Companion.setInterstitialCounter(0);
            AdUtils.showInterstitial(this);
        }

        // Logs the screen under the name "CalendarActivity", with this class's simple name as the
        // screen class.
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, "CalendarActivity", Reflection.getOrCreateKotlinClass(TableActivity.class).getSimpleName());

        ((ImageView) findViewCached(ViewIds.share_iv)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                // Shares directly only when storage permission is already granted; otherwise it
                // falls through to the request.
                if (ContextCompat.checkSelfPermission(TableActivity.this, getSTORAGE_PERMISSION()) == PackageManager.PERMISSION_GRANTED) {
                    LinearLayout table_container = (LinearLayout) findViewCached(ViewIds.table_container);
                    // Handed to captureView; it sets the back and share icons to INVISIBLE, which
                    // hides them but keeps their layout space.
                    Function1<View, Unit> function1 = new Function1<View, Unit>() {
                        public Unit invoke(View it) {
                            ImageView table_back_iv = (ImageView) findViewCached(ViewIds.table_back_iv);
                            if (table_back_iv != null) {
                                table_back_iv.setVisibility(View.INVISIBLE);
                            }
                            ImageView share_iv = (ImageView) findViewCached(ViewIds.share_iv);
                            if (share_iv != null) {
                                share_iv.setVisibility(View.INVISIBLE);
                            }
                            return Unit.INSTANCE;
                        }
                    };
                    Bitmap bitmap = AdUtils.captureView(table_container, function1);
                    // The shared link carries the date field: the launch date or the one picked
                    // since.
                    String url = new Uri.Builder()
                            .scheme(AppConfig.Companion.getScheme())
                            .authority(AppConfig.Companion.getHost())
                            .appendPath(AppConfig.Companion.getTablePath())
                            .appendQueryParameter(AppConfig.Companion.getDateParam(), String.valueOf(date))
                            .build()
                            .toString();
                    // The image and the link go out together in one share.
                    AdUtils.shareImage(bitmap, url, "", TableActivity.this);
                    AdUtils.logShare(TableActivity.this, "Match Table");
                } else {
                    // The answer arrives in onRequestPermissionsResult, which completes the share
                    // on a grant.
                    ActivityCompat.requestPermissions(TableActivity.this, new String[]{getSTORAGE_PERMISSION()}, getSTORAGE_PERMISSION_REQUEST_CODE());
                }
            }
        });
        // Builds the dialog now so the calendar button's later getDatePickerDialog call finds it.
        setupDatePicker();
        ((ImageView) findViewCached(ViewIds.table_back_iv)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Dismisses the app-wide countdown Snackbar before leaving the screen.
                App.Companion.getAdTimerSnackbar().dismiss();
                TableActivity.this.onBackPressed();
            }
        });
        ((ImageView) findViewCached(ViewIds.calendar_iv)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                getDatePickerDialog().show();
            }
        });
        Intent intent = getIntent();
        // Falls back to 0 both when there is no intent and when the "date" extra is absent.
        date = intent != null ? intent.getLongExtra("date", 0) : 0;
        TextView date_tv = (TextView) findViewCached(ViewIds.date_tv);
        // Uses the date pattern from the view model, so the label follows the same format the
        // picker uses later.
        date_tv.setText(DateFormatter.format(date, getViewModel().getDatePattern()));
        // The fragment is added before setDate so it receives the date of this launch. Replace
        // drops the one a recreated screen restores, so only this field's table shows.
        getSupportFragmentManager().beginTransaction().replace(R.id.table_fragment_container, tableFragment).commit();
        tableFragment.setDate(date);
        SwitchCompat favs_toggle = (SwitchCompat) findViewCached(ViewIds.favs_toggle);
        // The initial state comes from a flag stored on TableFragment's companion, not from this
        // activity.
        favs_toggle.setChecked(TableFragment.Companion.isFavsChecked());
        ((SwitchCompat) findViewCached(ViewIds.favs_toggle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public final void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                // isPressed filters out programmatic setChecked calls, so only user taps reach the
                // fragment.
                if (btn.isPressed()) {
                    MainActivity.Companion.updateTableState(true);
                    getTableFragment().setFavs(isChecked);
                }
            }
        });
        // Unlike the favourites toggle, the live toggle is null-checked before use.
        SwitchCompat switchCompat = (SwitchCompat) findViewCached(ViewIds.live_toggle);
        if (switchCompat != null) {
            switchCompat.setChecked(TableFragment.Companion.isLiveChecked());
        }
        SwitchCompat switchCompat2 = (SwitchCompat) findViewCached(ViewIds.live_toggle);
        if (switchCompat2 != null) {
            switchCompat2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public final void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                    if (btn.isPressed()) {
                        MainActivity.Companion.updateTableState(true);
                        getTableFragment().setLive(isChecked);
                    }
                }
            });
        }

    }

    /**
     * The dialog opens on today's date, not on the date currently shown.
     */
    private final void setupDatePicker() {
        Calendar cal = Calendar.getInstance();
        int currentDay = cal.get(Calendar.DAY_OF_MONTH);
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        datePickerDialog = new DatePickerDialog(this, R.style.DatePickerStyle, new DatePickerDialog.OnDateSetListener() {
            public final void onDateSet(DatePicker picker, int year, int month, int day) {
                // Starts from the current moment, so the hours, minutes and seconds of now remain;
                // only day, month and year change.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.DAY_OF_MONTH, day);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.YEAR, year);
                TextView date_tv = (TextView) findViewCached(ViewIds.date_tv);
                // Milliseconds become seconds, e.g. 1,700,000,000,000 ms gives 1,700,000,000. The
                // label, the fragment and the date field used for share links all take it.
                date = cal.getTime().getTime() / 1000;
                // The label is formatted from the same seconds value stored in date.
                date_tv.setText(DateFormatter.format(cal.getTime().getTime() / 1000, TableActivity.viewModelFrom(TableActivity.this).getDatePattern()));
                TableFragment tableFragment = getTableFragment();
                // Sends the new seconds value to the fragment the activity already holds, not to a
                // new instance.
                tableFragment.setDate(cal.getTime().getTime() / 1000);
            }
        }, currentYear, currentMonth, currentDay);
    }

    /**
     * A null lookup result is stored too, but a null get retries findViewById, so only found views
     * are really cached.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override
    public void initVMObservers() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setup, which looks up views in this layout.
        setContentView(R.layout.activity_table);
        // Points the app-wide context at this activity.
        App.Companion.setContext(this);

        setup();

        // Creates an indefinite, empty Snackbar on the table container; the countdown consumer
        // fills in its text.
        App.Companion.setAdTimerSnackbar(Snackbar.make((LinearLayout) findViewCached(ViewIds.table_container), "", Snackbar.LENGTH_INDEFINITE));
        // Guards against a second subscription if this code runs again with the disposable already
        // set.
        if (this.countdownDisposable == null) {
            // Emissions are observed on the main thread, so the Snackbar is touched only from
            // there; errors go to IgnoreErrorConsumer.
            this.countdownDisposable = App.Companion.getAdTimerCounter().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                        public final void accept(Integer sec) {
                            // Text changes only for values other than -1 and 0; for example, 5
                            // gives the ad_timer string, then " 5 ", then the sec string.
                            if (!(sec != null && sec.intValue() == -1) && !(sec != null && sec.intValue() == 0)) {
                                App.Companion.getAdTimerSnackbar().setText(getString(R.string.ad_timer) + " " + sec + " " + getString(R.string.sec));
                            }
                            // Runs for every value, including 0 and -1, so the bar is shown first
                            // and then, for -1, dismissed at once.
                            if (!App.Companion.getAdTimerSnackbar().isShown()) {
                                App.Companion.getAdTimerSnackbar().show();
                            }
                            // -1 ends the countdown display.
                            if (sec != null && sec.intValue() == -1) {
                                App.Companion.getAdTimerSnackbar().dismiss();
                            }
                        }
                    }, IgnoreErrorConsumer.INSTANCE);
        }
    }

    @Override
    public void onError(String error) {
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.countdownDisposable != null) {
            // Stops the timer updates so they no longer reach this destroyed activity's Snackbar.
            this.countdownDisposable.dispose();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InterstitialAd interstitial = App.Companion.getInterstitialAd();
        if (interstitial != null) {
            // Drops the interstitial's listener while this screen is not in front.
            interstitial.setAdListener(null);
        }
        // Resets the live flag, so the next setup starts with the live toggle off.
        TableFragment.Companion.setLiveChecked(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results, and then nothing is shared or logged.
        if (grantResults.length != 0) {
            // On a grant the share that was blocked by the permission request runs again.
            if (requestCode == this.STORAGE_PERMISSION_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LinearLayout table_container = (LinearLayout) findViewCached(ViewIds.table_container);
                Function1<View, Unit> function1 = new Function1<View, Unit>() {
                    public Unit invoke(View it) {
                        ImageView table_back_iv = (ImageView) findViewCached(ViewIds.table_back_iv);
                        if (table_back_iv != null) {
                            table_back_iv.setVisibility(View.INVISIBLE);
                        }
                        ImageView share_iv = (ImageView) findViewCached(ViewIds.share_iv);
                        if (share_iv != null) {
                            share_iv.setVisibility(View.INVISIBLE);
                        }
                        return Unit.INSTANCE;
                    }
                };
                Bitmap bitmap = AdUtils.captureView(table_container, function1);
                String url = new Uri.Builder()
                        .scheme(AppConfig.Companion.getScheme())
                        .authority(AppConfig.Companion.getHost())
                        .appendPath(AppConfig.Companion.getTablePath())
                        .appendQueryParameter(AppConfig.Companion.getDateParam(), String.valueOf(date))
                        .build()
                        .toString();
                // Shares the captured table with the link, the same as a click made with
                // permission already granted.
                AdUtils.shareImage(bitmap, url, "", this);
            } else {
                // A denial, or any other request code, opens the link instead of sharing an image.
                String url = new Uri.Builder()
                        .scheme(AppConfig.Companion.getScheme())
                        .authority(AppConfig.Companion.getHost())
                        .appendPath(AppConfig.Companion.getTablePath())
                        .appendQueryParameter(AppConfig.Companion.getDateParam(), String.valueOf(date))
                        .build()
                        .toString();
                AdUtils.openUrl(this, url);
            }
            // The share is logged in both branches.
            AdUtils.logShare(this, "Match Table");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Replaces the Snackbar made in onCreate; the countdown consumer reads it from App on each
        // value, so it updates the newest one.
        App.Companion.setAdTimerSnackbar(Snackbar.make((LinearLayout) findViewCached(ViewIds.table_container), "", Snackbar.LENGTH_INDEFINITE));

    }

    public final long getDate() {
        return this.date;
    }

    public final DatePickerDialog getDatePickerDialog() {
        if (this.datePickerDialog != null) {
            return this.datePickerDialog;
        }
        // The helper throws, so the statement after it is never reached.
        Intrinsics.throwUninitializedPropertyAccessException("datePickerDialog");
        throw null;
    }

    public final String getSTORAGE_PERMISSION() {
        return this.STORAGE_PERMISSION;
    }

    public final int getSTORAGE_PERMISSION_REQUEST_CODE() {
        return this.STORAGE_PERMISSION_REQUEST_CODE;
    }

    public final TableFragment getTableFragment() {
        return this.tableFragment;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Puts the "date" extra that setup reads back with a default of 0.
         */
        public final Intent createIntent(Context context, long date) {
            Intent intent = new Intent(context, TableActivity.class);
            intent.putExtra("date", date);
            return intent;
        }
    }
}
