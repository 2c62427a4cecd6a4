/*
 * Runs the channel login through YSDK before handing off to the game activity. On create it
 * initializes YSDK and its anti-addiction listeners, then either logs in with the platform saved
 * in the "ysdk_login" preferences or shows a platform picker. If there is no network, an alert
 * holds that choice back until the user confirms. Login results arrive through the UserListener
 * registered for each attempt: success launches the game activity once, while failure logs out,
 * clears the saved platform and shows the retry view. When the activity restarts while a login is
 * pending, onResume arms a 30-second timeout that a login notification cancels.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.talrator.common.antiaddiction.AntiAddictionManager;
import com.talrator.common.antiaddiction.UserData;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.listener.AntiRegisterWindowCloseListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelLoginActivity extends Activity {
	TextView status;
	Button btnRetry;
	Animation anim;
	/**
	 * Any login notification cancels this Timer, and a cancelled Timer cannot schedule again, so
	 * onResume builds a new one before scheduling the timeout.
	 */
	private Timer timer = new Timer();
	/**
	 * Set just before YSDKApi.login and cleared by onResume or by the timeout; together with
	 * hasRestarted it decides whether coming back to this screen arms the timeout.
	 */
	private boolean ysdkLoginActive = false;  // Tracks whether a YSDK login is in progress
	/**
	 * Makes continueToGameActivity run at most once per activity instance, even if several
	 * successful login notifications arrive.
	 */
	private boolean launched = false;
	/**
	 * Set only by onRestart, so the first onResume after onCreate never arms the timeout.
	 */
	private boolean hasRestarted = false;

	/**
	 * Holds the last successful login result; it is written only in the success branch of
	 * OnLoginNotify.
	 */
	private static UserLoginRet loginInfo;

	/**
	 * Maps YSDK login flag codes to toast texts; a failed login whose flag is not a key here gets
	 * no toast, only the generic failure status.
	 */
	private static final Map<Integer,String> loginErrorTexts = new HashMap<Integer,String>();
	static {
		loginErrorTexts.put(1001, "用户取消授权，请重试");
		loginErrorTexts.put(1002, "QQ登录失败，请重试");
		loginErrorTexts.put(1003, "QQ登录异常，请重试");
		loginErrorTexts.put(1004, "手机未安装手Q，请安装后重试");
		loginErrorTexts.put(1005, "手机手Q版本太低，请升级后重试");
		loginErrorTexts.put(2000, "手机未安装微信，请安装后重试");
		loginErrorTexts.put(2001, "手机微信版本太低，请升级后重试");
		loginErrorTexts.put(2002, "用户取消授权，请重试");
		loginErrorTexts.put(2003, "用户拒绝了授权，请重试");
		loginErrorTexts.put(2004, "微信登录失败，请重试");
		loginErrorTexts.put(3100, "您尚未登录或者之前的登录已过期，请重试");
		loginErrorTexts.put(3101, "您的账号没有进行实名认证，请实名认证后重试");
		loginErrorTexts.put(3103, "您的账号没有进行实名认证，请完成实名认证后重试");
		loginErrorTexts.put(3104, "免登录校验失败，请重启重试");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		com.talrator.common.Log.i("MySDK_Channel", "ChannelLoginActivity onCreate");
		setContentView(R.layout.channel_login_activity);
		status = (TextView)findViewById(R.id.txtRNAStatus);
		btnRetry = (Button)findViewById(R.id.btnRetry);
		// Retry reuses the saved platform if one is stored, otherwise it asks again; the failure
		// and timeout paths clear the saved platform, so a retry after them opens the picker.
		btnRetry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setFailureView(View.GONE);
				ePlatform storedPlatform = getPreferredPlatform();
				if (storedPlatform != ePlatform.None)
					doLoginAndRealNameCheck(storedPlatform);
				else
					showLoginMethodDialog();
			}
		});
		// Fades between 70% and full opacity, 500 ms per half cycle, reversing with no end.
		anim = new AlphaAnimation(0.7f, 1);
		anim.setDuration(500);
		anim.setStartOffset(20);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setRepeatCount(Animation.INFINITE);

		// setFailureView also writes the failure text, so the status is blanked on the next line
		// to start with an empty screen.
		setFailureView(View.GONE);
		status.setText("");

		// YSDK and the anti-addiction listeners must be set up before any of the login calls
		// below.
		initSDK(this);

		// Check if no network connection is available
		if (!MyPhoneInfo.hasInternetConnection(this)) {
			// The alert cannot be cancelled, so the OK button is the only way on; it then makes
			// the same platform choice as the connected branch without checking the network again.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("实名认证需要网络, 请确认您连到网络, 再进行实名认证")
			.setTitle("网络错误")
			.setCancelable(false)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ePlatform storedPlatform = getPreferredPlatform();
					if (storedPlatform != ePlatform.None)
						doLoginAndRealNameCheck(storedPlatform);
					else
						showLoginMethodDialog();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			ePlatform storedPlatform = getPreferredPlatform();
			if (storedPlatform != ePlatform.None)
				doLoginAndRealNameCheck(storedPlatform);
			else
				showLoginMethodDialog();
		}
	}

	protected void continueToGameActivity() {
		// Begin game activity, YSDKApi needs to know the main activity name
		try {
			Intent intent = new Intent();
			// The game activity class is resolved by name from Settings; if the class or activity
			// is not found, the exception is printed and the user stays on this screen.
			intent.setClass(this, Class.forName(Settings.Instance.getGameActivityName()));
			YSDKApi.setMainActivity(Settings.Instance.getGameActivityName());
			startActivity(intent);
			// finishAffinity also closes the activities below this one in the task, so pressing
			// back in the game does not return here.
			finishAffinity();  // Close this activity stack
			overridePendingTransition(0, 0); // Remove animation
		} catch (android.content.ActivityNotFoundException ex) {
			ex.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	protected void setStatusText(String text) {
		status.setText(text);
	}

	/**
	 * Show failure view
	 */
	protected void setFailureView() {
		setFailureView(View.VISIBLE);
	}

	/**
	 * Whatever the visibility, the status text is overwritten with the failure message; callers
	 * that want other text set it after this call, as the cancel paths do.
	 */
	protected void setFailureView(int visibility) {
		status.setText("实名认证失败. 请您确认您输入的信息是否正确. 请确认您连到网络");
		btnRetry.setVisibility(visibility);
	}

	/**
	 * A missing key yields None; a stored name that matches no ePlatform constant is logged, reset
	 * to None in storage, and None is returned.
	 */
	private ePlatform getPreferredPlatform() {
		SharedPreferences pref =
				getSharedPreferences("ysdk_login", Context.MODE_PRIVATE);
		String value = pref.getString("preferred_platform", ePlatform.None.name());
		try {
			return ePlatform.valueOf(value);
		} catch(IllegalArgumentException ex) {
			com.talrator.common.Log.e("MySDK_Channel", "Stored preferred platform was incorrect, unsetting");
			unsetPreferredPlatform();
			return ePlatform.None;
		}
	}

	private void setPreferredPlatform(ePlatform platform) {
		SharedPreferences.Editor editor =
				getSharedPreferences("ysdk_login", Context.MODE_PRIVATE).edit();
		editor.putString("preferred_platform", platform.name());
		// apply updates the in-memory preferences at once, so a following getPreferredPlatform
		// already sees the new value while the disk write happens in the background.
		editor.apply();
		com.talrator.common.Log.i("MySDK_Channel", "Preferred platform set to " + platform.name());
	}

	private void unsetPreferredPlatform() {
		setPreferredPlatform(ePlatform.None);
	}

	private void initSDK(Activity activity) {
		// Initialize YSDK
		YSDKApi.init();

		// Set anti-addiction listeners
		YSDKApi.setAntiAddictListener(new AntiAddictListener() {
			public void onLoginLimitNotify(AntiAddictRet ret) {

				// Only notices with ret 0 reach executeInstruction; the rule family does not
				// change what happens to them.
				if (ret.ret == 0) {
					switch (ret.ruleFamily) {
						case "xg_holiday_tip":
						case "xg_holiday_noplay":
						case "xg_work_noplay":
						case "xg_work_tip":
						case "xg_alltime_noplaytime":
						case "xg_guset":
							break;
					}
					executeInstruction(ret);
				}

			}

			@Override
			public void onTimeLimitNotify(AntiAddictRet ret) {
				if (ret.ret == 0) {
					switch (ret.ruleFamily) {
						case "xg_holiday_tip":
						case "xg_holiday_noplay":
						case "xg_work_noplay":
						case "xg_work_tip":
						case "xg_alltime_noplaytime":
						case "xg_guset":
							break;
					}
					executeInstruction(ret);
				}
			}
		});

		YSDKApi.setAntiRegisterWindowCloseListener(new AntiRegisterWindowCloseListener() {
			public void onWindowClose() {
			}
		});
		YSDKApi.setAntiAddictLogEnable(false);
	}

	private void showLoginMethodDialog() {
		// Hide retry button and status
		setFailureView(View.GONE);
		setStatusText("");

		// Picking a platform saves it before the login starts, so later launches and retries skip
		// this dialog until a failure or timeout clears it.
		final LoginPlatformDialog dialog = new LoginPlatformDialog(this,R.style.dialog_login_platform);
		dialog.setOnClickListener(new LoginPlatformDialog.OnClickListener() {
			@Override
			public void onClick(ePlatform platform) {
				dialog.dismiss();
				setPreferredPlatform(platform);
				doLoginAndRealNameCheck(platform);
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// setFailureView writes the generic failure text first, and the cancelled text
				// then replaces it.
				setFailureView();
				setStatusText("登录被取消,请重试");
			}
		});

		dialog.show();
	}

	private void doLoginAndRealNameCheck(final ePlatform platform) {
		com.talrator.common.Log.i("MySDK_Billing", "Launching YSDK SDK Login...");

		setFailureView(View.GONE);

		status.setText("在登录 ...");

		// A new listener is registered for every attempt; in the failure path the UI updates are
		// posted through runOnUiThread.
		YSDKApi.setUserListener(new UserListener() {
			// Handle login event notifications
			public void OnLoginNotify(final UserLoginRet ret) {
				// Every login result, success or failure, stops the timeout that onResume may have
				// armed.
				timer.cancel();
				com.talrator.common.Log.i("MySDK_Channel", "Login notification received");
				com.talrator.common.Log.i("MySDK_Channel", "Login data: " + ret.toString());
				final int flag = ret.flag;
				final String msg = ret.msg;

				// A visitor login counts as a failure even when flag is 0. Flags 3102 and 3302 are
				// left alone: there is no logout, no view change, and the saved platform is kept.
				if (0 != flag || msg.equals("visitor login")) {							//当不为0, 即登陆失败，返回错误信息
					if(3102 == flag || 3302 == flag){
						//do nothing
					} else {
						YSDKApi.logout();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setFailureView();
								unsetPreferredPlatform();
								// Flags 4001, 2002 and 1001 show the cancelled text. 2002 and 1001
								// also toast their mapped text; 4001 has no entry in
								// loginErrorTexts, so it gets no toast.
								if (flag == 4001 || flag == 2002 || flag == 1001) {
									setStatusText("登录被取消,请重试");
								}
								if (loginErrorTexts.containsKey(flag)) {
									Toast.makeText(ChannelLoginActivity.this, loginErrorTexts.get(flag), Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
					return;
				} else {
					loginInfo = ret;

					//查询游戏及大厅登录态
					YSDKApi.getLoginRecord(ret);
					if (!launched) {
						launched = true;

						AntiAddictionManager.INSTANCE.get().setUserData(new UserData.Builder("ysdk", 18).build());
						continueToGameActivity();
					}
				}
			}

			// Handle game wakeup event notifications
			public void OnWakeupNotify(WakeupRet ret) {
				com.talrator.common.Log.d("MySDK_Channel", "YSDK OnWakeupNotify: " + ret);
				// A wakeup with flag 3301 logs the user out; any other wakeup result is only
				// logged.
				if (ret.flag == 3301) {
					YSDKApi.logout();
				}
			}

			// Handle game relationship chain event notifications
			public void OnRelationNotify(UserRelationRet ret) {
				com.talrator.common.Log.d("MySDK_Channel", "YSDK OnRelationNotify: " + ret);
			}
		});

		// Store YSDK login status
		ysdkLoginActive = true;

		// Log in by using the login platform passed by the user
		YSDKApi.login(platform);
	}

	/**
	 * True while an anti-addiction popup or dialog is open; instructions that arrive meanwhile are
	 * dropped rather than queued, and they are not reported to YSDK.
	 */
	private boolean mAntiAddictExecuteState = false;

	/**
	 * Types 1 and 2 get a local AlertDialog and type 3 a WebView popup loading ret.url; any other
	 * type returns without showing or reporting anything. Each instruction that is shown is
	 * reported to YSDK with the current time right after it is displayed.
	 */
	private void executeInstruction(final AntiAddictRet ret){
		int antiType = ret.type;
		boolean isPopupWindow;
		if (antiType == 1) {
			isPopupWindow = false;
		} else if (antiType == 2) {
			isPopupWindow = false;
		} else if (antiType == 3) {
			isPopupWindow = true;
		} else {
			return;
		}

		// 当isPopupWindow为true，说明需要打开防沉迷弹界面，则构造出防沉迷的弹框
		if(isPopupWindow && !mAntiAddictExecuteState){
			mAntiAddictExecuteState = true;

			// 这里使用腾讯的url作为展示
			View content = View.inflate(ChannelLoginActivity.this, R.layout.pop_window_web_layout,null);
			WebView web = (WebView)content.findViewById(R.id.pop_window_webview);
			Button close = (Button)content.findViewById(R.id.pop_window_close);

			web.getSettings().setJavaScriptEnabled(true);
			// 设置WebView属性，能够执行Javascript脚本
			web.setWebViewClient(new WebViewClient());
			web.loadUrl(ret.url);

			// Fixed 1000 by 1000 pixel window; outside touches are not delivered to it, so the
			// close button is the way out.
			final PopupWindow popWindow = new PopupWindow(content, 1000, 1000);
			popWindow.setTouchable(true);
			popWindow.setOutsideTouchable(false);
			// 设置背景图片
			popWindow.setBackgroundDrawable(new BitmapDrawable());
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When modal is 1, closing also logs out of YSDK and shows the retry view; any
					// other value only closes the window and clears the busy flag.
					switch (ret.modal) {
						case 1:
							YSDKApi.logout();
							setFailureView();
							break;
					}
					popWindow.dismiss();
					mAntiAddictExecuteState = false;
				}
			});
			popWindow.showAtLocation(content, Gravity.CENTER, 0, 0);

			YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
		}else if(!isPopupWindow && !mAntiAddictExecuteState){
			mAntiAddictExecuteState = true;

			// 这里使用自己控制的弹框作为展示

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(ret.title);
			builder.setMessage(ret.content);
			builder.setPositiveButton(com.talrator.common.Settings.Instance.getLocalisedTexts().get("dialog_ok"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (ret.modal) {
						case 1:
							YSDKApi.logout();
							setFailureView();
							break;
					}

					mAntiAddictExecuteState = false;
				}
			});
			// The dialog cannot be cancelled, so only its button closes it and clears
			// mAntiAddictExecuteState.
			builder.setCancelable(false);
			builder.show();

			// 周知防沉迷弹出界面
			YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
		}
	}

	@Override
	protected void onActivityResult(int reqCode, int resCode, Intent intent) {
		super.onActivityResult(reqCode, resCode, intent);
		com.talrator.common.Log.i("MySDK_Channel", "ChannelLoginActivity onActivityResult: reqcode " + reqCode + " resultcode " + resCode);
		// Activity results delivered to this screen are passed on to YSDK.
		YSDKApi.onActivityResult(reqCode, resCode, intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.talrator.common.Log.i("MySDK_Channel", "ChannelLoginActivity onResume");

		// Show the login status again and wait for a login result that may never arrive
		if (ysdkLoginActive && hasRestarted) {
			ysdkLoginActive = false;
			hasRestarted = false;

			setFailureView(View.GONE);
			status.setText("在登录 ...");

			// Start a timer to automatically reset the broken login
			timer = new Timer();

			timer.schedule(new TimerTask() {
								   @Override
								   public void run() {
									   // The task runs on the Timer's own thread, so the flag and
									   // the preference are written there while the view change is
									   // posted to the UI thread.
									   ysdkLoginActive = false;

									   // Reset preferred platform to show the select login method dialog
									   unsetPreferredPlatform();

									   // Timer thread need to run stuff on Android UI thread
									   runOnUiThread(new Runnable() {
										   @Override
										   public void run() {
											   setFailureView();
										   }
									   });

								   }
							   },
					30*1000);

		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs only when the activity returns from the stopped state, never on first creation.
		hasRestarted = true;
	}

	// Override onBackPressed to do nothing, consumes event and returns to the activity
	@Override
	public void onBackPressed() {
	}
}
