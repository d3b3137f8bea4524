/*
 * Connects the game's pay manager to the game-center SDK and enforces age-based limits on paying
 * and on play time. init builds four blocking dialogs and starts the SDK. About six seconds later
 * a login runs, which leads to a token/ssoid fetch and then a real-name lookup that yields the
 * user's age. The age is mapped to AGE_TYPE, which pay() uses to refuse or cap payments and which
 * checkIfCanPlay combines with night hours and today's play time to show dialogs that end the
 * process. onResume and onPause add foreground time per ssoid through OppoUtils, and monthly spend
 * is stored after each successful payment. Pending payments wait on one-shot login and
 * verification callbacks that are cleared after use.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.nearme.game.sdk.callback.SinglePayCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.vimedia.core.kinetic.api.CoreManager;
import com.vimedia.core.kinetic.common.param.Utils;
import com.vimedia.pay.manager.BasePayAgent;
import com.vimedia.pay.manager.FeeInfo;
import com.vimedia.pay.manager.PayManager;
import com.vimedia.pay.manager.PayManagerImpl;
import com.vimedia.pay.manager.PayParams;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * State here covers one signed-in user and is shared by SDK callbacks, dialog buttons, lifecycle
 * hooks and pay().
 */
public class OppoAgent extends BasePayAgent {
	//支付方式
	public static final int PAYTYPE = 104;
	//支付特性
	public static final int PAYATTR = 0x3;
	//支付配置文件名称
	public static final String PAYFILE = "feedata_oppo.xml";
	//打印log用的tag
	public static final String TAG = "pay-oppo";

	// 用户实名认证的回调
	protected interface OnVerifyCallback{
		/**
		 * pay() sets this to resume a parked payment; doRealNameVerifyAndSaveAge calls it once and
		 * then clears it.
		 */
		void onRealNameVerifySuccess();
		void onRealNameVerifyFail();
	}

	// 用户登录的回调
	protected interface OnLoginCallback{
		/**
		 * When this is null, a successful token fetch goes straight on to verification instead of
		 * back to pay().
		 */
		void onLoginSuccess();
		void onLoginFail();
	}

	public static final int AGE_TYPE_0 = 0; //未实名认证
	public static final int AGE_TYPE_18 = 18; //成年人
	public static final int AGE_TYPE_16 = 16;  //16周岁以上未满18
	/**
	 * The underscore is a digit separator, so this is the int 816, a marker distinct from the
	 * other bands; it is only compared with ==.
	 */
	public static final int AGE_TYPE_8_16 = 8_16; //8周岁以上16周岁以下
	public static final int AGE_TYPE_8 = 8;   //8周岁以下

	/**
	 * Raw age from the SDK, set to 0 when parsing fails; setAgeType turns it into AGE_TYPE.
	 */
	private int userAge = AGE_TYPE_0;
	private OnVerifyCallback mOnVerifyCallback;
	private OnLoginCallback mOnLoginCallback;
	/**
	 * Key under which OppoUtils stores play time and monthly spend; reset to "" whenever the token
	 * fetch fails.
	 */
	private String userSsoid = "";
	private boolean isLogined = false;
	private boolean isRealNameVerified = false; // 是否已实名认证
	/**
	 * Starts at AGE_TYPE_0, so until verification succeeds the user gets the real-name dialog
	 * under the night and time checks.
	 */
	public int AGE_TYPE = AGE_TYPE_0;
	/**
	 * onResume uses these two timestamps to add the last foreground span to today's total.
	 */
	private long resumeTime = 0;
	private long pauseTime = 0;

	/**
	 * Set by doLogin and cleared by a login failure or by the verification result; while it is
	 * true, checkIfCanPlay shows nothing.
	 */
	private boolean isLoginingAndRealNameVerifing = false;

