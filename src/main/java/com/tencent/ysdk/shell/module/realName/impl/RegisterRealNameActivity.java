/*
 * Collects a user's real name, identity document type and number on a form, checks each field
 * locally, and submits them through RealNameApi's registerRealName with a UiListener callback.
 * initView, called from onCreate, binds the form views and also inflates a separate result view
 * that UiListener later fills for success or failure. One shared click listener routes every
 * button by view id, and the confirm button's tag decides what that button does.
 * mHasSuccRegisterRealName is set by the callback and decides whether leaving reports success (ret
 * 0) or cancellation (ret 1, flag 3101) through notifyRegisterRealName.
 */
package com.tencent.ysdk.shell.module.realName.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.ysdk.framework.common.BaseRet;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.shell.libware.file.Logger;
import com.tencent.ysdk.shell.libware.ui.res.Res;
import com.tencent.ysdk.shell.libware.util.YSDKTextUtils;
import com.tencent.ysdk.shell.module.realName.RealNameApi;
import com.tencent.ysdk.shell.module.realName.RealNameInnerListener;
import com.tencent.ysdk.shell.module.realName.impl.request.RegisterRealNameRequestPara;

public class RegisterRealNameActivity extends Activity {

	private TextView mDes1;
	private EditText mName;
	private ImageView mNameMust;
	private TextView mIdentityType;
	private ImageView mIdentityTypeMust;
	private EditText mIdentityNum;
	private ImageView mIdentityNumMust;
	private CheckBox mCheckBox;
	private TextView mAgreement;
	private View mBackBtn;
	private View mCommitBtn;

	/**
	 * SELECT_TYPE_IDENTITY_TYP is the only selection type showSelectDialog fills. Any other value
	 * leaves the list items null and the title id 0.
	 */
	private static final int SELECT_TYPE_IDENTITY_TYP = 1;
	/**
	 * UiListener stores one of these as the confirm button's tag. Tag 1 reports success and
	 * finishes the activity. Any other tag only hides the result dialog so the form can be edited
	 * again.
	 */
	private static final int DIALOG_CONFIRM_TYPE_LOGIN = 1;
	private static final int DIALOG_CONFIRM_TYPE_TRY_AGAIN = 2;

	private ProgressDialog mProgressDialog;
	private Dialog mWebDialog;
	private Dialog mResultDialog;

