/*
 * A view that lets the user sign in, register, or sign in as a visitor. initView inflates the
 * layout, binds the widgets and rewires the visitor link. It then uses the stored user and visitor
 * flag to choose between the input form and the visitor panel. Each action validates its input,
 * shows a progress dialog and calls GameAuxiliaryUtils.login with a type constant, passing
 * mHandler and mListener. mHandler receives the outcome, closes the dialog, shows a toast and,
 * after a visitor login, switches to the visitor panel.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameUser;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameUserManager;
import com.game.utils.GameConfigs;

/**
 * HandlerLeak covers the anonymous Handler below; ViewConstructor covers the constructors taking
 * an Activity instead of the usual Context.
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameUpdateNicknameView extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = "UpdateNicknameView";

	// Kept as an Activity because the progress dialog and runOnUiThread in dismissDialog both need
	// one.
	private Activity mContext;

	private GameUser mUser;

	private View view;
	private ScrollView mScrollView;
	private EditText mEtNickname;
	private EditText mEtPassword;
	private Button mBtnStartLogin;
	private TextView mTvNickname;
	private TextView mBtnVisitor;
	private RelativeLayout mLayoutVisitor;

	// Created once in initView, shown by showProgress before each login request and hidden by
	// dismissDialog when mHandler gets a result.
	private ProgressDialog mDialog;

	private Button mBtnRegister;

	private Button mBtnLogin;

	// Passed through unchanged to every GameAuxiliaryUtils.login call; assigned only through
	// setOnRefreshViewListener.
	private onRefreshViewListener mListener;

	// Looked up by the same id as mBtnVisitor, so both fields refer to the same TextView.
	private TextView mTvVisitor;

	public GameUpdateNicknameView(Activity context) {
		super(context);
		initView(context);
	}

	public GameUpdateNicknameView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		mContext = context;
		// Inflated without a parent, so explicit MATCH_PARENT sizes are given when it is added.
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_me_login_nickname"), null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		// findViewById searches this layout's children, so these lookups only work after addView
		// above.
		mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_nickname_layout_scroll"));

		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("修改中，请稍后");
		mTvNickname = (TextView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_nickname_tv_nickname"));
		mEtNickname = (EditText) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_nickname_et_nickname"));
		mEtPassword = (EditText) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_nickname_et_password"));
		mBtnRegister = (Button) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_nickname_btn_resgiter"));
		mBtnRegister.setOnClickListener(this);

		mBtnLogin = (Button) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_nickname_btn_login"));
		mBtnLogin.setOnClickListener(this);

		mBtnVisitor = (TextView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_nickname_btn_visitor"));
		mBtnVisitor.setOnClickListener(this);

		mBtnStartLogin = (Button) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_nickname_btn_start_login"));
		mBtnStartLogin.setOnClickListener(this);

		mLayoutVisitor = (RelativeLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_nickname_layout_visitor"));

		initVisitorView();

		// With a stored visitor user the nickname and visitor panel are shown; with a stored
		// regular user only the listener is called and visibility is left as inflated; with no
		// stored user the form is shown.
		boolean visitor = GameUserManager.isVisitorLogin(mContext);
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			if (visitor) {
				mTvNickname.setText(mUser.getNickname());
				showResgiter(false);
			} else {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		} else {
			showResgiter(true);
		}
	}

	private void initVisitorView() {
		mTvVisitor = (TextView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_nickname_btn_visitor"));
		mTvVisitor.setOnClickListener(this);
		// The href only makes Html.fromHtml produce a URLSpan over the link text; that span is
		// replaced below, so its target is never opened.
		String htmlLinkText = "<a href=\"lianjie\" style=\"color:black;\">游客登录访问</a>";
		mTvVisitor.setText(Html.fromHtml(htmlLinkText));
		mTvVisitor.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = mTvVisitor.getText();
		// Guards the cast below; if the text is not Spannable it keeps the plain fromHtml result.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) mTvVisitor.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// Drops the copied URLSpan so that only TextURLSpan reacts to taps on the link range.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				TextURLSpan myURLSpan = new TextURLSpan(mContext);
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Colours the same range as the replaced link, overriding the default link colour.
				style.setSpan(new ForegroundColorSpan(0xffcc6600),
						sp.getSpanStart(url), sp.getSpanEnd(url),
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			mTvVisitor.setText(style);
		}
	}

	private void showProgress() {
		if (mDialog != null) {
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on every click; the four branches match the four views
		// registered with this listener.
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_nickname_btn_start_login")) {
			showResgiter(true);
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_nickname_btn_resgiter")) {
			resgiter();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_nickname_btn_login")) {
			login();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_nickname_btn_visitor")) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				showProgress();
				// A visitor login sends empty credentials and relies only on the LOGIN_VISITOR
				// type.
				GameAuxiliaryUtils.login(mContext, mHandler, "", "", GameConfigs.LOGIN_VISITOR, mListener);
			}
		}
	}

	private void login() {
		if (!GameAuxiliaryUtils.checkNetState(mContext)) {
			GameAuxiliaryUtils.showNetSetting(mContext);
		} else {
			// Input is trimmed, so a nickname or password of only spaces counts as empty; the
			// nickname is checked first, so at most one toast appears.
			String nickname = mEtNickname.getText().toString().trim();
			String password = mEtPassword.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				mEtNickname.requestFocus();
				GameAuxiliaryUtils.toast(mContext, "名号不能为空");
			} else if (TextUtils.isEmpty(password)) {
				mEtPassword.requestFocus();
				GameAuxiliaryUtils.toast(mContext, "密码不能为空");
			} else {
				showProgress();
				GameAuxiliaryUtils.login(mContext, mHandler, nickname, password, GameConfigs.LOGIN,
						mListener);
			}
		}
	}

	private void resgiter() {
		if (!GameAuxiliaryUtils.checkNetState(mContext)) {
			GameAuxiliaryUtils.showNetSetting(mContext);
		} else {
			// Same validation as login; only the REGISTER type constant passed to
			// GameAuxiliaryUtils.login differs.
			String nickname = mEtNickname.getText().toString().trim();
			String password = mEtPassword.getText().toString().trim();
			if (TextUtils.isEmpty(nickname)) {
				mEtNickname.requestFocus();
				GameAuxiliaryUtils.toast(mContext, "名号不能为空");
			} else if (TextUtils.isEmpty(password)) {
				mEtPassword.requestFocus();
				GameAuxiliaryUtils.toast(mContext, "密码不能为空");
			} else {
				showProgress();
				GameAuxiliaryUtils.login(mContext, mHandler, nickname, password, GameConfigs.REGISTER,
						mListener);
			}
		}
	}

	// A Handler built with no Looper binds to the constructing thread's looper, so messages are
	// handled on that thread.
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case GameConfigs.LOGIN_USER_NAME_ERROR:
				dismissDialog();
				GameAuxiliaryUtils.toast(mContext, "用户名已存在");
				break;
			case GameConfigs.LOGIN_PWD_ERROR:
				dismissDialog();
				GameAuxiliaryUtils.toast(mContext, "密码错误");
				break;
			case GameConfigs.LOGIN_SUCCESS:
				// msg.obj must hold the Integer type passed to login; a null would throw when
				// unboxed.
				int type = (Integer) msg.obj;
				switch (type) {
				case GameConfigs.LOGIN:
					GameAuxiliaryUtils.toast(mContext, "登录成功");
					break;
				case GameConfigs.LOGIN_VISITOR:
					// Reads the stored user again because the visitor account exists only after
					// this login.
					mTvNickname.setText(GameUserManager.getUserinfo(mContext)
							.getNickname());
					showResgiter(false);
					GameAuxiliaryUtils.toast(mContext, "游客登录成功");
					break;
				case GameConfigs.REGISTER:
					GameAuxiliaryUtils.toast(mContext, "注册成功");
					break;
				}
				// Placed after the inner switch so the dialog closes for every success type,
				// including unmatched ones.
				dismissDialog();
				break;
			case GameConfigs.LOGIN_FAIL:
				dismissDialog();
				GameAuxiliaryUtils.toast(mContext, "操作失败请重试");
				break;
			}
		}
	};

	private void dismissDialog() {
		// Posting to the UI thread lets this be called from any thread.
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			}
		});
	}

	// The form and the visitor panel are always shown one at a time, never both.
	private void showResgiter(boolean show) {
		if (show) {
			mScrollView.setVisibility(View.VISIBLE);
			mLayoutVisitor.setVisibility(View.GONE);
		} else {
			mScrollView.setVisibility(View.GONE);
			mLayoutVisitor.setVisibility(View.VISIBLE);
		}
	}

	public void setOnRefreshViewListener(onRefreshViewListener lis) {
		mListener = lis;
	}

	public onRefreshViewListener getOnrefreshViewListener() {
		return mListener;
	}
}
