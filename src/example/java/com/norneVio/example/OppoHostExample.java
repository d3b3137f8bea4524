/*
 * Reads a script file and drives an ad adapter, a payment agent and the crash reporter through a
 * Host under Robolectric, one line per step. Blank lines and lines starting with # are skipped.
 * Each remaining line is split on "|" into a head of space-separated words, which step dispatches
 * on, and a list of key=value fields. host.settle() runs after every step. Steps that use adapter
 * or payAgent need an earlier "adapter" or "pay-init" step, and ad params are kept by slot name so
 * that later open and close steps can find them.
 */
package com.norneVio.example;

import android.view.View;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.nearx.track.crash.CrashReporter;
import com.heytap.nearx.track.crash.TrackEvent;
import com.lanreLio.PayAgents.OppoAgent;
import com.nearme.game.sdk.GameCenterStandIn;
import com.norneVio.adapter.OppoAdapter;
import com.norneVio.host.Host;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.ADSourceParam;
import com.vimedia.pay.manager.PayManager;
import com.vimedia.pay.manager.PayManagerImpl;
import com.vimedia.pay.manager.PayParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's part, table-driven from an input file (-Dexample.input, default src/example/sample.txt):
 * each line a step, run in order, with every log line of the plug-in and the host printed.
 */
@RunWith(RobolectricTestRunner.class)
public class OppoHostExample {
    /**
     * Maps the slot name from a load step to its ADParam; a second load with the same name
     * replaces the entry, and open or close with an unknown name passes null to the adapter.
     */
    private final Map<String, ADParam> slots = new HashMap<>();
    private Host host;
    private OppoAdapter adapter;
    private OppoAgent payAgent;

