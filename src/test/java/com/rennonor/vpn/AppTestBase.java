package com.rennonor.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import com.rennonor.vpn.ui.activity.MainActivity;
import com.rennonor.vpn.ui.fragment.HomeFragment;
import com.rennonor.vpn.utils.config.AppConfiguration;

import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import de.blinkt.openvpn.core.OpenVPNService;

import org.strongswan.android.logic.VpnStateService;

import stubserver.BackendServer;

/**
 * Shared set-up of the app's tests: the backend stand-in runs on a free port of this machine and the
 * app is pointed at it before its classes load.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Shared by every test class in the JVM. Once started, the same server and port serve all of
     * them.
     */
    protected static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws IOException {
        // Only the first class starts the server. Later classes reuse it together with the
        // properties set here.
        if (backend == null) {
            // Port 0 lets the system pick a free port, which baseUrl() then reports.
            backend = BackendServer.start(0);
            // The API and the geo-IP lookup both go to this one server.
            System.setProperty("rennonor.api", backend.baseUrl());
            System.setProperty("rennonor.geoip", backend.baseUrl());
        }
    }

    @Before
    public void device() throws Exception {
        // Every test starts online; a test that goes offline affects only itself.
        setOnline(true);
        // A device has an Android id; the host's settings start empty.
        Application app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The system binds the VPN engines' services for the app; the host has no Play billing service.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        // The binding is registered only for intents with this exact component and action.
        Intent openVpn = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(openVpn, openVpn.getComponent(),
                Robolectric.setupService(OpenVPNService.class).onBind(openVpn));
        Intent strongSwan = new Intent(app, VpnStateService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(strongSwan, strongSwan.getComponent(),
                Robolectric.setupService(VpnStateService.class).onBind(strongSwan));
        // The system creates the providers that the manifest declares as the process starts; the host does not.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // The manifest's ProviderInfo is passed in, so the provider gets its declared
            // authority.
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
    }

    /** The process ends with the test: its process-wide lifecycle starts again with the next test's app. */
    @After
    public void endProcessLifecycle() {
        // Cleared so that the next test's app runs its androidx startup initializers again,
        // including the process lifecycle one.
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ProcessLifecycleOwner process = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        // Fields are set by name; if a renamed field is missing, ReflectionHelpers throws and
        // every test fails in teardown.
        ReflectionHelpers.setField(process, "registry", new LifecycleRegistry(process));
        ReflectionHelpers.setField(process, "startedCounter", 0);
        ReflectionHelpers.setField(process, "resumedCounter", 0);
        // pauseSent and stopSent set to true match a process with no activity yet, so the next
        // first start sends ON_START again.
        ReflectionHelpers.setField(process, "pauseSent", true);
        ReflectionHelpers.setField(process, "stopSent", true);
    }

    /** Sets whether the device's Wi-Fi network is connected. */
    protected static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are set on every call: online means Wi-Fi connected and mobile disconnected,
        // offline means both disconnected.
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean connected = online && type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
            // Set by hand so that getTypeName() agrees with the type.
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
            shadowOf(cm).setNetworkInfo(type, info);
        }
    }

    /** Launches the app as a returning user and waits until home shows. */
    protected static MainActivity launchHome() {
        AppConfiguration.putIsNewUser(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Up to 20 s of looper clock, since the launch waits on backend answers and the splash.
        assertTrue("home shows", runUntil(() -> home(main) != null && home(main).isResumed(), 20000));
        return main;
    }

    /** The screen that an activity started last, checked to be of the given class, as the system creates and shows it. */
    protected static <T extends Activity> T startedScreen(Activity from, Class<T> screen) {
        // Takes the intent off the queue. If nothing was started, the next line throws
        // NullPointerException.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** The home fragment the launcher's navigation host shows, or null. */
    protected static HomeFragment home(MainActivity main) {
        // The navigation host must already exist; on a screen without it this throws instead of
        // returning null.
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    /** Runs the main looper, a tenth of a second of its clock at a time, until the condition holds. */
    protected static boolean runUntil(BooleanSupplier condition, long maxMillis) {
        // Checks before each 100 ms advance, so maxMillis 1000 gives 11 passes and up to 1.1 s of
        // clock.
        for (long t = 0; t <= maxMillis; t += 100) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // A short real pause lets network and worker threads post their results before the
                // clock moves on.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // One last check after the final advance.
        return condition.getAsBoolean();
    }

    /** Collects the texts of the visible text views below a view. */
    protected static void texts(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, whatever its children's own
        // visibility.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
