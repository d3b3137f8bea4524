/*
 * Robolectric tests that drive OppoAdapter's splash flows through Host and check the order of what
 * comes back. Each test loads and opens ADParams, or calls openSplash, then lets simulated time
 * pass with host.run. It then compares host.reports, which holds ADParam reports as "type report"
 * and splash tracks as splashTrack(...), and checks the top activity or views found by id name.
 * setUp registers creatives only for codes 1001 and 1005, so any other code gets AdInventory's
 * no-fill answer.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.AdInventory;
import com.norneVio.adapter.OppoAdapter;
import com.norneVio.host.Host;
import com.vimedia.ad.common.ADParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    private Host host;
    private OppoAdapter adapter;

    @Before
    public void setUp() {
        host = new Host();
        // Code 1001 answers at once; code 1005 waits 10000 ms, long enough that opening it ends in
        // the timeout checked in splashNoFillAndTimeoutFail.
        creative("1001", 0);
        creative("1005", 10000);
        // startAdapter inits with the host activity, calls loadAdSource with this app id and runs
        // 100 ms, so the SDK is already inited when a test starts loading.
        adapter = host.startAdapter("30012345");
    }

    /**
     * Every creative shows for 3000 ms, which is why the splash tests wait exactly 3000 ms for the
     * close reports; the pictures are file URLs under src/test/resources/images.
     */
    private static void creative(String pos, long latency) {
        AdInventory.Creative c = new AdInventory.Creative();
        c.title = "T";
        c.imageUrls.add(Host.picture("ad_image"));
        c.iconUrl = Host.picture("ad_icon");
        c.logoUrl = Host.picture("ad_logo");
        c.durationMillis = 3000;
        c.latencyMillis = latency;
        AdInventory.register(pos, c);
    }

    /**
     * Lets 500 ms pass so the load finishes, then clears reports so the list holds only what the
     * open causes. The 100 ms after openAD lets Host start the requested activity. The param is
     * returned so callers can check its status.
     */
    private ADParam open(String type, String code) {
        ADParam p = Host.param(type, code);
        adapter.loadAD(p);
        host.run(500);
        host.reports.clear();
        adapter.openAD(p, host.container);
        host.run(100);
        return p;
    }

    /**
     * Takes the last child of the top activity's content view as the ad's view, so this depends on
     * the splash activity adding the ad view last.
     */
    private void tapCreative() {
        ViewGroup content = host.top().findViewById(android.R.id.content);
        content.getChildAt(content.getChildCount() - 1).performClick();
    }

    @Test
    public void splashShowsThenClosesAfterDisplayTime() {
        ADParam p = Host.param("splash", "1001");
        adapter.loadAD(p);
        // Asserted before any host.run, so with code 1001's zero latency the load success must be
        // reported during loadAD itself.
        assertEquals(Arrays.asList("splash setStatusLoadSuccess()"), host.reports);
        host.reports.clear();
        adapter.openAD(p, host.container);
        host.run(100);
        assertTrue(host.top() instanceof OppoSplashActivity);
        assertEquals(Arrays.asList("splash onDataLoaded()", "splash onADShow()"), host.reports);
        // After the 3000 ms display time, openSuccess and setStatusClosed follow the show reports,
        // and the finished splash activity has been destroyed by Host, leaving the host activity
        // on top.
        host.run(3000);
        assertEquals(Arrays.asList("splash onDataLoaded()", "splash onADShow()", "splash openSuccess()",
                "splash setStatusClosed()"), host.reports);
        assertSame(host.activity, host.top());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeSplashUsesLandSplashAdAndReportsClick() throws Exception {
        open("splash", "1001");
        // The landscape qualifier must make the splash activity fill its private mLandSplashAd
        // field, read here through reflection.
        java.lang.reflect.Field f = OppoSplashActivity.class.getDeclaredField("mLandSplashAd");
        f.setAccessible(true);
        assertNotNull(f.get(host.top()));
        tapCreative();
        assertEquals(Arrays.asList("splash onDataLoaded()", "splash onADShow()", "splash onClicked()"), host.reports);
    }

    @Test
    public void splashNoFillAndTimeoutFail() {
        // Code 9999 is unregistered, so the report carries AdInventory.NO_FILL (10003) and its
        // message, as a load fail, then an open fail, then a close, with no activity left open.
        open("splash", "9999");
        assertEquals(Arrays.asList("splash setStatusLoadFail(10003, no fill for position 9999)",
                "splash openFail(10003, no fill for position 9999)", "splash setStatusClosed()"), host.reports);
        assertSame(host.activity, host.top());
        host.reports.clear();
        ADParam p = open("splash", "1005");
        // At 8800 ms after openAD nothing has been reported yet; by 11100 ms the open has failed
        // with code -15 before the 10000 ms creative arrived, and the param ends CLOSED.
        host.run(8700);
        assertTrue(host.reports.isEmpty());
        host.run(2300);
        assertEquals(Arrays.asList("splash openFail(-15, time out)", "splash setStatusClosed()"), host.reports);
        assertEquals(ADParam.Status.CLOSED, p.getStatus());
        assertSame(host.activity, host.top());
    }

    @Test
    public void openSplashActivityReportsThroughSplashTrack() {
        // With "splash" as the last argument openSplash reports through splashTrack, tagged "oppo"
        // with the position code, instead of ADParam reports.
        adapter.openSplash("1001", "30012345", "key", "splash");
        host.run(100);
        assertTrue(host.top() instanceof OppoSplashActivity);
        host.run(3000);
        assertEquals(Arrays.asList("splashTrack(oppo, SHOW, 1001)", "splashTrack(oppo, CLOSE, 1001)"), host.reports);
        assertSame(host.activity, host.top());
    }

    private AudioManager showNative() {
        AudioManager audio = (AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE);
        // Music volume starts at 7 so that muting to 0 while the splash shows and restoring it
        // afterwards can both be seen.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        host.reports.clear();
        // "other" as the last argument gives the splash drawn in a splash_container view. The
        // checks then need LOADSUCC as the first track after 500 ms, music muted, and back presses
        // consumed while the splash shows.
        adapter.openSplash("1001", "30012345", "key", "other");
        host.run(500);
        assertEquals("splashTrack(oppo, LOADSUCC, 1001)", host.reports.get(0));
        assertNotNull(host.find("splash_container"));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(adapter.onBackPressed());
        host.reports.clear();
        return audio;
    }

    /**
     * Expects exactly the given tracks in order, the splash view gone, volume back to 7 and back
     * presses no longer consumed.
     */
    private void assertClosed(AudioManager audio, String... tracks) {
        assertEquals(Arrays.asList(tracks), host.reports);
        assertNull(host.find("splash_container"));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(adapter.onBackPressed());
    }

    @Test
    public void nativeSplashSkipTapAndCountdown() {
        AudioManager audio = showNative();
        // The first tap on skip_view reports nothing and only the second one closes the splash, so
        // it takes two taps to skip.
        host.tap("skip_view");
        assertTrue(host.reports.isEmpty());
        host.tap("skip_view");
        assertClosed(audio, "splashTrack(oppo, SHOW, 1001)", "splashTrack(oppo, CLOSE, 1001)");

        audio = showNative();
        // A tap on the ad reports CLICKED before SHOW and CLOSE and closes the splash in the same
        // step.
        host.tap("splash_container");
        assertClosed(audio, "splashTrack(oppo, CLICKED, 1001)", "splashTrack(oppo, SHOW, 1001)",
                "splashTrack(oppo, CLOSE, 1001)");

        audio = showNative();
        // With no tap, 5000 ms later the skip label still reads 跳过3s, and 2600 ms after that the
        // countdown has closed the splash.
        host.run(5000);
        assertEquals("跳过3s", ((TextView) host.find("skip_view")).getText().toString());
        host.run(2600);
        assertClosed(audio, "splashTrack(oppo, SHOW, 1001)", "splashTrack(oppo, CLOSE, 1001)");
    }

    @Test
    public void splashesShowALiteralAppLabel() {
        ApplicationInfo info = shadowOf(host.app.getPackageManager())
                .getInternalMutablePackageInfo(host.app.getPackageName()).applicationInfo;
        // Clearing labelRes makes the app label come from nonLocalizedLabel, which both the
        // activity splash and the native splash then show.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Literal Game";
        open("splash", "1001");
        assertEquals(Arrays.asList("splash onDataLoaded()", "splash onADShow()"), host.reports);
        // The first splash closes within these 3000 ms, so showNative starts with no splash still
        // open.
        host.run(3000);
        showNative();
        assertEquals("Literal Game", ((TextView) host.find("app_title")).getText().toString());
    }

    @Test
    public void natSplashTappedBeforeItsImageArrivesStaysClosed() {
        ADParam p = Host.param("natSplash", "1001");
        adapter.loadAD(p);
        host.run(500);
        host.reports.clear();
        adapter.openAD(p, host.container);
        // The tap comes before the looper has run, so before the picture has loaded. Over the next
        // 5000 ms the splash then reports only the click, openSuccess and the close, never
        // onDataLoaded or onADShow.
        host.find("splash_container").performClick();
        host.run(5000);
        assertEquals(Arrays.asList("natSplash onClicked()", "natSplash openSuccess()", "natSplash setStatusClosed()"),
                host.reports);
    }

    @Test
    public void natSplashCountsDownFourSecondsOrFailsUnloaded() {
        ADParam p = Host.param("natSplash", "1001");
        adapter.loadAD(p);
        host.run(500);
        assertEquals(Arrays.asList("natSplash setNativeDataLoadSuccess()"), host.reports);
        host.reports.clear();
        adapter.openAD(p, host.container);
        // Still showing at 3700 ms after openAD and closed by 4300 ms, consistent with a
        // four-second countdown.
        host.run(3700);
        assertEquals(Arrays.asList("natSplash onDataLoaded()", "natSplash onADShow()"), host.reports);
        assertNotNull(host.find("splash_container"));
        host.run(600);
        assertEquals(Arrays.asList("natSplash onDataLoaded()", "natSplash onADShow()", "natSplash openSuccess()",
                "natSplash setStatusClosed()"), host.reports);
        assertNull(host.find("splash_container"));
        host.reports.clear();
        // A fresh param that was never loaded fails as soon as openAD is called, with an empty
        // code.
        adapter.openAD(Host.param("natSplash", "1001"), host.container);
        assertEquals(Arrays.asList("natSplash openFail(, unknow error, open failed)"), host.reports);
    }
}
