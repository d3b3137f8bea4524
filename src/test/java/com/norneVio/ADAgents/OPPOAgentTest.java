/*
 * Robolectric tests of OppoAdapter's SDK-backed ad types: plaque dialogs, plaqueVideo, video and
 * banner. Creatives registered in AdInventory set each ad's play duration and watch time, and
 * host.run advances time so videos finish. For plaqueVideo and video, a second load made while one
 * is waiting stays IDLE until the ad on screen closes, and only then reports load success.
 * Reflection reaches the agent's video map for the SDK-side listener, so tests can inject click,
 * landing page and play-error events.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.listener.IRewardVideoAdListener;
import com.norneVio.adapter.OppoAdapter;
import com.norneVio.host.Host;
import com.vimedia.ad.common.ADParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class OPPOAgentTest {
    private Host host;
    private OppoAdapter adapter;

    @Before
    public void setUp() {
        host = new Host();
        adapter = host.startAdapter("30012345");
    }

    private static void creative(String pos, boolean reward, long duration, long watch) {
        AdInventory.Creative c = new AdInventory.Creative();
        c.title = "T" + pos;
        c.imageUrls.add(Host.picture("ad_image"));
        c.rewarded = reward;
        c.durationMillis = duration;
        // -1 in these tests means the video plays for its whole duration.
        c.watchMillis = watch;
        AdInventory.register(pos, c);
    }

    private ADParam load(String type, String code) {
        ADParam p = Host.param(type, code);
        adapter.loadAD(p);
        return p;
    }

    private void open(ADParam p) {
        adapter.openAD(p, host.container);
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only in the object's own class, not in superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The ad SDK's side of the reward video being played. */
    private IRewardVideoAdListener videoListener() throws ReflectiveOperationException {
        SparseArray<?> videos = (SparseArray<?>) field(field(adapter, "mOPPOAgent"), "videoMap");
        // Takes the first entry of the map, so it expects exactly one video in play.
        return (IRewardVideoAdListener) field(videos.valueAt(0), "listener");
    }

    private void expect(String... reports) {
        assertEquals(Arrays.asList(reports), host.reports);
        host.reports.clear();
    }

    @Test
    public void plaqueShowsClicksAndClosesWithSuccess() {
        creative("1002", false, 5000, -1);
        ADParam p = load("plaque", "1002");
        host.run(100);
        expect("plaque setStatusLoadSuccess()");
        open(p);
        host.run(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        expect("plaque onADShow()");
        ViewGroup content = d.findViewById(android.R.id.content);
        // Tapping the dialog's content reports a click.
        content.getChildAt(0).performClick();
        expect("plaque onClicked()");
        d.dismiss();
        host.settle();
        // Dismissing the dialog reports openSuccess followed by the close.
        expect("plaque openSuccess()", "plaque setStatusClosed()");
    }

    @Test
    public void plaqueWithoutFillFailsToOpen() {
        ADParam p = load("plaque", "9999");
        host.run(100);
        // No creative is registered under 9999, so the load fails with code 10003 and nothing can
        // be opened.
        expect("plaque setStatusLoadFail(10003, no fill for position 9999)");
        open(p);
        expect("plaque openFail(, unknow error)");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void plaqueVideoPlaysAndReplaysTheWaitingLoad() {
        creative("1001", false, 3000, -1);
        load("plaqueVideo", "9999");
        ADParam first = load("plaqueVideo", "1001");
        host.run(100);
        // The failed load ends first, then the waiting load of 1001 runs.
        expect("plaqueVideo setStatusLoadFail(10003, no fill for position 9999)", "plaqueVideo setStatusLoadSuccess()");
        ADParam second = load("plaqueVideo", "1001");
        host.run(100);
        // A load made while one is already loaded stays IDLE, waiting its turn.
        assertEquals(ADParam.Status.IDLE, second.getStatus());
        open(first);
        host.run(100);
        expect("plaqueVideo setStatusOpened()");
        host.run(3000);
        // After the 3000 ms video closes, the waiting load runs and succeeds.
        expect("plaqueVideo openSuccess()", "plaqueVideo setStatusClosed()", "plaqueVideo setStatusLoadSuccess()");
        assertEquals(ADParam.Status.LOAD_SUCCESS, second.getStatus());
    }

    @Test
    public void videoSucceedsOnlyWhenWatchedAndRestoresVolume() {
        creative("1003", false, 4000, -1);
        creative("1006", true, 4000, 1000);
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ADParam full = load("video", "1003");
        host.run(100);
        ADParam parked = load("video", "1006");
        host.run(100);
        // Only one load report appears, because the second load is waiting.
        expect("video setStatusLoadSuccess()");
        open(full);
        host.run(100);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        host.run(4000);
        // The volume set before opening (7) is restored at the end, even though it was changed to
        // 1 during play.
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        expect("video onADShow()", "video openSuccess()", "video setStatusClosed()", "video setStatusLoadSuccess()");
        assertEquals(ADParam.Status.LOAD_SUCCESS, parked.getStatus());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        open(parked);
        host.run(100);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        host.run(1000);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Watched for 1000 of 4000 ms, the video fails, and the volume goes back to its value at
        // open (5).
        expect("video onADShow()", "video openFail(, Didn't finish watching the video)", "video setStatusClosed()");
    }

    @Test
    public void parkedVideoLoadStartsAfterAFailedLoadOrPlayError() throws Exception {
        creative("1003", false, 4000, -1);
        load("video", "9999");
        ADParam p = load("video", "1003");
        host.run(100);
        expect("video setStatusLoadFail(10003, no fill for position 9999)", "video setStatusLoadSuccess()");
        // This load waits behind p and runs only once p has ended with the error.
        load("video", "1003");
        open(p);
        host.run(100);
        // Injecting the SDK's play-error callback ends the open with that error's message.
        videoListener().onVideoPlayError("decoder failed");
        host.run(4000);
        expect("video onADShow()", "video openFail(, decoder failed)", "video setStatusClosed()",
                "video setStatusLoadSuccess()");
    }

    @Test
    public void landingPageClosedMidVideoLetsItPlayOn() throws Exception {
        creative("1003", false, 4000, -1);
        ADParam p = load("video", "1003");
        host.run(100);
        open(p);
        host.run(1000);
        IRewardVideoAdListener sdk = videoListener();
        sdk.onAdClick(1000);
        sdk.onLandingPageOpen();
        sdk.onLandingPageClose();
        // 1000 ms plus 3100 ms covers the 4000 ms video, so it finishes with openSuccess after the
        // landing page was opened and closed.
        host.run(3100);
        expect("video setStatusLoadSuccess()", "video onADShow()", "video onClicked()", "video openSuccess()",
                "video setStatusClosed()");
    }

    @Test
    public void bannerAttaches55dpViewAndDetachesOnClose() {
        creative("1002", false, 5000, -1);
        ADParam p = load("banner", "1002");
        // The banner's load report comes without a host run.
        expect("banner setStatusLoadSuccess()");
        open(p);
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        FrameLayout frame = (FrameLayout) content.getChildAt(content.getChildCount() - 1);
        View ad = frame.getChildAt(0);
        // 55dp at density 3 is 165 pixels, across the full width.
        assertEquals(165, ad.getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
        host.run(100);
        int n = host.reports.size();
        // Only the last two reports are checked, since how many come before them during the run is
        // not fixed here.
        assertEquals(Arrays.asList("banner onADShow()", "banner openSuccess()"), host.reports.subList(n - 2, n));
        host.reports.clear();
        open(load("banner", "1002"));
        // A second banner loads but cannot open while the first is shown.
        expect("banner setStatusLoadSuccess()", "banner openFail(, a banner is already showing)");
        adapter.closeAD(p);
        assertNull(ad.getParent());
        expect("banner setStatusClosed()");
    }
}
