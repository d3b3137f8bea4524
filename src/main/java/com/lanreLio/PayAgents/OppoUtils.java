package com.lanreLio.PayAgents;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.vimedia.pay.manager.PayManagerImpl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Minors' rules support for OppoAgent: the config switch, holidays, and per-ssoid daily play
 * time and monthly paid amount.
 */
public class OppoUtils {
	private static final String TAG = "pay-oppo";
	private static final String HOLIDAYS_ASSET = "oppo_holidays.txt";
	private static final String PREFS = "oppo_user_limits";

	private static OppoUtils instance;
	private static Set<String> holidays;

	private OppoUtils() {
	}

	public static synchronized OppoUtils getInstance() {
		if (instance == null) {
			instance = new OppoUtils();
		}
		return instance;
	}

	/** The minors' rules apply unless meta-data wb_oppo_age_limit is "false". */
	public static boolean isAgeLimited() {
		String value = PayManagerImpl.getInstance().modifyMeta("wb_oppo_age_limit");
		return value == null || !"false".equalsIgnoreCase(value.trim());
	}

	/** Saturdays, Sundays and the statutory days off listed in assets/oppo_holidays.txt. */
	public static boolean isHoliday(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int day = calendar.get(Calendar.DAY_OF_WEEK);
		if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
			return true;
		}
		return loadHolidays().contains(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
	}

	private static synchronized Set<String> loadHolidays() {
		if (holidays != null) {
			return holidays;
		}
		Context context = PayManagerImpl.getInstance().getContext();
		if (context == null) {
			return Collections.emptySet();
		}
		Set<String> set = new HashSet<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(HOLIDAYS_ASSET), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#")) {
					set.add(line);
				}
			}
		} catch (Exception e) {
			// Not cached, so a later call tries again.
			Log.e(TAG, "读取节假日失败: " + e);
			return Collections.emptySet();
		}
		holidays = set;
		return holidays;
	}

	public synchronized void saveTotalGameTimeToday(String ssoid, long appendMillis) {
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			return;
		}
		long total = getTotalGameTimeToday(ssoid) + Math.max(0L, appendMillis);
		prefs.edit().putString("time_day_" + key(ssoid), now("yyyyMMdd"))
				.putLong("time_" + key(ssoid), total).apply();
	}

	/** Today's play time in ms; 0 when the saved total is from another day. */
	public synchronized long getTotalGameTimeToday(String ssoid) {
		SharedPreferences prefs = prefs();
		if (prefs == null || !now("yyyyMMdd").equals(prefs.getString("time_day_" + key(ssoid), null))) {
			return 0L;
		}
		return prefs.getLong("time_" + key(ssoid), 0L);
	}

	/** Adds a paid price in fen to this month's total. */
	public synchronized void saveThisMonthAmount(String ssoid, int price) {
		SharedPreferences prefs = prefs();
		if (prefs == null) {
			return;
		}
		int total = getThisMonthAmount(ssoid) + price;
		prefs.edit().putString("amount_month_" + key(ssoid), now("yyyyMM"))
				.putInt("amount_" + key(ssoid), total).apply();
	}

	/** This month's paid total in fen; 0 when the saved total is from another month. */
	public synchronized int getThisMonthAmount(String ssoid) {
		SharedPreferences prefs = prefs();
		if (prefs == null || !now("yyyyMM").equals(prefs.getString("amount_month_" + key(ssoid), null))) {
			return 0;
		}
		return prefs.getInt("amount_" + key(ssoid), 0);
	}

	private static SharedPreferences prefs() {
		Context context = PayManagerImpl.getInstance().getContext();
		return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static String key(String ssoid) {
		return ssoid == null ? "" : ssoid;
	}

	private static String now(String pattern) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return new SimpleDateFormat(pattern, Locale.US).format(calendar.getTime());
	}
}
