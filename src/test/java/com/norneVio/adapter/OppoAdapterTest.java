/*
 * Robolectric tests of how OppoAdapter brings up the ad SDK and tears it down. setUp registers one
 * creative for positions 11 to 14 and calls init, but not loadAdSource, so each test decides when
 * the SDK gets its app id. The tests check host.reports, OppoInit's inited flag, the appId saved
 * in the "Config" shared preferences, and the order of lines logged under the tag MobAdStandIn.
 */
package com.norneVio.adapter;

import static org.junit.Assert.*;

import android.content.Context;

import com.heytap.msp.mobad.api.AdInventory;
import com.norneVio.ADAgents.OppoInit;
import com.norneVio.host.Host;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.common.ADSourceParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OppoAdapterTest {
    private Host host;
    private OppoAdapter adapter;

    @Before
    public void setUp() {
        host = new Host();
        AdInventory.Creative c = new AdInventory.Creative();
        c.title = "T";
        c.imageUrls.add(Host.picture("ad_image"));
        c.iconUrl = Host.picture("ad_icon");
        for (String pos : new String[]{"11", "12", "13", "14"}) AdInventory.register(pos, c);
        adapter = new OppoAdapter();
        adapter.init(host.activity);
    }

    /**
     * Collects the messages logged under MobAdStandIn, oldest first, so tests can compare their
     * order with indexOf.
     */
    private List<String> standIn() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobAdStandIn")) out.add(item.msg);
        return out;
    }

    private String savedAppId() {
        return host.app.getSharedPreferences("Config", Context.MODE_PRIVATE).getString("appId", null);
    }

    @Test
    public void loadBeforeInitIsReplayedOnceAfterSdkSuccess() {
        assertEquals("oppo", adapter.getName());
        adapter.loadAD(Host.param("plaque", "11"));
        host.run(100);
        assertTrue(host.reports.isEmpty());
        adapter.loadAdSource(new ADSourceParam("30012345"));
        host.run(100);
        assertTrue(OppoInit.getInstance().isInited());
        assertEquals("30012345", savedAppId());
        assertEquals(Arrays.asList("plaque setStatusLoadSuccess()"), host.reports);
        adapter.loadAD(Host.param("plaque", "99"));
        host.run(100);
        assertEquals("plaque setStatusLoadFail(10003, no fill for position 99)", host.reports.get(1));
        assertEquals(2, host.reports.size());
    }

    @Test
    public void emptyAppIdUsesSavedOneOrStaysUninited() {
        // With an empty app id and none saved, the SDK stays uninited.
        adapter.loadAdSource(new ADSourceParam(""));
        host.run(100);
        assertFalse(OppoInit.getInstance().isInited());
        // restartProcess drops the singletons, so the new adapter starts from a fresh process
        // state with only the saved appId "777". The splash load queued before loadAdSource
        // succeeds once the empty id falls back to it.
        Host.restartProcess();
        host.app.getSharedPreferences("Config", Context.MODE_PRIVATE).edit().putString("appId", "777").commit();
        adapter = new OppoAdapter();
        adapter.init(host.activity);
        adapter.loadAD(Host.param("splash", "11"));
        adapter.loadAdSource(new ADSourceParam(""));
        host.run(100);
        assertTrue(OppoInit.getInstance().isInited());
        assertTrue(standIn().contains("init onSuccess appId=777 debug=false"));
        assertEquals(Arrays.asList("splash setStatusLoadSuccess()"), host.reports);
    }

    @Test
    public void splashWithoutAnyAppIdFailsAtOnceAndALaterAppIdStillInits() {
        // With no app id given or saved, the open fails at once with an empty code, closes, and
        // starts no activity. A later loadAdSource still inits, so the failure leaves
        // initialisation possible.
        adapter.openAD(Host.param("splash", "11"), host.container);
        host.run(100);
        assertEquals(Arrays.asList("splash openFail(, appid is empty)", "splash setStatusClosed()"), host.reports);
        assertSame(host.activity, host.top());
        adapter.loadAdSource(new ADSourceParam("30012345"));
        host.run(100);
        assertTrue(OppoInit.getInstance().isInited());
    }

    @Test
    public void destroyReleasesEveryAgentsAdsThenExits() {
        adapter.loadAdSource(new ADSourceParam("30012345"));
        adapter.loadAD(Host.param("video", "11"));
        ADParam nb = Host.param("natBanner", "12");
        adapter.loadAD(nb);
        adapter.loadAD(Host.param("natPlaque", "13"));
        adapter.loadAD(Host.param("plaqueVideo", "14"));
        host.run(500);
        assertEquals(ADParam.Status.LOAD_SUCCESS, nb.getStatus());
        // No ad is showing, so the back press is not consumed.
        assertFalse(adapter.onBackPressed());
        adapter.onDestroy();
        List<String> log = standIn();
        int exit = log.indexOf("exit (was inited: true)");
        assertTrue(exit >= 0);
        // Each position's destroyAd line must come before the SDK's exit line, meaning every
        // agent's ads are released before the SDK exits.
        for (String pos : new String[]{"11", "12", "13", "14"}) {
            int i = log.indexOf(pos + ": destroyAd");
            assertTrue(pos, i >= 0 && i < exit);
        }
        assertFalse(adapter.onBackPressed());
        // After onDestroy even a param that had loaded successfully fails to open.
        adapter.openAD(nb, host.container);
        assertEquals(ADParam.Status.OPEN_FAIL, nb.getStatus());
    }
}