	/**
	 * Position of the chosen entry in the identity type string array. It starts at 0, which is
	 * also the entry pre-checked the first time the dialog opens. It is sent as a decimal string,
	 * so the second entry becomes cert_type "1".
	 */
	private int mIdentityTypeIndex;
	/**
	 * Set only by UiListener: true after ret.ret == 0 and false after a failure. goBack and the
	 * dialog's close icon read it to choose which result to report.
	 */
	private boolean mHasSuccRegisterRealName = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("YSDK_RealName", "onCreate");
		setContentView(Res.layout("com_tencent_ysdk_real_name_main"));
		// A failure inside initView is printed and the activity stays open, but any view not bound
		// before the exception stays null.
		try {
			initView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		Logger.d("YSDK_RealName", "initView");

		// Only QQ and WX pick a description string. Any other platform leaves platName empty, so
		// the first format slot receives "".
		ePlatform platform = RealNameApi.getInstance().getUserLoginPltform();
		String platName = "";
		if (platform == ePlatform.QQ) {
			platName = getResources().getString(
					Res.string("com_tencent_ysdk_real_name_des1_qq_str"));
		} else if (platform == ePlatform.WX) {
			platName = getResources().getString(
					Res.string("com_tencent_ysdk_real_name_des1_wx_str"));
		}
		Logger.d("YSDK_RealName", "platName:" + platName);

		// The colour from getColor is an int, so it is written into the font tag as its decimal
		// value.
		String colorStartTag = "<font color='" + getResources().getColor(Res.color("com_tencent_ysdk_real_name_title_color")) + "'> ";
		String colorEndTag = " </font>";
		mDes1 = (TextView) findViewById(Res.id("com_tencent_ysdk_real_name_act_des1"));
		
		// The layout's initial text of mDes1 serves as the format template. Its first slot gets
		// the platform name and its second gets the nickname wrapped in the font tags. A template
		// with more than two slots would make String.format throw, which the catch in onCreate
		// would absorb.
		String temp = String.format(mDes1.getText().toString(),
				platName, colorStartTag
						+ RealNameApi.getInstance().getUserNickname()
						+ colorEndTag);// 用户昵称

		mDes1.setText(Html.fromHtml(temp));

		// dialogView is inflated once with no parent. mResultDialog reuses it, so the widgets
		// found here are the ones UiListener updates on every result.
		dialogView = LayoutInflater.from(this).inflate(
				Res.layout("com_tencent_ysdk_real_name_dialog"), null);
		mDialogViewClose = dialogView.findViewById(Res
				.id("com_tencent_ysdk_real_name_dialog_close"));
		mDialogViewClose.setOnClickListener(mOnClickListener);

		mTipsQQ = dialogView.findViewById(Res
				.id("com_tencent_ysdk_real_name_dialog_tips_qq"));
		mTipsQQ.setOnClickListener(mOnClickListener);

		mImgTips = (ImageView) dialogView.findViewById(Res
				.id("com_tencent_ysdk_real_name_dialog_img_tips"));
		mTips = (TextView) dialogView.findViewById(Res
				.id("com_tencent_ysdk_real_name_dialog_tips"));
		mTipsDes = (TextView) dialogView.findViewById(Res
				.id("com_tencent_ysdk_real_name_dialog_tips_des"));

		mConfirm = (Button) dialogView.findViewById(Res
				.id("com_tencent_ysdk_real_name_dialog_confirm"));
		mConfirm.setOnClickListener(mOnClickListener);

		mName = (EditText) findViewById(Res
				.id("com_tencent_ysdk_real_name_act_name"));
		// The watcher swaps mNameMust between the required icon and a clear icon as the user
		// types.
		mName.addTextChangedListener(mNameTextWatcher);
		mNameMust = (ImageView) findViewById(Res
				.id("com_tencent_ysdk_real_name_act_name_must"));

		mIdentityType = (TextView) findViewById(Res
				.id("com_tencent_ysdk_real_name_act_identity_type"));
		mIdentityType.setOnClickListener(mOnClickListener);
		mIdentityTypeMust = (ImageView) findViewById(Res
				.id("com_tencent_ysdk_real_name_act_identity_type_must"));

		mIdentityNum = (EditText) findViewById(Res
				.id("com_tencent_ysdk_real_name_act_identity_num"));
		mIdentityNum.addTextChangedListener(mIdentityNumTextWatcher);
		mIdentityNumMust = (ImageView) findViewById(Res
				.id("com_tencent_ysdk_real_name_act_identity_num_must"));

		mCheckBox = (CheckBox) findViewById(Res
				.id("com_tencent_ysdk_real_name_agreement_check_box"));
		mAgreement = (TextView) findViewById(Res
				.id("com_tencent_ysdk_real_name_act_agreement"));
		mAgreement.setOnClickListener(mOnClickListener);

		mBackBtn = findViewById(Res.id("com_tencent_ysdk_real_name_act_back"));
		mBackBtn.setOnClickListener(mOnClickListener);

		mCommitBtn = findViewById(Res
				.id("com_tencent_ysdk_real_name_act_commit"));
		mCommitBtn.setOnClickListener(mOnClickListener);

	}

	/**
	 * ret 0 with flag 0 is the success result sent to RealNameApi.
	 */
	private void notifyRegisterRealNameResultSucc() {
		BaseRet ret = new BaseRet();
		ret.ret = 0;
		ret.flag = 0;
		ret.msg = "user register real name succ ";
		RealNameApi.getInstance().notifyRegisterRealName(ret);
	}

	/**
	 * ret 1 with flag 3101 is reported by goBack whenever no submit has succeeded, including after
	 * a failed submit.
	 */
	private void notifyRegisterRealNameResultFailed() {
		BaseRet ret = new BaseRet();
		ret.ret = 1;
		ret.flag = 3101;
		ret.msg = "user cancle register real name";
		RealNameApi.getInstance().notifyRegisterRealName(ret);
	}