	/**
	 * Runs on every onResume, but addedExit means only the first activity gets bound to the exit
	 * handler; the SDK's exit dialog reports a confirmed exit through onConfirmExitGame.
	 */
	void addGameExit(final Activity activity) {
		if (addedExit) {
			return;
		}
		addedExit = true;
		PayManager.getInstance().setOpenExitGameCallback(new Runnable() {
			@Override
			public void run() {
				//退出
				GameCenterSDK.getInstance().onExit(activity, new GameExitCallback() {
					@Override
					public void exitGame() {
						PayManagerImpl.getInstance().onConfirmExitGame();
					}
				});
			}
		});
	}

	private AlertDialog finishDialog;
	private AlertDialog realNameVerifyDialog;
	private AlertDialog threeHoursDialog;
	private AlertDialog oneAndAHalfHoursDialog;
	boolean addedExit = false;
	/**
	 * Set just before a blocking dialog is shown, and cleared by its confirm button or by onPause;
	 * while it is true, onResume and verification skip checkIfCanPlay.
	 */
	private boolean isDialogShowing = false;

	/**
	 * Second step of login: it reads the ssoid from the JSON result and marks the user logged in.
	 * A pending login callback gets the outcome; otherwise verification follows.
	 */
	public void doGetTokenAndSsoid() {
		GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws JSONException when the key is absent, which sends control
					// to the failure branch below.
					String ssoid = jsonObject.getString("ssoid");
					Log.e(TAG, "获取用户唯一标识成功，ssoid：" + ssoid);
					userSsoid = ssoid;
					// 登录成功
					isLogined = true;
					if (mOnLoginCallback != null) {
						mOnLoginCallback.onLoginSuccess();
						mOnLoginCallback = null;
					} else {
						// A login of its own (after init, or from the real-name dialog) goes on to
						// the verification, whose result ends isLoginingAndRealNameVerifing.
						doRealNameVerifyAndSaveAge();
					}
				} catch (JSONException e) {
					Log.e(TAG, "解析用户唯一标识失败");
					// 登录失败
					isLogined = false;
					if (mOnLoginCallback != null) {
						mOnLoginCallback.onLoginFail();
						mOnLoginCallback = null;
					}
					userSsoid = "";
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				Log.e(TAG, "获取用户唯一标识失败");
				isLogined = false;
				if (mOnLoginCallback != null) {
					mOnLoginCallback.onLoginFail();
					mOnLoginCallback = null;
				}
				userSsoid = "";
			}
		});
	}

	/**
	 * Returns -1 when no age has ever been saved; initSDK relies on this to decide whether to
	 * register the certification hook.
	 */
	int getSavedAge() {
		return PayManagerImpl.getInstance().getContext().getSharedPreferences("oppo_user_age", Context.MODE_PRIVATE).getInt("user_age", -1);
	}

	/**
	 * Called only after a successful verification; apply() writes asynchronously.
	 */
	void setUserAge(int age) {
		SharedPreferences.Editor editor = PayManagerImpl.getInstance().getContext().getSharedPreferences("oppo_user_age", Context.MODE_PRIVATE).edit();
		editor.putInt("user_age", age);
		editor.apply();
	}

	/**
	 * The SDK's result string is parsed as the age. For example, "17" gives userAge 17 and
	 * AGE_TYPE_16, marks the user verified, resumes any parked payment, reports success and saves
	 * 17. Non-numeric text takes the catch path and counts as unverified.
	 */
	private void doRealNameVerifyAndSaveAge(){
		GameCenterSDK.getInstance().doGetVerifiedInfo(new ApiCallback() {
			@Override
			public void onSuccess(String realNameInfo) {
				// Cleared first so that the checkIfCanPlay call at the end is not stopped by the
				// in-progress guard.
				isLoginingAndRealNameVerifing = false;
				try {
					int age = Integer.parseInt(realNameInfo);
					userAge = age;
					Log.e(TAG, "已实名认证，获取用户年龄成功,age= " + age);
					setAgeType();
					// 成功实名认证
					isRealNameVerified = true;
					if (mOnVerifyCallback != null) {
						mOnVerifyCallback.onRealNameVerifySuccess();
						mOnVerifyCallback = null;
					}
					PayManagerImpl.getInstance().certificationResult(true);
					PayManager.getInstance().setCCertificationListener(null);
					setUserAge(userAge);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "解析年龄失败");
					userAge  = AGE_TYPE_0;
					setAgeType();
					// 实名认证失败
					isRealNameVerified = false;
					if (mOnVerifyCallback != null) {
						mOnVerifyCallback.onRealNameVerifyFail();
						mOnVerifyCallback = null;
					}
					PayManagerImpl.getInstance().certificationResult(false);
				}
				// Rechecks limits with the new band; a user now known to be an adult gets no
				// dialog.
				if (!isDialogShowing) {
					checkIfCanPlay();
				}
			}

			@Override
			public void onFailure(String resultMsg, int resultCode) {
				isLoginingAndRealNameVerifing = false;
				PayManagerImpl.getInstance().certificationResult(false);
				Log.e(TAG, "未实名认证，获取用户年龄失败");
				Log.e(TAG, "resultMsg = " + resultMsg + "  resultCode = " + resultCode);
				AGE_TYPE = AGE_TYPE_0;
				// 实名认证失败
				isRealNameVerified = false;
				if (mOnVerifyCallback != null) {
					mOnVerifyCallback.onRealNameVerifyFail();
					mOnVerifyCallback = null;
				}
			}
		});
	}

	/**
	 * Mapping: 0 → AGE_TYPE_0, 1–7 → AGE_TYPE_8, 8–15 → AGE_TYPE_8_16, 16–17 → AGE_TYPE_16, 18 and
	 * over → AGE_TYPE_18. A negative age falls into the < 8 branch.
	 */
	private void setAgeType() {
		if (userAge == 0 ) {
			AGE_TYPE = AGE_TYPE_0;
		} else if(userAge < 8) {
			AGE_TYPE = AGE_TYPE_8;
		} else if(userAge >= 8 && userAge < 16) {
			AGE_TYPE = AGE_TYPE_8_16;
		} else if(userAge >= 16 && userAge < 18) {
			AGE_TYPE = AGE_TYPE_16;
		} else if(userAge >= 18) {
			AGE_TYPE = AGE_TYPE_18;
		}
	}

	/**
	 * Starts the chain login → token/ssoid → verification. A failure here tells any pending login
	 * callback, clears it, and clears the in-progress flag.
	 */
	private void doLogin(final Context context){
		isLoginingAndRealNameVerifing = true;
		GameCenterSDK.getInstance().doLogin(context, new ApiCallback(){
			@Override
			public void onSuccess(String data) {
				Log.e(TAG, "登录成功");
				doGetTokenAndSsoid();
			}

			@Override
			public void onFailure(String msg, int code) {
				isLoginingAndRealNameVerifing = false;
				isLogined = false;
				if (mOnLoginCallback != null) {
					mOnLoginCallback.onLoginFail();
					mOnLoginCallback = null;
				}
				Log.e(TAG, "登录失败");
			}
		});
	}

	/**
	 * The dialogs are built before the SDK so that checkIfCanPlay can show them once verification
	 * answers. Returns true only when the SDK has an app secret and the fee info loads, and only
	 * then calls onInitFinish.
	 */
	@Override
	public boolean init(final Context context) {

		initFinishDialog(context);

		initRealNameVerifyDialog(context);

		initThreeHoursDialog(context);

		initOnePointFiveDialog(context);

		if (initSDK(context)) {
			if(initFeeInfo(context)){
				onInitFinish();
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false without touching the SDK when the app-secret meta value is null or empty.
	 */
	private boolean initSDK(final Context context) {
		//是否存在支付信息
		String appSecret = PayManagerImpl.getInstance().modifyMeta("wb_oppo_app_secret");
		if (appSecret != null && appSecret.length() > 0) {
			//初始化游戏中心
			GameCenterSDK.init(appSecret, context);

			// The no-argument Handler binds to the calling thread's looper, so the login runs 6000
			// ms later on that thread.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doLogin(context);
				}
			},6000L);

			// 设置更多游戏
			PayManagerImpl.getInstance().setOpenMoreGameCallback(new Runnable() {
				@Override
				public void run() {
					GameCenterSDK.getInstance().jumpLeisureSubject();
				}
			});
			// Registered only while no age has been saved. After one successful verification has
			// stored an age, later launches skip this hook.
			if (getSavedAge() < 0) {
				PayManagerImpl.getInstance().setopenCertificationCallback(new Runnable() {
					@Override
					public void run() {
						GameCenterSDK.getInstance().jumpLeisureSubject();
						doRealNameVerifyAndSaveAge();
					}
				});
			}
			// 设置2次确认支付
			PayManagerImpl.getInstance().setSecondPay(2);

			// For the second confirmation, the payment is re-issued on the current Activity with
			// payTimes 2. Only id, price, description and userdata are copied into the new params.
			PayManagerImpl.getInstance().setPaySecondCallback(new PayManagerImpl.PaySecondCallback() {
				@Override
				public void onPay(PayParams payParams) {
					PayParams params = new PayParams();
					params.setPayId(payParams.getPayId());
					params.setPayPrice(payParams.getPayPrice());
					params.setPayDesc(payParams.getPayDesc());
					params.setUserdata(payParams.getUserdata());
					params.setPayTimes(2);
					params.setPayAgent(OppoAgent.this);
					pay(CoreManager.getInstance().getActivity(), params);
				}
			});
			return true;
		}
		return false;
	}
	/**
	 * Non-cancelable, so the back key cannot dismiss it; its only button ends the process with
	 * System.exit(0).
	 */
	private void initFinishDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("未成年人于每日22时到次日8时禁止登录");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		finishDialog = builder.create();
		finishDialog.setCancelable(false);
	}
	/**
	 * Confirm retries whichever step is missing: a fresh login if the user is not logged in,
	 * otherwise verification. It then clears isDialogShowing so the result can trigger a recheck.
	 * Cancel exits the process.
	 */
	private void initRealNameVerifyDialog(final Context activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("提示");
		builder.setMessage("请完成实名认证后重试");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isLogined) {
					doLogin(activity);
				} else {
					doRealNameVerifyAndSaveAge();
				}
				dialog.dismiss();
				isDialogShowing = false;
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		realNameVerifyDialog = builder.create();
		realNameVerifyDialog.setCancelable(false);
	}
	/**
	 * Like the finish dialog, this one exits on confirm; it is shown by checkIfCanPlay to minors
	 * past three hours on a holiday.
	 */
	private void initThreeHoursDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("未成年法定节假日每日游戏时间不得超过3小时");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		threeHoursDialog = builder.create();
		threeHoursDialog.setCancelable(false);
	}
	/**
	 * Shown to minors past 1.5 hours on a non-holiday; its confirm button also exits.
	 */
	private void initOnePointFiveDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("未成年人非法定节假日每日游戏时间不得超过1.5小时");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.exit(0);
			}
		});
		oneAndAHalfHoursDialog = builder.create();
		oneAndAHalfHoursDialog.setCancelable(false);
	}
	/**
	 * Called from onPause. Clearing isDialogShowing lets the next onResume run checkIfCanPlay and
	 * show the dialog again if the limit still applies.
	 */
	private void dismissAllDialog() {
		if (finishDialog != null) {
			finishDialog.dismiss();
		}
		if (realNameVerifyDialog != null) {
			realNameVerifyDialog.dismiss();
		}
		if (threeHoursDialog != null) {
			threeHoursDialog.dismiss();
		}
		if (oneAndAHalfHoursDialog != null) {
			oneAndAHalfHoursDialog.dismiss();
		}
		isDialogShowing = false;
	}
	/**
	 * Only one pending request is kept; each call replaces the previous callback.
	 */
	private void setOnLoginCallback(OnLoginCallback onLoginCallback) {
		mOnLoginCallback = onLoginCallback;
	}
	private void setOnVerifyCallback(OnVerifyCallback onVerifyCallback) {
		mOnVerifyCallback = onVerifyCallback;
	}
	/**
	 * Result codes: -2 not initialized, -3 unknown fee item or no description, 1 refused or
	 * failed, -4 carrier channel, 0 success. When age limits are on, a missing login or
	 * verification parks this call and re-enters pay() after success, so every check runs again
	 * from the top.
	 */
	@Override
	public void pay(final Activity activity, final PayParams payParams) {

		if(!isInited()){
			payParams.setPayResult(-2);
			onPayFinish(payParams);
			return;
		}

		// The fee item is looked up by both id and price; an unmatched pair ends with -3.
		FeeInfo.FeeItem feeItem = mFeeInfo.getFeeItem(payParams.getPayId(), payParams.getPayPrice());
		if (feeItem == null) {
			payParams.setPayResult(-3);
			onPayFinish(payParams);
			return;
		}

		/**
		 * 1. 先判断用户有没有登录
		 * 2. 有没有被实名认证
		 * 3. 判断认证的结果是否为8岁以下(允许8岁及8岁以上的用户支付)
		 */
		if(OppoUtils.isAgeLimited()){
			if (!isLogined) {
				setOnLoginCallback(new OnLoginCallback() {
					@Override
					public void onLoginSuccess() {
						pay(activity, payParams);
					}

					@Override
					public void onLoginFail() {
						Toast.makeText(activity, "支付需登录且完成实名认证", Toast.LENGTH_SHORT).show();
						payParams.setPayResult(1);
						onPayFinish(payParams);
					}
				});
				doLogin(activity);
				return;
			}

			if (!isRealNameVerified) {
				setOnVerifyCallback(new OnVerifyCallback() {
					@Override
					public void onRealNameVerifySuccess() {
						pay(activity, payParams);
					}

					@Override
					public void onRealNameVerifyFail() {
						Toast.makeText(activity, "支付需登录且完成实名认证", Toast.LENGTH_SHORT).show();
						payParams.setPayResult(1);
						onPayFinish(payParams);
					}
				});
				doRealNameVerifyAndSaveAge();
				return;
			}

			// Under-eight users are refused before any order is created.
			if (AGE_TYPE == AGE_TYPE_8) {
				Toast.makeText(activity, "不得为未满8周岁的用户提供游戏付费服务", Toast.LENGTH_SHORT).show();
				payParams.setPayResult(1);
				onPayFinish(payParams);
				return;
			}
		}

		String payCode = feeItem.getCode();
		String payDesc = feeItem.getDesc();
		payParams.setPayCode(payCode);
		payParams.setPayDesc(payDesc);

		if(payDesc == null){
			payParams.setPayResult(-3);
			onPayFinish(payParams);
			return;
		}

		if(OppoUtils.isAgeLimited()) {
			// Prices are in hundredths of a yuan: 5000 matches the 50-yuan message and 10000 the
			// 100-yuan one.
			if (AGE_TYPE == AGE_TYPE_8_16 && payParams.getPayPrice() > 5000) {
				Toast.makeText(activity, "8周岁以上未满16周岁未成年人，单次充值不得超过50元人民币", Toast.LENGTH_SHORT).show();
				payParams.setPayResult(1);
				onPayFinish(payParams);
				return;
			}
			if (AGE_TYPE == AGE_TYPE_16 && payParams.getPayPrice() > 10000) {
				Toast.makeText(activity, "16周岁以上未成年人，单次充值不得超过100元人民币", Toast.LENGTH_SHORT).show();
				payParams.setPayResult(1);
				onPayFinish(payParams);
				return;
			}
			// The price of this payment is added to the total already saved for this ssoid, so
			// the month's total never passes the cap.
			if (AGE_TYPE == AGE_TYPE_8_16 && getThisMonthAmount() + payParams.getPayPrice() > 20000) {
				Toast.makeText(activity, "8周岁以上未满16周岁未成年人，每月充值累计不得超过200元人民币", Toast.LENGTH_SHORT).show();
				payParams.setPayResult(1);
				onPayFinish(payParams);
				return;
			}
			// Worked case: 35000 already saved plus a 6000 payment gives 41000 > 40000, which is
			// refused. 34000 plus 6000 gives exactly 40000 and passes, since the test is strictly
			// greater.
			if (AGE_TYPE == AGE_TYPE_16 && getThisMonthAmount() + payParams.getPayPrice() > 40000) {
				Toast.makeText(activity, "16周岁以上未成年人，每月充值累计不得超过400元人民币", Toast.LENGTH_SHORT).show();
				payParams.setPayResult(1);
				onPayFinish(payParams);
				return;
			}
		}

		//生成订单流水号
		long timeMillis = System.currentTimeMillis() + new Random().nextInt(1000);
		// The trade id is the current time in ms plus a random offset of 0–999, written as a
		// decimal string; it is also stored in payParams before the SDK call.
		String tradeId = timeMillis + "";

		// 附加参数
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("prjid", Utils.get_prjid());
			jsonObject.put("imsi", Utils.get_imsi());
			// A null userdata becomes an empty string, so the key is always present in the extra
			// data.
			jsonObject.put("userdata", payParams.getUserdata() != null ? payParams.getUserdata() : "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the object built so far is still sent as the extra data.
		String extraData = jsonObject.toString();

		// The price goes to the SDK unchanged, in the same units as the fee checks above.
		final PayInfo payInfo = new PayInfo(tradeId, extraData, payParams.getPayPrice());

		/**
		 * 商品名称
		 */
		payInfo.setProductDesc(payDesc);
		payInfo.setProductName(payDesc);
		payInfo.setShowCpSmsChannel(false);
		payInfo.setCallbackUrl("http://pay.example:6998/checkPay");

		/**
		 * 请求订单
		 */
		payParams.setTradeId(tradeId);
		GameCenterSDK.getInstance().doSinglePay(activity, payInfo, new SinglePayCallback() {
			/**
			 * 支付成功
			 */
			@Override
			public void onSuccess(String resultMsg) {
				payParams.setReason("支付成功");
				payParams.setReasonCode("");
				payParams.setPayResult(0);
				onPayFinish(payParams);
				// save this month amount
				Log.d(TAG, "saveThisMonthAmount, ssoid:" + userSsoid
						+ " payPrice:" + payParams.getPayPrice());
				// Spend is recorded only on success, after onPayFinish, under the ssoid current at
				// that moment; the monthly checks above read this total.
				OppoUtils.getInstance().saveThisMonthAmount(userSsoid, payParams.getPayPrice());
			}

			/**
			 * 支付失败
			 */
			@Override
			public void onFailure(String resultMsg, int resultCode) {
				payParams.setReason("支付失败：code：" + resultCode + "， des：" + resultMsg);
				payParams.setReasonCode(resultMsg);
				payParams.setPayResult(1);
				onPayFinish(payParams);
			}

			/**
			 * 运营商计费回调，视为该地区尚未开通支付
			 */
			@Override
			public void onCallCarrierPay(PayInfo mPayinfo, boolean isFindExsit) {
				payParams.setReason("OPPO支付失败，尚未开通该地区支付");
				payParams.setPayResult(-4);
				onPayFinish(payParams);
			}
		});
	}

	/**
	 * 检查时间，限制玩游戏
	 */
	private void checkIfCanPlay() {
		// Unverified users (AGE_TYPE_0) get the real-name dialog, minors get the matching exit
		// dialog, and adults get nothing. Limits apply at night, or when today's time exceeds 3 h
		// (10,800,000 ms) on a holiday or 1 h × 1500 = 5,400,000 ms (1.5 h) otherwise.
		Log.d(TAG, "checkIfCanPlay, ssoid:" + userSsoid);
		Log.d(TAG, "checkIfCanPlay, isNight:" + isNight());
		Log.d(TAG, "checkIfCanPlay, isHoliday:" + isHoliday());
		Log.d(TAG, "checkIfCanPlay, OppoUtils.isAgeLimited():" + OppoUtils.isAgeLimited());

		if (!OppoUtils.isAgeLimited()) {
			return;
		}
		// Skips the check while login or verification is still running, so a user about to be
		// verified is not shown the real-name dialog.
		if(isLoginingAndRealNameVerifing)
		{
			return;
		}
		if (AGE_TYPE == AGE_TYPE_0) {
			if (isNight()) {
				isDialogShowing = true;
				realNameVerifyDialog.show();
			} else {
				if (isHoliday()) {
					if (getGameTimeToday() > 3 * 60 * 60 * 1000) {
						isDialogShowing = true;
						realNameVerifyDialog.show();
					}
				} else {
					if (getGameTimeToday() > 1 * 60 * 60 * 1500) {
						isDialogShowing = true;
						realNameVerifyDialog.show();
					}
				}
			}
		} else if (AGE_TYPE != AGE_TYPE_18) {
			if (isNight()) {
				isDialogShowing = true;
				finishDialog.show();
			} else {
				if (isHoliday()) {
					if (getGameTimeToday() > 3 * 60 * 60 * 1000) {
						isDialogShowing = true;
						threeHoursDialog.show();
					}
				} else {
					if (getGameTimeToday() > 1 * 60 * 60 * 1500) {
						isDialogShowing = true;
						oneAndAHalfHoursDialog.show();
					}
				}
			}
		}

	}

	/**
	 * Stored spend for the current ssoid, in the same hundredths-of-a-yuan units as payPrice.
	 */
	private int  getThisMonthAmount() {
		Log.d(TAG, "getThisMonthAmount:" + OppoUtils.getInstance().getThisMonthAmount(userSsoid));
		return OppoUtils.getInstance().getThisMonthAmount(userSsoid);
	}
	/**
	 * Today's accumulated foreground milliseconds for the current ssoid, as saved by onResume.
	 */
	private long getGameTimeToday() {
		Log.d(TAG, "getGameTimeToday:" + OppoUtils.getInstance().getTotalGameTimeToday(userSsoid));
		return OppoUtils.getInstance().getTotalGameTimeToday(userSsoid);
	}
	private boolean isHoliday() {
		return OppoUtils.isHoliday(new Date(System.currentTimeMillis()));
	}

	/**
	 * Adds the last foreground span to today's total, restarts the clock, then reruns the play
	 * check. Example: resumed at 1,000,000 and paused at 1,600,000 adds 600,000 ms at the next
	 * resume. Two resumes with no pause between them give a negative span, which is skipped.
	 */
	@Override
	public void onResume(Activity activity) {

		addGameExit(activity);

		// save totalGameTimeToday: the time from the last resume to the last pause, so time in the
		// background is not played time
		long appendTime = pauseTime - resumeTime;
		if ( appendTime >= 0) {
			// On the first resume both timestamps are still 0; this flag forces 0 once, so only a
			// zero span is saved.
			if (isFirstOnResume) {
				isFirstOnResume = false;
				appendTime = 0;
			}
			Log.d(TAG, "saveTotalGameTimeToday, ssoid:" + userSsoid + " appendTime:" + appendTime);
			OppoUtils.getInstance().saveTotalGameTimeToday(userSsoid, appendTime);
		}
		resumeTime = System.currentTimeMillis();
		Log.d(TAG, "onResume, resumeTime:" + resumeTime);
		if (!isDialogShowing) {
			checkIfCanPlay();
		}
	}

	/**
	 * Dialogs are dismissed here and shown again by the next onResume if the limit still holds.
	 */
	@Override
	public void onPause(Activity activity) {
		pauseTime = System.currentTimeMillis();
		dismissAllDialog();
	}

	private boolean isFirstOnResume = true;

	/**
	 * 22:00之后到次日8:00之前为夜间
	 */
	private boolean isNight() {
		// 获取当前时间的小时和分钟
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);
		// Minutes since midnight: 21*60+60 = 1320 is 22:00, so night means before 480 (08:00) or
		// after 1320. 22:00 exactly gives 1320 and is not night; 22:01 gives 1321 and is.
		int nowTime = hour*60 + min;
		if(nowTime < 8*60 || nowTime > 21*60 + 60) {
			return true;
		}
		return false;
	}

	/**
	 * The fee file, attribute and type reported to the pay manager are the constants at the top of
	 * the class.
	 */
	@Override
	public String getFeeInfoFileName() {
		return PAYFILE;
	}

	@Override
	public int getPayAttribute() {
		return PAYATTR;
	}

	@Override
	public int getPayType() {
		return PAYTYPE;
	}

}
