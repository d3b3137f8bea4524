/*
 * Robolectric tests for OppoAgent's payment flow: init with the app secret meta, the delayed
 * auto-login, certification and the stored age, fee items, minors' payment limits, night and
 * play-time dialogs, the exit entry and second pay. Each test gets a fresh Host, whose activity
 * and app back the agent and whose payResults list collects the PayParams reported back. Helpers
 * set GameCenterStandIn answers, run the host for fixed milliseconds so posted work finishes, and
 * read shared preferences, toasts, dialogs and logs. Play time and day or month totals follow
 * Robolectric's SystemClock, while the night check follows the default TimeZone that wallClock
 * shifts; tearDown puts the zone back because it is global.
 */
package com.lanreLio.PayAgents;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;

import com.nearme.game.sdk.GameCenterStandIn;
import com.nearme.game.sdk.GameCenterStandIn.PayAnswer;
import com.norneVio.host.Host;
import com.vimedia.pay.manager.PayManager;
import com.vimedia.pay.manager.PayManagerImpl;
import com.vimedia.pay.manager.PayParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

// instrumentedPackages: so System.currentTimeMillis() in OppoAgent/OppoUtils reads Robolectric's clock.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanreLio.PayAgents")
public class OppoAgentTest {
    /**
     * The exact message the night dialog must show to a verified minor.
     */
    private static final String NIGHT = "未成年人于每日22时到次日8时禁止登录";
    private final TimeZone zone = TimeZone.getDefault();
    private Host host;
    /**
     * JUnit builds a new test instance for every test, so each test starts with an agent that has
     * not been initialized; some tests replace it to run init again.
     */
    private OppoAgent agent = new OppoAgent();

    @Before
    public void setUp() {
        host = new Host();
    }

    @After
    public void tearDown() {
        // wallClock changes the JVM-wide default zone, so it has to be restored here or later
        // tests would see the shifted time.
        TimeZone.setDefault(zone);
    }

    private void init() {
        // Without this meta init returns false, as the first test shows.
        host.putMeta("wb_oppo_app_secret", "3ffbb37979f8891f");
        assertTrue(agent.init(host.activity));
    }

    private void verify(Integer age) {
        // The age GameCenterStandIn reports at the next certification; null makes it report no
        // verified age.
        GameCenterStandIn.setVerifiedAge(age);
        PayManagerImpl.getInstance().openCertification();
        // Certification answers asynchronously, so the host is run for 100 ms before callers check
        // the saved age or dialogs.
        host.run(100);
    }

    private PayParams pay(int id, int price) {
        PayParams p = new PayParams();
        p.setPayId(id);
        p.setPayPrice(price);
        p.setPayAgent(agent);
        // Refused, failed and paid orders are all reported back through the host, which the
        // assertion after the run relies on.
        agent.pay(host.activity, p);
        host.run(100);
        assertTrue(host.payResults.contains(p));
        return p;
    }

    private void refused(int id, int price, String toast) {
        PayParams p = pay(id, price);
        // A refusal is result 1 with no trade id; an order that went ahead can also be result 1,
        // but it carries a trade id.
        assertEquals(1, p.getPayResult());
        assertNull(p.getTradeId());
        // The toast text is passed as the assertion message, so a failure shows which refusal was
        // actually given.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(toast));
    }

    private String ssoid() {
        // ssoid is stored only after login, so this returns null until the six-second auto-login
        // or a login started by pay.
        return host.app.getSharedPreferences("gamecenter_standin", Context.MODE_PRIVATE).getString("ssoid", null);
    }

    private int savedAge() {
        // -1 means no age has been saved yet.
        return host.app.getSharedPreferences("oppo_user_age", Context.MODE_PRIVATE).getInt("user_age", -1);
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog reads as null, which is how tests check that onPause closed it.
        return d != null && d.isShowing() ? String.valueOf(shadowOf(d).getMessage()) : null;
    }