	/**
	 * Dialogs elsewhere are only hidden, so any that were created are dismissed here when the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebDialog != null) {
			mWebDialog.dismiss();
		}

		if (mResultDialog != null) {
			mResultDialog.dismiss();
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The back button reports the outcome through goBack before finishing. The hardware
			// back key reaches goBack through onKeyDown instead.
			if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_back")) {// 点击返回
				goBack();
				RegisterRealNameActivity.this.finish();
			} else if (v.getId() == Res.id("com_tencent_ysdk_real_name_act_commit")) {// 点击提交
				Logger.d("commitNameAuth");
				commitNameAuth();
			} else if (v.getId() == Res
					.id("com_tencent_ysdk_real_name_act_agreement")) {// 点击《用户协议》
				Logger.d("showUserAgreement");
				showUserAgreement();
			} else if (v.getId() == Res
					.id("com_tencent_ysdk_real_name_webview_dialog_close")) { // 点击“关闭”用户协议
				Logger.d("hideUserAgreement");
				hideUserAgreement();
			} else if (v.getId() == Res
					.id("com_tencent_ysdk_real_name_webview_dialog_close")) { // 点击"关闭"用户协议
				Logger.d("hideUserAgreement");
				hideUserAgreement();
			} else if (v.getId() == Res
					.id("com_tencent_ysdk_real_name_act_identity_type")) { // 点击“证件类型”
				showSelectDialog(SELECT_TYPE_IDENTITY_TYP);
			} else if (v.getId() == Res
					.id("com_tencent_ysdk_real_name_dialog_tips_qq")) {

			} else if (v.getId() == Res
					.id("com_tencent_ysdk_real_name_dialog_close")) { // 点击“x”，关闭TIPs
				// After a success, closing the dialog also reports success and finishes the
				// activity. After a failure, the user stays on the form to retry.
				if (mResultDialog != null) {
					mResultDialog.hide();
				}

				if (mHasSuccRegisterRealName) {
					notifyRegisterRealNameResultSucc();
					RegisterRealNameActivity.this.finish();
				}

			} else if (v.getId() == Res
					.id("com_tencent_ysdk_real_name_dialog_confirm")) { // 点击“确认”，全局“跳转登录/再次验证”按钮
				// The tag is the Integer that UiListener stored. Only DIALOG_CONFIRM_TYPE_LOGIN
				// ends the flow; the try-again tag just hides the dialog.
				if (v.getTag() != null
						&& ((Integer) v.getTag()).intValue() == DIALOG_CONFIRM_TYPE_LOGIN) {
					notifyRegisterRealNameResultSucc();
					RegisterRealNameActivity.this.finish();
					// 跳转登录
				} else {
					if (mResultDialog != null) {
						mResultDialog.hide();
					}
				}
			}

		}

	};

	private void showProgress() {
		// Each call creates a new ProgressDialog and overwrites the reference. This overload makes
		// a dialog that cannot be cancelled, so the key listener below is what lets back hide it
		// while the request continues.
		mProgressDialog = ProgressDialog
				.show(this,
						null,
						getResources()
								.getString(
										Res.string("com_tencent_ysdk_real_name_commit_progress_msg")));
		mProgressDialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent arg2) {
				if (arg1 == KeyEvent.KEYCODE_BACK) {
					mProgressDialog.hide();
				}
				return false;
			}

		});
	}

	/**
	 * The dialog is only hidden here; onDestroy dismisses it.
	 */
	private void hidProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.hide();
		}
	}

	/**
	 * 提交实名数据，提交前校验用户填入的数据
	 */
	private void commitNameAuth() {

		Logger.d("commitNameAuth");
		// 依次校验：真实姓名、证件类型、证件号码不能为空，用户协议必须勾选；任一项不通过即停止
		if (!(checkNameUserInput(true) && checkIdentityTypeUserInput(true)
				&& checkIdentityNumUserInput(true) && checkAgreementUserInput(true))) {
			return;
		}
		// The progress dialog stays up until UiListener's callback calls hidProgress.
		showProgress();
		Logger.d("check result is ok");
		RegisterRealNameRequestPara para = new RegisterRealNameRequestPara();

		if (mName.getEditableText() != null) {
			// Name and number are trimmed only here. The checks above test the untrimmed text.
			para.real_name = mName.getEditableText().toString().trim();
		} else {
			para.real_name = "";

		}

		// The identity type is sent as the list index, not as the displayed text.
		para.cert_type = String.valueOf(mIdentityTypeIndex);

		if (mIdentityNum.getEditableText() != null) {
			para.cert_id = mIdentityNum.getEditableText().toString().trim();
		} else {
			para.cert_id = "";
		}

		// Every submit passes a fresh listener. Each one writes into the same shared dialog
		// widgets.
		UiListener area = new UiListener();
		RealNameApi.getInstance().registerRealName(para, area);

	}

	/**
	 * Maps a registration result onto the shared dialogView: it sets icon, texts and tag for
	 * success or failure, then shows the single mResultDialog.
	 */
	private class UiListener implements RealNameInnerListener {

		@Override
		public void OnRegisterRealNameNotify(BaseRet ret) {
			hidProgress();
			// A form left while the answer was on its way has already reported through goBack and
			// has no window left for the result dialog.
			if (isFinishing()) {
				return;
			}
			String desTemp = "";
			if (ret.ret == 0) {// 实名注册成功
				mHasSuccRegisterRealName = true;
				mImgTips.setImageResource(Res
						.drawable("com_tencent_ysdk_real_name_success"));

				desTemp = getResources().getString(
						Res.string("com_tencent_ysdk_real_name_success"));
				mTips.setText(desTemp);
				desTemp = getResources()
						.getString(
								Res.string("com_tencent_ysdk_real_name_success_des"));
				mTipsDes.setText(desTemp);
				mTipsQQ.setVisibility(View.GONE);
				desTemp = getResources().getString(
						Res.string("com_tencent_ysdk_real_name_login"));
				mConfirm.setText(desTemp);
				mConfirm.setTag(DIALOG_CONFIRM_TYPE_LOGIN);
			} else {// 实名注册失败
				mHasSuccRegisterRealName = false;
				mImgTips.setImageResource(Res
						.drawable("com_tencent_ysdk_real_name_warning"));
				desTemp = getResources().getString(
						Res.string("com_tencent_ysdk_real_name_fail"));
				mTips.setText(desTemp);
				String failDes = desTemp;
				// Flags 1 to 6 and 100105 each pick a specific message. Any other flag keeps the
				// generic failure text already stored in failDes.
				switch (ret.flag) {
				case 1:
					failDes = getResources()
							.getString(
									Res.string("com_tencent_ysdk_real_name_fail_reg_already"));
					break;
				case 2:
					failDes = getResources()
							.getString(
									Res.string("com_tencent_ysdk_real_name_fail_count_limit"));
					break;
				case 3:
					failDes = getResources()
							.getString(
									Res.string("com_tencent_ysdk_real_name_fail_invalid_id"));
					break;
				case 4:
					failDes = getResources()
							.getString(
									Res.string("com_tencent_ysdk_real_name_fail_invalid_birth"));
					break;
				case 5:
					failDes = getResources()
							.getString(
									Res.string("com_tencent_ysdk_real_name_fail_invalid_name"));
					break;
				case 6:
					failDes = getResources()
							.getString(
									Res.string("com_tencent_ysdk_real_name_fail_invalid_para"));
					break;
				case 100105:
					failDes = getResources()
							.getString(
									Res.string("com_tencent_ysdk_real_name_fail_server_error"));
					break;
				}
				// The chosen string is used as a format with ret.flag as its argument. A
				// placeholder in it shows the code, for example 100105. A string without one
				// passes through unchanged.
				mTipsDes.setText(String.format(failDes, ret.flag));
				mTipsQQ.setVisibility(View.VISIBLE);
				desTemp = getResources().getString(
						Res.string("com_tencent_ysdk_real_name_tryagain"));
				mConfirm.setText(desTemp);
				mConfirm.setTag(DIALOG_CONFIRM_TYPE_TRY_AGAIN);
			}

			// The dialog is built on the first result and reused afterwards. Since it cannot be
			// cancelled, only the close icon or the confirm button leaves it.
			if (mResultDialog == null) {
				mResultDialog = new Dialog(RegisterRealNameActivity.this, Res
						.style("com_tencent_ysdk_dialog_theme"));
				mResultDialog.setContentView(dialogView);
				mResultDialog.setCancelable(false);
			}

			mResultDialog.show();
		}

	}

	/**
	 * These widgets live inside dialogView. initView binds them and UiListener fills them.
	 */
	private TextView mTips;
	private TextView mTipsDes;
	private View mTipsQQ;
	private ImageView mImgTips;
	private Button mConfirm;
	private View mDialogViewClose;
	private View dialogView;

	/**
	 * Built lazily by showUserAgreement the first time the agreement is opened.
	 */
	private View webDialogView;
	private WebView webView;

	/**
	 * Builds the agreement dialog on first use. It loads the agreement URL on every call, then
	 * shows the dialog.
	 */
	private void showUserAgreement() {
		if (null == mWebDialog) {
			webDialogView = LayoutInflater.from(this).inflate(
					Res.layout("com_tencent_ysdk_real_name_webview_dialog"),
					null);
			webDialogView
					.findViewById(
							Res.id("com_tencent_ysdk_real_name_webview_dialog_close"))
					.setOnClickListener(mOnClickListener);
			webView = (WebView) webDialogView
					.findViewById(Res
							.id("com_tencent_ysdk_real_name_webview_dialog_webview"));
			DisplayMetrics dm;
			dm = getResources().getDisplayMetrics();
			// The WebView height is the screen height in pixels minus 200, so a 1920-pixel screen
			// gives 1720.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, dm.heightPixels - 200);
			webView.setLayoutParams(params);

			// From API 11 on, three named JavaScript interfaces are removed from the WebView. Any
			// Throwable is printed so the dialog is still built.
			if (Build.VERSION.SDK_INT >= 11) {
				try {
					webView.removeJavascriptInterface("searchBoxJavaBridge_");
					webView.removeJavascriptInterface("accessibility");
					webView.removeJavascriptInterface("accessibilityTraversal");
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
			}
			mWebDialog = new Dialog(RegisterRealNameActivity.this, Res
					.style("com_tencent_ysdk_dialog_theme"));
			mWebDialog.setContentView(webDialogView);
			mWebDialog.setCancelable(false);
		}

		// The URL is reloaded every time, so reopening the agreement starts from the top of that
		// page.
		if (webView != null) {
			webView.loadUrl(getResources().getString(
					Res.string("com_tencent_ysdk_real_name_agreement_url")));
		}
		mWebDialog.show();
	}

	private void hideUserAgreement() {
		if (mWebDialog != null) {
			mWebDialog.hide();
		}
	}

	/**
	 * Shows a single-choice list with the current index pre-checked. A pick writes the item text
	 * into the field, stores the index, refreshes the marker and closes the list.
	 */
	private void showSelectDialog(int selectType) {
		Logger.d("showSelectDialog:" + selectType);
		TextView paraView = null;
		int titleId = 0, checkItemId = 0;
		String items[] = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (selectType) {
		case SELECT_TYPE_IDENTITY_TYP:
			// Refreshes the marker without a toast before the list opens.
			checkIdentityTypeUserInput(false);// 将标记重置
			paraView = mIdentityType;
			items = getResources()
					.getStringArray(
							Res.array("com_tencent_ysdk_identity_type_str_arr"));
			checkItemId = mIdentityTypeIndex;
			titleId = Res.string("com_tencent_ysdk_real_name_identity_type");
			break;
		default:
			break;

		}
		final String[] items1 = items;
		final TextView paraView1 = paraView;
		final int selectType1 = selectType;
		builder.setSingleChoiceItems(items1, checkItemId,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							if (paraView1 != null) {
								paraView1.setText(items1[which]);
								Logger.d("which:" + which + ";conent:"
										+ items1[which]);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						switch (selectType1) {
						case SELECT_TYPE_IDENTITY_TYP:
							// The stored index is what commitNameAuth later sends as cert_type.
							mIdentityTypeIndex = which;
							checkIdentityTypeUserInput(false);// 调用标记为正确
							break;
						default:
							break;

						}
						dialog.dismiss();
					}
				});
		String tips = "";
		try {
			// For an unknown selectType titleId is 0, and the lookup sits in this try so the list
			// still opens without a title.
			tips = getResources().getString(titleId);
			Logger.d("tips", tips);
			builder.setTitle(tips);
		} catch (Exception e) {
			e.printStackTrace();
		}
		builder.create().show();
	}

	// 用户输入验证
	/**
	 * 校验真实姓名是否为空，并在 {@link #mNameMust} 上显示必填或正确标记
	 */
	private boolean checkNameUserInput(boolean popTips) {
		// Shows a marker in both outcomes: the required icon when the text is empty, the correct
		// icon otherwise. popTips only adds a toast on failure.
		Logger.d("checkNameUserInput");
		boolean result = true;

		String userInputNameStrString = "";

		if (mName.getEditableText() != null) {
			userInputNameStrString = mName.getEditableText().toString();
		}

		if (YSDKTextUtils.ckIsEmpty(userInputNameStrString)) {// 数据为空
			mNameMust.setImageResource(Res
					.drawable("com_tencent_ysdk_real_name_must"));
			mNameMust.setVisibility(View.VISIBLE);// 显示error标记
			if (popTips) {
				showCheckInfoByItemId(Res
						.id("com_tencent_ysdk_real_name_act_name_must"));
			}

			result = false;
		} else {
			mNameMust.setImageResource(Res
					.drawable("com_tencent_ysdk_real_name_correct"));
			mNameMust.setVisibility(View.VISIBLE);// 显示正确标记
			result = true;
		}
		return result;
	}

	/**
	 * Passes once the TextView holds any text, which a pick in showSelectDialog sets.
	 */
	private boolean checkIdentityTypeUserInput(boolean popTips) {
		Logger.d("checkIdentityTypeUserInput");
		boolean result = true;
		// 保证证件类型一定要有选项
		String userInputIdentityTypeStrString = "";

		if (mIdentityType.getText() != null) {
			userInputIdentityTypeStrString = mIdentityType.getText().toString();
		}

		if (YSDKTextUtils.ckIsEmpty(userInputIdentityTypeStrString)) {// 数据为空
			mIdentityTypeMust.setImageResource(Res
					.drawable("com_tencent_ysdk_real_name_must"));
			mIdentityTypeMust.setVisibility(View.VISIBLE);
			if (popTips) {
				showCheckInfoByItemId(Res
						.id("com_tencent_ysdk_real_name_act_identity_type_must"));
			}

			result = false;
		} else {
			mIdentityTypeMust.setImageResource(Res
					.drawable("com_tencent_ysdk_real_name_correct"));
			mIdentityTypeMust.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	/**
	 * Same pattern as the name check, applied to the identity number field and its marker.
	 */
	private boolean checkIdentityNumUserInput(boolean popTips) {
		Logger.d("checkIdentityNumUserInput");
		boolean result = true;
		// 保证证书号不能为空
		String userInputIdentityNumStrString = "";
		if (mIdentityNum.getEditableText() != null) {
			userInputIdentityNumStrString = mIdentityNum.getEditableText()
					.toString();
		}
		if (YSDKTextUtils.ckIsEmpty(userInputIdentityNumStrString)) {// 数据为空
			mIdentityNumMust.setImageResource(Res
					.drawable("com_tencent_ysdk_real_name_must"));
			mIdentityNumMust.setVisibility(View.VISIBLE);
			if (popTips) {
				showCheckInfoByItemId(Res
						.id("com_tencent_ysdk_real_name_act_identity_num_must"));
			}

			result = false;
		} else {
			mIdentityNumMust.setImageResource(Res
					.drawable("com_tencent_ysdk_real_name_correct"));
			mIdentityNumMust.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	/**
	 * The agreement has no marker image; a failure can only produce a toast.
	 */
	private boolean checkAgreementUserInput(boolean popTips) {
		Logger.d("checkAgreementUserInput");
		boolean result = true;
		if (mCheckBox.isChecked()) {
			result = true;
		} else {
			result = false;
			if (popTips) {
				showCheckInfoByItemId(Res
						.id("com_tencent_ysdk_real_name_agreement_check_box"));
			}

		}
		return result;
	}

	/**
	 * 证书号输入监听，主要是标记输入状态
	 */
	private TextWatcher mIdentityNumTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence text, int oriStart,
				int oldCount, int newCount) {
			// Runs on the text before the edit, so typing into an empty field first shows the
			// required icon.
			if (YSDKTextUtils.ckIsEmpty(text.toString())) {
				if (mIdentityNumMust != null) {
					mIdentityNumMust.setImageResource(Res
							.drawable("com_tencent_ysdk_real_name_must"));
					mIdentityNumMust.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence text, int oriStart,
				int oldCount, int newCount) {
			// Any non-empty text turns the marker into a clear icon and attaches a new click
			// listener on each change. Tapping it empties the field, which runs this watcher again
			// and restores the required icon.
			if (YSDKTextUtils.ckIsEmpty(text.toString())) {
				if (mIdentityNumMust != null) {
					mIdentityNumMust.setImageResource(Res
							.drawable("com_tencent_ysdk_real_name_must"));
					mIdentityNumMust.setVisibility(View.VISIBLE);
				}
			} else {
				if (mIdentityNumMust != null) {
					mIdentityNumMust.setImageResource(Res
							.drawable("com_tencent_ysdk_real_name_del"));
					mIdentityNumMust.setVisibility(View.VISIBLE);
					mIdentityNumMust.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mIdentityNum.setText("");
						}

					});
				}
			}
		}

		@Override
		public void afterTextChanged(Editable text) {

		}

	};

	/**
	 * Same behaviour as the number watcher, applied to the name field and mNameMust.
	 */
	private TextWatcher mNameTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (YSDKTextUtils.ckIsEmpty(s.toString())) {
				if (mNameMust != null) {
					mNameMust.setImageResource(Res
							.drawable("com_tencent_ysdk_real_name_must"));
					mNameMust.setVisibility(View.VISIBLE);
				}
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (YSDKTextUtils.ckIsEmpty(s.toString())) {
				if (mNameMust != null) {
					mNameMust.setImageResource(Res
							.drawable("com_tencent_ysdk_real_name_must"));
					mNameMust.setVisibility(View.VISIBLE);
				}
			} else {

				if (mNameMust != null) {
					mNameMust.setImageResource(Res
							.drawable("com_tencent_ysdk_real_name_del"));
					mNameMust.setVisibility(View.VISIBLE);
					mNameMust.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mName.setText("");
						}

					});
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {
			// 输入框为空时显示必填标记
			if (YSDKTextUtils.ckIsEmpty(s.toString())) {
				if (mNameMust != null) {
					mNameMust.setImageResource(Res
							.drawable("com_tencent_ysdk_real_name_must"));
					mNameMust.setVisibility(View.VISIBLE);
				}
			}

		}

	};

	/**
	 * Maps the id of a marker or the checkbox to the tip string shown as a short toast. Callers
	 * pass only the four ids tested here; textId stays -1 otherwise.
	 */
	private void showCheckInfoByItemId(int redId) {
		Logger.d("redId:" + redId);
		int textId = -1;
		if (Res.id("com_tencent_ysdk_real_name_agreement_check_box") == redId) {
			textId = Res.string("com_tencent_ysdk_real_name_agreement_tips");
		} else if (Res.id("com_tencent_ysdk_real_name_act_name_must") == redId) {
			textId = Res.string("com_tencent_ysdk_real_name_name");
		} else if (Res.id("com_tencent_ysdk_real_name_act_identity_type_must") == redId) {
			textId = Res.string("com_tencent_ysdk_real_name_identity_type");
		} else if (Res.id("com_tencent_ysdk_real_name_act_identity_num_must") == redId) {
			textId = Res.string("com_tencent_ysdk_real_name_identity_num");
		}
		String tips = getResources().getString(textId);
		Toast.makeText(getApplicationContext(), tips, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Reports one result per call: success if a submit succeeded, otherwise cancellation. It does
	 * not finish the activity itself.
	 */
	private void goBack() {
		if (!mHasSuccRegisterRealName) {// 用户取消实名制
			notifyRegisterRealNameResultFailed();
		} else {
			notifyRegisterRealNameResultSucc();
			Logger.d("mHasSuccRegisterRealName is true");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back reports through goBack, then falls through to super, whose default handling
		// finishes the activity. Menu returns false without reaching super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

}