    @Test
    public void run() throws Exception {
        // The script path comes from -Dexample.input when set, otherwise the bundled sample.
        String input = System.getProperty("example.input", "src/example/sample.txt");
        host = new Host();
        // Routes every android.util.Log line, from the plug-in and the host, to stdout next to the
        // step echoes.
        ShadowLog.stream = System.out;
        // The handler that was there before CrashReporter; crashes are forwarded to it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("previous handler got " + e + " on " + t.getName()));
        // The whole file is read up front as UTF-8, so an exception in a step stops the run with
        // the later lines unread.
        for (String line : Files.readAllLines(new File(input).toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("\n>> " + line);
            // Example: "load b1 x y | w=300 | h=100" gives parts ["load b1 x y", "w=300",
            // "h=100"], so w is ["load", "b1", "x", "y"] and values is ["w=300", "h=100"]; spaces
            // around each "|" are dropped by the regex.
            String[] parts = line.split("\\s*\\|\\s*");
            step(parts[0].split("\\s+"), Arrays.copyOfRange(parts, 1, parts.length));
            // Runs after each step, before the next line is echoed, so that a step's follow-up
            // output appears under that step.
            host.settle();
        }
        System.out.println("\n>> slots at the end");
        for (ADParam p : slots.values()) System.out.println(p);
    }

    /**
     * w[0] selects the action; a step given too few words fails with
     * ArrayIndexOutOfBoundsException and an unknown word throws IllegalArgumentException, and
     * either ends the run.
     */
    private void step(String[] w, String[] values) throws Exception {
        switch (w[0]) {
            case "meta": host.putMeta(w[1], w[2]); break;
            case "ad": AdInventory.register(w[1], creative(values)); break;
            case "age": GameCenterStandIn.setVerifiedAge(Integer.valueOf(w[1])); break;
            case "adapter": adapter = new OppoAdapter(); adapter.init(host.activity); break;
            // With no slot word, an empty string is passed as the source.
            case "source": adapter.loadAdSource(new ADSourceParam(w.length > 1 ? w[1] : "")); break;
            case "load": {
                // Flattens the fields into alternating key and value, e.g. ["a=1", "b=2"] becomes
                // ["a", "1", "b", "2"]; split limit 2 keeps later "=" in the value, so "u=x=y"
                // gives key "u" and value "x=y".
                String[] kv = new String[values.length * 2];
                for (int i = 0; i < values.length; i++) {
                    String[] pair = values[i].split("=", 2);
                    kv[2 * i] = pair[0];
                    kv[2 * i + 1] = pair[1];
                }
                ADParam param = Host.param(w[2], w[3], kv);
                slots.put(w[1], param);
                adapter.loadAD(param);
                break;
            }
            // Looks up the param stored by the matching load step and opens it in the host's
            // container.
            case "open": adapter.openAD(slots.get(w[1]), host.container); break;
            case "close": adapter.closeAD(slots.get(w[1])); break;
            case "splash": adapter.openSplash(w[1], w[2], w[3], w[4]); break;
            case "wait": host.run(Long.parseLong(w[1])); break;
            case "tap": host.tap(w[1]); break;
            case "tap-ad": tapAdView(); break;
            // The named view must be a TextView, or the cast throws ClassCastException.
            case "text": System.out.println(w[1] + " reads \"" + ((android.widget.TextView) host.find(w[1])).getText() + "\""); break;
            case "dismiss": ShadowDialog.getLatestDialog().dismiss(); break;
            case "back": System.out.println("onBackPressed -> " + adapter.onBackPressed()); break;
            case "destroy": adapter.onDestroy(); break;
            case "pay-init": payAgent = new OppoAgent(); System.out.println("init -> " + payAgent.init(host.activity)); break;
            case "pay": payAgent.pay(host.activity, order(w[1], w[2])); break;
            // After resume, prints the message of any AlertDialog the agent left on screen.
            case "resume": payAgent.onResume(host.activity); showDialog(); break;
            case "pause": payAgent.onPause(host.activity); break;
            case "exit": PayManager.getInstance().openExitGame(); break;
            case "second-pay": PayManagerImpl.getInstance().paySecond(order(w[1], w[2])); break;
            case "more-games": PayManagerImpl.getInstance().openMoreGame(); break;
            case "certification": PayManagerImpl.getInstance().openCertification(); break;
            case "crash-source": source(w[1]); break;
            // The message is the words after "crash" rejoined with single spaces, so runs of
            // spaces collapse and fields after "|" are not part of it.
            case "crash": crash(restOfLine(w)); break;
            // getInstance() is called right after the restart, the same order
            // recordsSurviveRestart uses before it expects records stored earlier to reach the
            // sink.
            case "restart": Host.restartProcess(); CrashReporter.getInstance(); break;
            default: throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    /**
     * Builds a creative from key=value fields; "image" may repeat and each one is appended, an
     * unknown key throws, numeric keys throw NumberFormatException on bad digits, and reward is
     * true only for "true" in any case.
     */
    private static AdInventory.Creative creative(String[] values) {
        AdInventory.Creative c = new AdInventory.Creative();
        for (String v : values) {
            String[] kv = v.split("=", 2);
            switch (kv[0]) {
                case "title": c.title = kv[1]; break;
                case "desc": c.desc = kv[1]; break;
                case "button": c.buttonText = kv[1]; break;
                case "image": c.imageUrls.add(url(kv[1])); break;
                case "icon": c.iconUrl = url(kv[1]); break;
                case "logo": c.logoUrl = url(kv[1]); break;
                case "type": c.creativeType = Integer.parseInt(kv[1]); break;
                case "package": c.appPackage = kv[1]; break;
                case "reward": c.rewarded = Boolean.parseBoolean(kv[1]); break;
                case "latency": c.latencyMillis = Long.parseLong(kv[1]); break;
                case "duration": c.durationMillis = Long.parseLong(kv[1]); break;
                case "watch": c.watchMillis = Long.parseLong(kv[1]); break;
                default: throw new IllegalArgumentException("unknown creative value " + kv[0]);
            }
        }
        return c;
    }

    /** A file on this machine as a URL; http(s) URLs stay as they are. */
    private static String url(String path) {
        // Example: "img/a.png" becomes an absolute file: URI resolved against the working
        // directory, while any string containing "://" is returned unchanged.
        return path.contains("://") ? path : new File(path).toURI().toString();
    }

    /**
     * Both ids and prices are parsed as ints; the agent attached is whatever the last pay-init
     * created.
     */
    private PayParams order(String payId, String price) {
        PayParams params = new PayParams();
        params.setPayId(Integer.parseInt(payId));
        params.setPayPrice(Integer.parseInt(price));
        params.setPayAgent(payAgent);
        return params;
    }

    /** The player taps the ad the SDK put on the top activity or in a dialog. */
    private void tapAdView() {
        // A showing dialog takes priority over the top activity's content view.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        View ad = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : host.top().findViewById(android.R.id.content);
        // Descends into the last child at each level until it reaches a view with a click
        // listener; an empty group gives null from getChildAt(-1), which ends the loop.
        while (ad instanceof android.view.ViewGroup && !ad.hasOnClickListeners()) {
            android.view.ViewGroup group = (android.view.ViewGroup) ad;
            ad = group.getChildAt(group.getChildCount() - 1);
        }
        // performClick returns true only when a click listener ran, so a leaf without one falls
        // through to the message.
        if (ad != null && ad.performClick()) return;
        System.out.println("no ad to tap");
    }

    private static void showDialog() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog is reported; other dialogs print nothing.
        if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
            System.out.println("dialog on screen: " + org.robolectric.Shadows.shadowOf((android.app.AlertDialog) dialog).getMessage());
        }
    }

    private static String restOfLine(String[] w) {
        return String.join(" ", Arrays.copyOfRange(w, 1, w.length));
    }

    /** Registers a crash source that reports the top activity. */
    private void source(final String name) {
        // The lambda runs when a crash is recorded, so host.top() names the activity on top at
        // crash time, not at registration.
        CrashReporter.getInstance().addListener(() -> {
            Map<String, String> values = new HashMap<>();
            values.put("activity", host.top().getClass().getSimpleName());
            return new TrackEvent(name, values);
        });
    }

    /** An uncaught exception on a worker thread. */
    private void crash(final String message) throws InterruptedException {
        // Makes sure the reporter exists before the thread throws, so it is the handler that
        // receives the crash.
        CrashReporter.getInstance();
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        }, "example-worker");
        thread.start();
        // The uncaught handler runs on the dying thread before it terminates, so join returns only
        // after the crash has been handled.
        thread.join();
    }
}
