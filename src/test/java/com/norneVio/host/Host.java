package com.norneVio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.nearx.track.crash.CrashReporter;
import com.heytap.nearx.track.crash.storage.EventStore;
import com.lanreLio.PayAgents.OppoUtils;
import com.nearme.game.sdk.GameCenterStandIn;
import com.norneVio.ADAgents.OPPONativeSplash;
import com.norneVio.ADAgents.OppoInit;
import com.norneVio.adapter.OppoAdapter;
import com.vimedia.ad.common.ADContainer;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.ADSourceParam;
import com.vimedia.ad.common.SDKManager;
import com.vimedia.pay.manager.PayManager;
import com.vimedia.pay.manager.PayManagerImpl;
import com.vimedia.pay.manager.PayParams;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

/**
 * The host framework's part, shared by the tests and the example: a fresh process state, a host
 * activity with its ADContainer, the reports the plug-in gives back, and time that passes with
 * the activities the code starts running.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Activity activity;
    public final ADContainer container;
    /** "type report" for ADParam reports, "splashTrack(...)" for splash tracks. */
    public final List<String> reports = new CopyOnWriteArrayList<>();
    public final List<PayParams> payResults = new CopyOnWriteArrayList<>();
    private final List<ActivityController<?>> started = new ArrayList<>();

    public Host() {
        restartProcess();
        OPPONativeSplash.isAdOpened = false;
        AdInventory.clear();
        GameCenterStandIn.reset();
        SDKManager.getInstance().init(app);
        PayManagerImpl.getInstance().init(app);
        PayManager.getInstance().setOpenExitGameCallback(null);
        PayManagerImpl.getInstance().setOpenMoreGameCallback(null);
        PayManagerImpl.getInstance().setopenCertificationCallback(null);
        PayManagerImpl.getInstance().setPaySecondCallback(null);
        ADParam.setReportListener((param, report) -> reports.add(param == null ? report : param.getType() + " " + report));
        PayManager.getInstance().setPayResultListener(payResults::add);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new ADContainer(activity);
    }

    /** Drops what a process restart drops: the singletons and the crash reporter's pending work. */
    public static void restartProcess() {
        try {
            CrashReporter reporter = (CrashReporter) field(CrashReporter.class, "instance").get(null);
            if (reporter != null) {
                ((Handler) field(CrashReporter.class, "handler").get(reporter)).removeCallbacksAndMessages(null);
                ((ExecutorService) field(CrashReporter.class, "executor").get(reporter)).shutdownNow();
                Thread.setDefaultUncaughtExceptionHandler(
                        (Thread.UncaughtExceptionHandler) field(CrashReporter.class, "defaultHandler").get(reporter));
            }
            for (Class<?> c : new Class<?>[]{CrashReporter.class, EventStore.class, OppoInit.class, OppoUtils.class}) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        f.set(null, null);
                    }
                }
            }
            field(OppoInit.class, "canInit").set(null, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** OppoAdapter as the host starts it: init with the host activity, then loadAdSource. */
    public OppoAdapter startAdapter(String appId) {
        OppoAdapter adapter = new OppoAdapter();
        adapter.init(activity);
        adapter.loadAdSource(new ADSourceParam(appId));
        run(100);
        return adapter;
    }

    /** A test picture (src/test/resources/images/NAME.png) as a file URL. */
    public static String picture(String name) {
        return new File("src/test/resources/images/" + name + ".png").toURI().toString();
    }

    /** The host app's manifest meta-data. */
    public void putMeta(String key, String value) {
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        if (info.applicationInfo.metaData == null) info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString(key, value);
    }

    /** A slot as the host makes it: type, code and the other values given as "key", "value" pairs. */
    public static ADParam param(String type, String code, String... values) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        map.put("code", code);
        for (int i = 0; i + 1 < values.length; i += 2) map.put(values[i], values[i + 1]);
        return new ADParam(map);
    }

    /** Lets the given time pass on the main looper, with picture loads and started activities. */
    public void run(long millis) {
        long end = SystemClock.uptimeMillis() + millis;
        settle();
        while (SystemClock.uptimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, end - SystemClock.uptimeMillis())));
            settle();
        }
    }

    /** Runs what is due now until nothing is pending: posted callbacks, picture loads, activities. */
    public void settle() {
        for (int quiet = 0, i = 0; quiet < 3 && i < 5000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = manageActivities() || picturesLoading();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static boolean picturesLoading() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("PictureLoader") && t.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    /** Starts the activities the code asked for; destroys the ones that finished. */
    private boolean manageActivities() {
        boolean changed = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                started.add(Robolectric.buildActivity(c, intent).setup());
                changed = true;
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (ActivityController<?> c : new ArrayList<>(started)) {
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                started.remove(c);
                changed = true;
            }
        }
        return changed;
    }

    /** The activity on top: the last one started that is still running, else the host's. */
    public Activity top() {
        return started.isEmpty() ? activity : started.get(started.size() - 1).get();
    }

    /** The view with the app's id name on the top activity or a shown dialog; null if none. */
    public View find(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = top().getWindow().getDecorView().findViewById(id);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (v == null && d.isShowing()) v = d.getWindow().getDecorView().findViewById(id);
        }
        return v;
    }

    /** The player taps the view with that id. */
    public void tap(String idName) {
        View v = find(idName);
        if (v == null) throw new IllegalStateException("no view " + idName + " on screen");
        v.performClick();
        settle();
    }
}
