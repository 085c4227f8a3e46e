/*
 * JUnit runs startServer before each subclass's own @Before and stopServer after every test, pass
 * or fail. Between them a fresh stub server answers at the URL saved into the app's preferences,
 * and global state that outlives a test (the interstitial counter, FileProvider's cache, Koin) is
 * reset. The helpers let tests read screen text, trigger a refresh, check cleanup on destroy and
 * wait on background work.
 */
package com.ixdemex.mobiscore;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdemex.mobiscore.data.local.LocalDataManager;

import io.reactivex.disposables.Disposable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.ContextFunctionsKt;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Runs each test on the app as it starts, with the backend answered by the stub server. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {
    protected StubServer server;
    protected LocalDataManager prefs;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        prefs = new LocalDataManager(RuntimeEnvironment.getApplication());
        // Saved before any test body builds a screen, so the preferences already hold the stub's
        // address then.
        prefs.setBaseUrl(server.url());
        // Each test counts its own openings towards an interstitial.
        App.Companion.setInterstitialCounter(0);
        // FileProvider keeps the first test's cache folder in a static, but each test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is private; without setAccessible the get below throws IllegalAccessException.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
        // Koin's context is global; stopping it lets Koin be started again in the next test.
        ContextFunctionsKt.stopKoin();
    }

    /** The visible texts under the view, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // isShown also requires every ancestor to be visible; an empty text still adds a blank
        // line.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** What a swipe down on the layout does: its refresh listener runs. */
    protected static void swipeDown(SwipeRefreshLayout swipe) throws Exception {
        // mListener is private; a layout with no listener set yields null and the call throws
        // NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Destroys the screen and checks that its ad countdown subscription is released with it. */
    protected static void assertCountdownReleasedOnDestroy(ActivityController<?> controller) throws Exception {
        // getDeclaredField looks at the screen's own class only, not its superclasses.
        Field subscription = controller.get().getClass().getDeclaredField("countdownDisposable");
        subscription.setAccessible(true);
        // Passes through pause and stop first, as the real lifecycle does on the way to destroy.
        controller.pause().stop().destroy();
        assertTrue(((Disposable) subscription.get(controller.get())).isDisposed());
    }

    /** Runs the main looper until the condition holds, as calls on other threads come back. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs tasks queued on the main looper, such as results posted through
            // BackgroundExecutor.mainThread.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last pass so tasks posted just as the condition turned true also run; for an
        // already-true condition this is the only pass.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }
}
