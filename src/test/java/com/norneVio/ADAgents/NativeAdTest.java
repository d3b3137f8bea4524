/*
 * Robolectric tests of OppoAdapter's native ad types (yuans, natBanner, natPlaque, msg, natVideo)
 * and of OPPONativeAgent's interstitial, using creatives registered in AdInventory under a
 * position code. Each test loads an ADParam, runs the host so the load and image fetches finish,
 * opens it into host.container, then checks views found by resource name and the ordered status
 * reports the host records. The xxhdpi qualifier gives a 1080 by 1920 pixel screen at density 3,
 * and the expected pixel sizes rest on it; for example, a height of 165 is 55dp.
 */
package com.norneVio.ADAgents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.heytap.msp.mobad.api.AdInventory;
import com.heytap.msp.mobad.api.params.MediaView;
import com.norneVio.adapter.OppoAdapter;
import com.norneVio.host.Host;
import com.vimedia.ad.common.ADParam;
import com.vimedia.ad.nat.NativePlaqueView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class NativeAdTest {
    /**
     * In these tests the image decodes 640 pixels wide and the icon 64 wide, and that is how
     * shownBitmapWidth tells which one a view shows.
     */
    private static final String IMAGE = Host.picture("ad_image");
    private static final String ICON = Host.picture("ad_icon");
    private Host host;
    private OppoAdapter adapter;

    @Before
    public void setUp() {
        host = new Host();
        adapter = host.startAdapter("30012345");
    }

    private static AdInventory.Creative creative(String pos, String image, String icon) {
        AdInventory.Creative c = new AdInventory.Creative();
        c.title = "Title" + pos;
        c.desc = "Desc" + pos;
        c.buttonText = "Install";
        if (image != null) c.imageUrls.add(image);
        c.iconUrl = icon;
        // Registration under pos is what lets a later load with the same code find this creative;
        // the returned creative can still be changed before that load.
        AdInventory.register(pos, c);
        return c;
    }

    private ADParam load(String type, String code, String... values) {
        // values are key and value pairs such as "width", "720", which set the layout of the
        // opened ad.
        ADParam p = Host.param(type, code, values);
        adapter.loadAD(p);
        host.run(500);
        return p;
    }

    private void open(ADParam p) {
        adapter.openAD(p, host.container);
        host.run(500);
    }

    private void expect(String... reports) {
        // Reports must match in order, and clearing them means each call checks only what happened
        // since the last one.
        assertEquals(Arrays.asList(reports), host.reports);
        host.reports.clear();
    }

    private String text(String id) {
        return ((TextView) host.find(id)).getText().toString();
    }

    private int shownBitmapWidth(String id) {
        return ((BitmapDrawable) ((ImageView) host.find(id)).getDrawable()).getBitmap().getWidth();
    }

    private View lastInContent() {
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // The most recently added overlay on the activity's content view.
        return content.getChildAt(content.getChildCount() - 1);
    }

    @Test
    public void yuansShowsMessageLayoutClicksAndCloses() {
        // creativeType 13 is what makes yuans place a MediaView in fl_videoView.
        creative("1004", IMAGE, ICON).creativeType = 13;
        ADParam p = load("yuans", "1004", "width", "720", "x", "0", "y", "0");
        expect("yuans setStatusLoadSuccess()");
        open(p);
        expect("yuans onADShow()", "yuans openSuccess()");
        assertEquals("Title1004", text("tv_tittle"));
        assertEquals("Desc1004", text("tv_desc"));
        assertEquals("Install", text("tv_action"));
        View layout = (View) host.find("rl_adContent").getParent();
        assertEquals(720, layout.getLayoutParams().width);
        // The width follows the width parameter; the height of 723 and top margin of 630 are the
        // values the layout reaches for a 720-wide ad.
        assertEquals(723, layout.getLayoutParams().height);
        assertEquals(630, ((ViewGroup.MarginLayoutParams) layout.getLayoutParams()).topMargin);
        assertTrue(((ViewGroup) host.find("fl_videoView")).getChildAt(0) instanceof MediaView);
        host.tap("tv_action");
        expect("yuans onClicked()");
        adapter.closeAD(p);
        assertNull(host.find("tv_action"));
        expect("yuans setStatusClosed()");
    }

    @Test
    public void yuansVideoOnlyForType13AndImageRequiredForLoad() {
        creative("1002", IMAGE, null);
        open(load("yuans", "1002", "width", "720"));
        // A creative of any other type leaves the video slot empty.
        assertEquals(0, ((ViewGroup) host.find("fl_videoView")).getChildCount());
        host.reports.clear();
        creative("1003", null, ICON);
        load("yuans", "1003");
        // yuans will not load without an image: a missing URL and an image that fails to load give
        // different failure reasons.
        expect("yuans setStatusLoadFail(, There is no data for imgUrl)");
        creative("1005", Host.picture("missing"), null);
        load("yuans", "1005");
        expect("yuans setStatusLoadFail(, ad image load failed)");
    }

    @Test
    public void natBannerAtBottomWithIconClosedByCloseAD() {
        creative("1002", IMAGE, ICON);
        ADParam p = load("natBanner", "1002");
        expect("natBanner setStatusLoadSuccess()");
        open(p);
        expect("natBanner onADShow()", "natBanner openSuccess()");
        View bar = (View) host.find("img_close").getParent();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) bar.getLayoutParams();
        assertEquals(Gravity.BOTTOM, lp.gravity);
        // 55dp at density 3 is 165 pixels.
        assertEquals(165, lp.height);
        assertEquals("Title1002", text("tv_tittle"));
        assertEquals("Desc1002", text("tv_desc"));
        assertEquals(64, shownBitmapWidth("img_icon"));
        adapter.closeAD(p);
        assertNull(bar.getParent());
        expect("natBanner setStatusClosed()");
    }

    @Test
    public void natBannerFallsBackToImageAndLoadsFromIconOnly() {
        creative("1001", IMAGE, null);
        ADParam p = load("natBanner", "1001");
        open(p);
        // With no icon, the 640-wide image is shown in the icon slot.
        assertEquals(640, shownBitmapWidth("img_icon"));
        adapter.closeAD(p);
        host.reports.clear();
        creative("1003", null, ICON);
        // An equal but distinct String checks that the ad type is matched by its content.
        ADParam q = load(new String("natBanner"), "1003");
        expect("natBanner setStatusLoadSuccess()");
        open(q);
        expect("natBanner onADShow()", "natBanner openSuccess()");
        assertEquals(64, shownBitmapWidth("img_icon"));
        host.tap("img_close");
        assertNull(host.find("img_close"));
        expect("natBanner setStatusClosed()");
        creative("1005", Host.picture("missing"), ICON);
        load(new String("natBanner"), "1005");
        // Unlike yuans, natBanner still loads when the image fails as long as an icon is present.
        expect("natBanner setStatusLoadSuccess()");
    }

    @Test
    public void nextNatBannerReplacesTheShownOneAndAnInvalidOneFailsToOpen() {
        creative("1002", IMAGE, ICON);
        ADParam first = load("natBanner", "1002");
        ADParam second = load("natBanner", "1002");
        open(first);
        View firstBar = (View) host.find("img_close").getParent();
        open(second);
        // Opening a second natBanner removes the one already shown.
        assertNull(firstBar.getParent());
        View secondBar = (View) host.find("img_close").getParent();
        host.reports.clear();
        open(second);
        // Reopening a shown natBanner is refused and also takes down its current view.
        expect("natBanner openFail(, ad is not valid)");
        assertNull(secondBar.getParent());
    }

    @Test
    public void natPlaqueSizedFromDisplayAndImageClosedByItsButton() {
        creative("1002", IMAGE, ICON);
        ADParam p = load("natPlaque", "1002");
        expect("natPlaque setNativeDataLoadSuccess()");
        open(p);
        expect("natPlaque onADShow()");
        NativePlaqueView plaque = (NativePlaqueView) lastInContent();
        assertEquals(1080 * 9 / 10, plaque.getLayoutParams().width);
        // Width is 90% of 1080, which is 972; the image area is 972 scaled by 360/640, which is
        // 546, plus 162 pixels (54dp), for a height of 708.
        assertEquals((int) (972f * 360 / 640) + 162, plaque.getLayoutParams().height);
        plaque.performClick();
        expect("natPlaque onClicked()");
        host.tap("img_close");
        // openSuccess is reported only when the plaque's own close button is tapped, together with
        // the close.
        expect("natPlaque openSuccess()", "natPlaque setStatusClosed()");
        assertNull(plaque.getParent());
    }

    @Test
    public void msgOpensAndClosesPerOpenType() {
        creative("1002", IMAGE, ICON);
        ADParam msg = load("msg", "1002", "openType", "msg", "width", "600", "height", "400", "x", "10", "y", "20");
        open(msg);
        // The load report was not cleared earlier, so it comes first here.
        expect("msg setNativeDataLoadSuccess()", "msg onADShow()");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ((View) host.find("img_big").getParent()).getLayoutParams();
        assertEquals(Arrays.asList(600, 400, 10, 20), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        adapter.closeAD(msg);
        assertNull(host.find("img_big"));
        expect("msg setStatusClosed()");

        ADParam centred = load("msg", "1002", "openType", "msg", "width", "0", "height", "0");
        open(centred);
        lp = (FrameLayout.LayoutParams) ((View) host.find("img_big").getParent()).getLayoutParams();
        // Width and height of 0 fall back to a centred 810 by 606 box.
        assertEquals(Arrays.asList(810, 606, Gravity.CENTER), Arrays.asList(lp.width, lp.height, lp.gravity));
        adapter.closeAD(centred);
        host.reports.clear();

        ADParam banner = load("msg", "1002", "openType", "banner");
        open(banner);
        View bannerView = (View) host.find("img_close").getParent();
        expect("msg setNativeDataLoadSuccess()", "msg onADShow()");
        adapter.closeAD(banner);
        assertNull(bannerView.getParent());
        expect("msg setStatusClosed()");

        ADParam plaque = load("msg", "1002", "openType", "plaque");
        open(plaque);
        View plaqueView = lastInContent();
        assertTrue(plaqueView instanceof NativePlaqueView);
        adapter.closeAD(plaque);
        assertNull(plaqueView.getParent());
        // The plaque reports every status only at this point, because nothing was cleared after
        // its load.
        expect("msg setNativeDataLoadSuccess()", "msg onADShow()", "msg setStatusClosed()");

        ADParam splash = load("msg", "1002", "openType", "splash");
        open(splash);
        assertNotNull(host.find("skip_view"));
        adapter.closeAD(splash);
        // closeAD leaves the splash view in place and reports no close for it.
        assertNotNull(host.find("skip_view"));
        expect("msg setNativeDataLoadSuccess()", "msg onDataLoaded()", "msg onADShow()");
    }

    @Test
    public void natVideoRewardsAndInstallTurnsButtonToOpen() {
        AdInventory.Creative c = creative("1004", IMAGE, ICON);
        // Only a rewarded creative leads to openSuccess; without a reward the video ends in a
        // failure dialog, as the next test shows.
        c.rewarded = true;
        c.appPackage = "com.example.ocean";
        c.durationMillis = 3000;
        ADParam p = load("natVideo", "1004");
        expect("natVideo setNativeDataLoadSuccess()");
        adapter.openAD(p, host.container);
        host.settle();
        expect("natVideo onADShow()");
        assertEquals("Title1004", text("title_tv"));
        assertEquals("Desc1004", text("desc_tv"));
        assertEquals("Install", text("click_bn"));
        assertEquals(1, ((ViewGroup) host.find("video_container")).getChildCount());
        host.tap("click_bn");
        expect("natVideo onClicked()");
        // After the tap the button label changes, which the test name calls turning Install into
        // open.
        assertEquals("打开", text("click_bn"));
        // durationMillis is 3000, so the video ends within this run.
        host.run(3000);
        expect("natVideo openSuccess()");
    }

    @Test
    public void natVideoWithoutRewardFailsAfterDialog() {
        creative("1004", IMAGE, null).durationMillis = 3000;
        ADParam p = load("natVideo", "1004");
        open(p);
        host.run(3000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("获取奖励失败", shadowOf(dialog).getTitle().toString());
        expect("natVideo setNativeDataLoadSuccess()", "natVideo onADShow()");
        // The negative button of the reward-failure dialog is what reports the open failure.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.settle();
        expect("natVideo openFail(, video show failed)");
    }

    @Test
    public void nativeAgentInterstitialOpensFullWidthAndCloses() {
        creative("1002", IMAGE, ICON);
        OPPONativeAgent agent = new OPPONativeAgent();
        ADParam p = Host.param("plaque", "1002");
        agent.loadIntersitial(p);
        host.run(500);
        expect("plaque setStatusLoadSuccess()");
        agent.openIntersitial(p, host.container);
        expect("plaque onADShow()");
        View plaque = (View) host.find("close").getParent();
        assertSame(plaque, lastInContent());
        // The interstitial fills the 1080-pixel width and is 864 pixels (80%) tall.
        assertEquals(Arrays.asList(1080, 864), Arrays.asList(plaque.getLayoutParams().width, plaque.getLayoutParams().height));
        host.tap("close");
        expect("plaque openSuccess()", "plaque setStatusClosed()");
        assertNull(plaque.getParent());
        ADParam unloaded = Host.param("plaque", "1002");
        // A param that was never loaded cannot be opened.
        agent.openIntersitial(unloaded, host.container);
        expect("plaque openFail(, unknow error, open failed)");
    }
}