    private static boolean logged(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(part));
    }

    /** isNight reads Calendar.getInstance() (the real clock): a default zone where the real time is hour:30. */
    private static void wallClock(int hour) {
        long day = 86_400_000L;
        // Takes the current UTC time of day and finds the offset that turns it into hour:30; for
        // example at 05:10 UTC with hour 23, off is 18h20m, which is more than half a day and so
        // becomes -5h40m, giving 23:30 local.
        long off = Math.floorMod(hour * 3_600_000L + 1_800_000L - Calendar.getInstance().getTimeInMillis(), day);
        // The offset is kept within plus or minus 12 hours, and the :30 leaves half an hour of
        // slack before the hour changes while the test runs.
        TimeZone.setDefault(new SimpleTimeZone((int) (off > day / 2 ? off - day : off), "wall"));
    }

    private static void date(int y, int m, int d) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Months are zero-based in Calendar; 10:00 in the default zone keeps the day away from
        // midnight under any zone wallClock sets.
        c.set(y, m - 1, d, 10, 0);
        SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
    }

    private void playFor(int minutes) {
        // Only time that passes between onResume and onPause counts as play time, so each call
        // ends a foreground span and then starts the next.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes));
        agent.onPause(host.activity);
        agent.onResume(host.activity);
    }

    @Test
    public void initNeedsSecretThenLogsInAfterSixSecondsAndHooksHostEntries() {
        // A missing secret makes init fail, and a pay on the uninitialized agent returns -2.
        assertFalse(agent.init(host.activity));
        assertFalse(agent.isInited());
        assertEquals(-2, pay(1, 600).getPayResult());
        agent = new OppoAgent();
        init();
        assertTrue(agent.isInited());
        // Login fires at six seconds: no ssoid at 5900 ms, one after 100 more.
        host.run(5900);
        assertNull(ssoid());
        host.run(100);
        assertNotNull(ssoid());
        PayManagerImpl.getInstance().openMoreGame();
        // The host's more-games entry is routed to GameCenterStandIn, which logs the call.
        assertTrue(logged("GameCenterStandIn", "jumpLeisureSubject"));
        verify(18);
        assertEquals(18, savedAge());
    }

    @Test
    public void feeItemsAndLimitsOff() {
        // Turning the age limit off lets these orders skip login and certification.
        host.putMeta("wb_oppo_age_limit", "false");
        init();
        // Id 77 has no fee item and gives -3; id 5 also gives -3 because it has no description,
        // yet its pay code is still built as "oppo_" plus the id padded to three digits.
        assertEquals(-3, pay(77, 600).getPayResult());
        PayParams noDesc = pay(5, 100);
        assertEquals(-3, noDesc.getPayResult());
        assertEquals("oppo_005", noDesc.getPayCode());
        PayParams billed = pay(1, 600);
        assertEquals(1, billed.getPayResult());
        assertEquals("60 钻石", billed.getPayDesc());
        assertNotNull(billed.getTradeId());
    }

    @Test
    public void payLogsInAndVerifiesFirstThenPaidAddsToMonthTotalOfSsoid() {
        // No run(6000) here, so pay itself must log in and certify before billing, as the saved
        // age 20 shows.
        init();
        GameCenterStandIn.setVerifiedAge(20);
        GameCenterStandIn.setPayAnswer(PayAnswer.PAID);
        PayParams paid = pay(3, 6800);
        assertEquals(0, paid.getPayResult());
        assertEquals("oppo_003", paid.getPayCode());
        assertEquals(20, savedAge());
        assertEquals(6800, OppoUtils.getInstance().getThisMonthAmount(ssoid()));
        // A CARRIER answer gives -4 and leaves the month total unchanged, so only a PAID answer is
        // added to it.
        GameCenterStandIn.setPayAnswer(PayAnswer.CARRIER);
        assertEquals(-4, pay(1, 600).getPayResult());
        assertEquals(6800, OppoUtils.getInstance().getThisMonthAmount(ssoid()));
    }

    @Test
    public void minorsRules() {
        init();
        host.run(6000);
        // Payment before login and certification is refused outright.
        refused(1, 600, "支付需登录且完成实名认证");
        verify(7);
        refused(1, 600, "不得为未满8周岁的用户提供游戏付费服务");
        verify(15);
        refused(3, 6800, "单次充值不得超过50元");
        // saveThisMonthAmount adds to the stored total, so the total becomes 19900; 19900 + 3000 =
        // 22900 goes over the 20000 monthly cap for age 15.
        OppoUtils.getInstance().saveThisMonthAmount(ssoid(), 19900);
        refused(2, 3000, "每月充值累计不得超过200元");
        verify(17);
        // Age 17 raises the single-order cap: 12800 is refused while 6800 now goes ahead.
        refused(4, 12800, "单次充值不得超过100元");
        assertNotNull(pay(3, 6800).getTradeId());
        // Adds 20000, so the total is at least 39900, and 600 more goes over the 40000 monthly cap
        // for age 17.
        OppoUtils.getInstance().saveThisMonthAmount(ssoid(), 20000);
        refused(1, 600, "每月充值累计不得超过400元");
    }

    @Test
    public void refusedOrderIsNotReissuedByLaterCertification() {
        init();
        host.run(6000);
        PayParams p = pay(1, 600);
        assertEquals(1, p.getPayResult());
        verify(20);
        // Certification after a refusal must not report the same order a second time.
        assertEquals(1, Collections.frequency(host.payResults, p));
        assertNull(p.getTradeId());
    }

    @Test
    public void certificationReportsResultsAndSavesAge() {
        List<Boolean> results = new ArrayList<>();
        PayManager.getInstance().setCCertificationListener(results::add);
        init();
        host.run(6000);
        // Auto-login alone leaves no age saved when no verified age is reported.
        assertEquals(-1, savedAge());
        verify(15);
        assertEquals(15, savedAge());
        verify(null);
        // Exactly two results reached the listener, false first and then true.
        assertEquals(Arrays.asList(false, true), results);
        PayManagerImpl.getInstance().setopenCertificationCallback(null);
        agent = new OppoAgent();
        init();
        verify(18);
        // With the certification callback cleared and a fresh agent, certifying as 18 leaves the
        // saved age at 15.
        assertEquals(15, savedAge());
    }

    @Test
    public void nightDialogsForUnverifiedAndMinorsNotAdultsDismissedOnPause() {
        // 23:30 on the wall clock falls inside the night window.
        wallClock(23);
        init();
        agent.onResume(host.activity);
        // An unverified user gets a prompt to finish certification instead of the night message.
        assertEquals("请完成实名认证后重试", dialog());
        agent.onPause(host.activity);
        assertNull(dialog());
        verify(20);
        // Adults get no night dialog.
        agent.onResume(host.activity);
        assertNull(dialog());
        verify(15);
        // The dialog appears as soon as certification reports a minor, without waiting for a
        // resume.
        assertEquals(NIGHT, dialog());
        agent.onPause(host.activity);
        assertNull(dialog());
        agent.onResume(host.activity);
        assertEquals(NIGHT, dialog());
    }

    @Test
    public void unverifiedUserAfterAutoLoginGetsNightDialog() {
        wallClock(23);
        init();
        host.run(6000);
        agent.onResume(host.activity);
        assertEquals("请完成实名认证后重试", dialog());
    }

    private void minorPlaysOn(int y, int m, int d) {
        // 12:30 keeps the night check out of the way so only the play-time limits apply.
        wallClock(12);
        date(y, m, d);
        init();
        host.run(6000);
        verify(15);
        agent.onResume(host.activity);
    }

    @Test
    public void weekdayForegroundTimeAddsUpToOneAndAHalfHours() {
        // OppoUtilsTest shows this date is not a holiday, so the 1.5-hour limit applies.
        minorPlaysOn(2026, 9, 22);
        playFor(50);
        assertNull(dialog());
        agent.onPause(host.activity);
        // Five hours in the background do not count toward play time.
        ShadowSystemClock.advanceBy(Duration.ofHours(5));
        agent.onResume(host.activity);
        assertNull(dialog());
        playFor(41);
        // 50 + 41 = 91 minutes, one more than the 90-minute limit, is what triggers the dialog.
        assertEquals(91 * 60_000L, OppoUtils.getInstance().getTotalGameTimeToday(ssoid()));
        assertEquals("未成年人非法定节假日每日游戏时间不得超过1.5小时", dialog());
        agent.onPause(host.activity);
        assertNull(dialog());
    }

    @Test
    public void holidayAllowsThreeHours() {
        // A holiday date: 100 minutes would already be past the weekday limit, and 181 is one past
        // 180 minutes.
        minorPlaysOn(2026, 10, 1);
        playFor(100);
        assertNull(dialog());
        playFor(81);
        assertEquals("未成年法定节假日每日游戏时间不得超过3小时", dialog());
    }

    @Test
    public void exitEntryEndsTheGame() {
        host.putMeta("wb_oppo_age_limit", "false");
        init();
        agent.onResume(host.activity);
        PayManager.getInstance().openExitGame();
        host.run(100);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void secondPayReissuesOrderWithPayTimesTwo() {
        host.putMeta("wb_oppo_age_limit", "false");
        init();
        PayParams first = new PayParams();
        first.setPayId(2);
        first.setPayPrice(3000);
        // The order has no pay agent set, yet the agent still handles it.
        PayManagerImpl.getInstance().paySecond(first);
        host.run(100);
        assertEquals(1, host.payResults.size());
        PayParams second = host.payResults.get(0);
        // A new PayParams is reported rather than the one passed in, carrying payTimes 2 and the
        // fee item for id 2.
        assertNotSame(first, second);
        assertEquals(2, second.getPayTimes());
        assertEquals("300 钻石", second.getPayDesc());
        assertEquals(1, second.getPayResult());
        assertNotNull(second.getTradeId());
    }
}
