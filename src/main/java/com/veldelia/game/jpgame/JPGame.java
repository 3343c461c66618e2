/*
 * Hosts the Cocos2d-x game and connects it to MM in-app purchase, WeChat sharing, Umeng analytics,
 * Mobgi ads and Getui push. Game code sends integer codes through ShowPayHelper to aHandler, which
 * is built with the activity and so handles them on the main thread. Each code is routed to a
 * level or item report, an analytics event, an order, a share, the community page or an ad.
 * onCreate must finish first, because it sets the static jPGameActiv, hands aHandler to
 * ShowPayHelper and adds the banner container that openWebView fills. Order results come back
 * through IAPListener.
 */
package com.veldelia.game.jpgame;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veldelia.game.weixin.Util;
import com.game.GameMainPage;
import com.igexin.sdk.PushManager;
import com.mobgi.android.MobgiAd;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Implements IWXAPIEventHandler so WeChat request and response callbacks land here.
 */
public class JPGame extends Cocos2dxActivity implements IWXAPIEventHandler {
	/**
	 * Edge length in pixels of the square thumbnail that shareWeixinImg makes.
	 */
	private static final int THUMB_SIZE = 150;
	/**
	 * Static so the static openWebView can reach it; onCreate creates it, and it holds the banner
	 * views.
	 */
	static FrameLayout m_webLayout;
	static LinearLayout topLayout;

	private IAPListener mListener;
	private Context context;
	/**
	 * Set in onCreate to the running activity; the static helpers and IAPListener use it as their
	 * context.
	 */
	public static JPGame jPGameActiv;
	private ProgressDialog mProgressDialog;
	/**
	 * Quantity passed with every order.
	 */
	private int mProductNum = 1;
	private static final int PRODUCT_NUM = 1;
	public static Purchase purchase;
	private static final String APPID = "YOUR_MM_APP_ID";
	private static final String APPKEY = "YOUR_MM_APP_KEY";

	private IWXAPI api = null;
	public static final int SHARE_WEIXIN_CODE = 8;
	public static final int LOGIN_COMMUNITY = 9;
	public static final int ANALYSE_UMENG_PAYSUCCESS = 100;
	public static final int ANALYSE_UMENG_PAYFAILED = 101;
	public static final int ANALYSE_UMENG_BUYPAKEAGE = 102;
	public static final int ANALYSE_UMENG_EVENTDOUBLE = 103;
	public static final int ANALYSE_UMENG_SHARE = 104;
	public static final int ANALYSE_UMENG_USEPROP = 105;
	public static final int ANALYSE_UMENG_MISSION = 106;
	public static final int ANALYSE_UMENG_ENDLESS = 107;
	public static final int ITEM0 = 1;
	public static final int ITEM1 = 2;
	public static final int ITEM2 = 3;
	public static final String PAYCODE_ONE = "30000851269801";
	public static final String PAYCODE_TWO = "30000851269808";
	public static final String PAYCODE_THREE = "30000851269803";
	public static final String PAYCODE_FOUR = "30000851269804";
	public static final String PAYCODE_FIVE = "30000851269809";
	public static final String PAYCODE_SIX = "30000851269810";
	public static final String PAYCODE_SEVEN = "30000851269811";
	public static final String PAYCODE_ONEKEY = "30000851269812";
	public static final String PAYCODE_REVIVE = "30000851269813";
	public static final int PAY_TYPE_ONE = 1;
	public static final int PAY_TYPE_TWO = 2;
	public static final int PAY_TYPE_THREE = 3;
	public static final int PAY_TYPE_FOUR = 4;
	public static final int PAY_TYPE_FIVE = 5;
	public static final int PAY_TYPE_SIX = 6;
	public static final int PAY_TYPE_SEVEN = 7;
	public static final int PAY_TYPE_ONEKEY = 10;
	public static final int PAY_TYPE_REVIVE = 11;
	/**
	 * After onCreate, slot i holds 300 + i for i below 30, and handleMessage reports that code as
	 * level gk_i.
	 */
	int[] gkArr = new int[35];// 关卡事件 300-329
	/**
	 * Filled with 200 through 207 in onCreate.
	 */
	int[] buyArr= new int[8];//200 - 207;

	// 以下参数是mobgi广告应用标示
	public static final int MOBGI_AD_BANNER = 500;
	public static final int MOBGI_AD_CachedPromotion = 501;
	public static final int MOBGI_AD_Promotion = 502;
	private static final String MOBGI_APPKEY = "YOUR_MOBGI_APP_KEY";
	private static final String FIRST_BLOCK_ID =
			"MC40NTEyMDQwMCAxNDEzMjg_MjQzNEE1";
	private static String SAMPLE_BANNER_BLOCK =
			"MC4xMjQ2MDIwMCAxNDEzMjg_MjQzNEE1";

	private static final String SDCARD_ROOT = Environment
			.getExternalStorageDirectory().getAbsolutePath();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMobgiAd();
		initBaiduPush();
		initGetuiPush();

		context = this;
		jPGameActiv = this;

		// 支付，分享
		IAPHandler iapHandler = new IAPHandler(this);
		mListener = new IAPListener(this, iapHandler);
		purchase = Purchase.getInstance();
		// A failure here is only printed, and init below still runs.
		try {
			purchase.setAppInfo(APPID, APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// If init throws, onCreate returns at once. ShowPayHelper then gets no handler, WeChat and
		// Umeng are not set up, and no banner container is added.
		try {
			purchase.init(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Game calls through ShowPayHelper reach aHandler only after this line.
		ShowPayHelper.init(aHandler);//静态变量赋值
		api = WXAPIFactory.createWXAPI(context, null);
		api.registerApp("YOUR_WEIXIN_APP_ID");

		// 友盟
		UMGameAgent.setDebugMode(false);
		UMGameAgent.init(this);
		// Slot i gets code 300 + i; for example, slot 5 holds 305.
		for(int i=0;i<30;i++){
			gkArr[i] = i + 300;
		}
		for(int i=0;i<8;i++){
			buyArr[i] = i +200;
		}
		// 广告横幅容器
		m_webLayout = new FrameLayout(this);
		m_webLayout.setPadding(300, 0, 30, 10);
		LinearLayout.LayoutParams layoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		// The container is layered over the GL view; openWebView later puts the banner inside it.
		addContentView(m_webLayout, layoutParams);
	}

	//个推推送
	private void initGetuiPush() {
		Log.d("GetuiSdkDemo", "initializing sdk...");
		PushManager.getInstance().initialize(this.getApplicationContext());
	}

	//百度云推送
	private void initBaiduPush() {
	}

	//mobgi广告
	private void initMobgiAd() {
		MobgiAd.initialize(this, MOBGI_APPKEY,
				new MobgiAd.InitializeListener() {
					@Override
					public void onInitializeFinish() {
					}
				});
	}

	@Override
	public void onPause() {
		super.onPause();
		UMGameAgent.onPause(this);//友盟 
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	static {
		// The native libraries load once when the class initializes, before onCreate runs, so
		// native methods can link.
		System.loadLibrary("casdkjni");
		System.loadLibrary("identifyapp");
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * Creates the dialog on the first call and reuses it after that; a call while it is showing
	 * does nothing.
	 */
	private void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}

		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	/**
	 * Starts an MM order for one paycode. The outcome arrives later through the listener's
	 * onBillingFinish, and an exception thrown while starting is only printed.
	 */
	public void order(Context context, String paycode,
			OnPurchaseListener listener) {
		try {
			purchase.order(context, paycode, mProductNum, listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when the dialog was never created or is not showing.
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Sends text to the WeChat timeline, using the same string as the message description.
	 */
	public void shareWeixin(String aString) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = aString;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = aString;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text"); // transaction字段用于唯一标识一个请求
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline; // SendMessageToWX.Req.WXSceneSession
															// 是分享好友
															// WXSceneTimeline
															// 是朋友圈
		api.sendReq(req);
	}

	/**
	 * Shares the send_img drawable as an image, with a 150 by 150 thumbnail scaled from it; the
	 * full bitmap is recycled once the thumbnail has been made.
	 */
	public void shareWeixinImg() {
		String aString = "一起来玩天天打鬼子吧！";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.send_img);
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		msg.title = aString + "title";
		msg.description = aString;
		Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		bmp.recycle();
		msg.thumbData = Util.bmpToByteArray(thumb, true); // 设置缩略图

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Shares a link with the app icon as thumbnail; handleMessage calls this for
	 * SHARE_WEIXIN_CODE.
	 */
	public void shareWeixinWebpage() {
		String url = "http://share.example/jpgame/verify.php";
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "天天打鬼子";
		msg.description = "我刚刚消灭了入侵的小鬼子，争做中华好儿女，就玩《天天打鬼子》";
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Makes a WeChat transaction id from the type prefix plus the current time in milliseconds, so
	 * requests of the same type differ; a null type gives the digits alone.
	 */
	private String buildTransaction(final String aType) {
		return (aType == null) ? String.valueOf(System.currentTimeMillis())
				: aType + System.currentTimeMillis();
	}

	/**
	 * The WeChat callbacks only show a toast and inspect neither the request nor the response.
	 */
	@Override
	public void onReq(BaseReq arg0) {
		Toast.makeText(this, "onResponResponReq", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResp(BaseResp arg0) {
		Toast.makeText(this, "onResponResponResp", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Tells the ad SDK which activity is in front each time the activity resumes.
		MobgiAd.setCurrentActivity(this);
		UMGameAgent.onResume(this);//友盟
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MobgiAd.destory();
	}

	public void LoginCommunity() {
		Intent intent = new Intent(this, GameMainPage.class);
		startActivity(intent);
	}

	/**
	 * Static so game code can trigger it. It needs jPGameActiv and m_webLayout from onCreate, and
	 * it changes views on the UI thread. Each call adds a new vertical layout holding a fresh
	 * banner.
	 */
	public static void openWebView() {
		jPGameActiv.runOnUiThread(new Runnable() {
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void run() {
				topLayout = new LinearLayout(jPGameActiv);
				topLayout.setOrientation(LinearLayout.VERTICAL);

				topLayout.addView(JPGame.showBannerAd());
				m_webLayout.addView(topLayout);
			}
		});
	}


	/**
	 * Builds a banner view for SAMPLE_BANNER_BLOCK; its event callbacks do nothing.
	 */
	private static View showBannerAd() {
		LinearLayout.LayoutParams adLayoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		return MobgiAd.generateBannerView(jPGameActiv, SAMPLE_BANNER_BLOCK,
						new MobgiAd.BannerAdEventListener() {
							@Override
							public void onAdReady() {
							}

							@Override
							public void onAdFailed() {
							}

							@Override
							public void onAdActionCallback(String s) {
							}
						});
	}

	/**
	 * Activates a floating promotion ad for FIRST_BLOCK_ID; its listener only logs each event.
	 */
	private void showPromoteAd() {
		// 激活悬浮广告，参数分别是上下文、广告位、广告事件监听器
		MobgiAd.activatePromotionAd(this, FIRST_BLOCK_ID,
				new MobgiAd.PromotionAdEventListener() {
					String TAG = "mobgi ad";

					@Override
					public void onAdReady() {
						Log.d(TAG, "onAdReady");
					}

					@Override
					public void onAdPresent() {
						Log.d(TAG, "onAdPresent");
					}

					@Override
					public void onAdFailed() {
						Log.d(TAG, "onAdFailed");
					}

					@Override
					public void onAdDismiss() {
						Log.d(TAG, "onAdDismiss");
					}

					@Override
					public void onAdActionCallback(String s) {
						Log.d(TAG, "onAdActionCallback:" + s);
					}
				});
	}

	/**
	 * Works like showPromoteAd, but shows the cached promotion ad for the same block.
	 */
	private void showCPromoteAd() {
		// 激活缓存悬浮广告，参数分别是上下文、广告位、广告事件监听器
		MobgiAd.showCachedPromotionAd(this, FIRST_BLOCK_ID,
				new MobgiAd.PromotionAdEventListener() {
					String TAG = "mobgi ad";

					@Override
					public void onAdReady() {
						Log.d(TAG, "onAdReady");
					}

					@Override
					public void onAdPresent() {
						Log.d(TAG, "onAdPresent");
					}

					@Override
					public void onAdFailed() {
						Log.d(TAG, "onAdFailed");
					}

					@Override
					public void onAdDismiss() {
						Log.d(TAG, "onAdDismiss");
					}

					@Override
					public void onAdActionCallback(String s) {
						Log.d(TAG, "onAdActionCallback:" + s);
					}
				});
	}

	/**
	 * Every game code posted through ShowPayHelper ends up here.
	 */
	Handler aHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			// First the level codes are scanned. A match on gkArr[i] reports level gk_i according
			// to arg1: 1 finished, 0 failed, 2 started, and any other value reports nothing. For
			// example, what 305 with arg1 1 finishes gk_5. The break leaves only this scan.
			int i=0;
			do{ if(msg.what == gkArr[i]){
					if(msg.arg1 == 1){
						UMGameAgent.finishLevel("gk_"+i);
					}else if(msg.arg1 == 0){
						UMGameAgent.failLevel("gk_"+i);
					}else if(msg.arg1 == 2){
						UMGameAgent.startLevel("gk_"+i);
					}
				    break;  
				}
				i++;
			}while(i<gkArr.length);
			// Codes 200 to 203 report item purchases and 204 to 207 report item uses, each with
			// its own fixed name and numbers.
			if(msg.what == 200){
				UMGameAgent.buy("buy_1",1,10);
			}else if(msg.what==201){
				UMGameAgent.buy("buy_2",1,5);
			}else if(msg.what==202){
				UMGameAgent.buy("buy_3",1,5);
			}else if(msg.what==203){
				UMGameAgent.buy("buy_4",1,10);
			}else if(msg.what==204){
				UMGameAgent.use("use_1",1,10);
			}else if(msg.what==205){
				UMGameAgent.use("use_2",1,5);
			}else if(msg.what==206){
				UMGameAgent.use("use_3",1,5);
			}else if(msg.what==207){
				UMGameAgent.use("use_4",1,10);
			}else{
				// Any other code is matched against the distinct constants above; anything
				// unmatched, including level codes already handled, falls to default.
				switch(msg.what){
				case LOGIN_COMMUNITY:
					LoginCommunity();
					break;
				case ANALYSE_UMENG_PAYSUCCESS:
					MobclickAgent.onEvent(context, "EVENT_PAY_SUCCEED");
					break;
				case ANALYSE_UMENG_PAYFAILED:
					MobclickAgent.onEvent(context, "EVENT_PAY_FAILED");
					break;
				case ANALYSE_UMENG_BUYPAKEAGE:
					MobclickAgent.onEvent(context, "EVENT_PAY_PACK");
					break;
				case SHARE_WEIXIN_CODE:	
					shareWeixinWebpage();
					break;
				case ANALYSE_UMENG_EVENTDOUBLE:
					MobclickAgent.onEvent(context, "EVENT_PAY_DOUBLE");
					break;
				case ANALYSE_UMENG_USEPROP:
					MobclickAgent.onEvent(context, "EVENT_USE_PROP");
					break;
				case ANALYSE_UMENG_MISSION:
					MobclickAgent.onEvent(context, "EVENT_PASS_MISSION");
					break;
				case ANALYSE_UMENG_ENDLESS:
					MobclickAgent.onEvent(context, "EVENT_PLAY_ENDLESS");
					break;
				// Pay types 1 to 7, 10 and 11 each order their own paycode with mListener, and the
				// results return to IAPListener.
				case PAY_TYPE_ONE:// 两块
					order(context, PAYCODE_ONE, mListener);
					break;
				case PAY_TYPE_TWO:// 六块
					order(context, PAYCODE_TWO, mListener);
					break;
				case PAY_TYPE_THREE:// 十块
					order(context, PAYCODE_THREE, mListener);
					break;
				case PAY_TYPE_FOUR:// 20块
					order(context, PAYCODE_FOUR, mListener);
					break;
				case PAY_TYPE_FIVE:// 4块
					order(context, PAYCODE_FIVE, mListener);
					break;
				case PAY_TYPE_SIX:// 2块X币
					order(context, PAYCODE_SIX, mListener);
					break;
				case PAY_TYPE_SEVEN:
					order(context, PAYCODE_SEVEN, mListener);
					break;
				case PAY_TYPE_ONEKEY:
					order(context, PAYCODE_ONEKEY, mListener);
					break;
				case PAY_TYPE_REVIVE:
					order(context, PAYCODE_REVIVE, mListener);
					break;				
				// Ad codes 500 to 502 show the banner, the cached promotion ad or the promotion
				// ad.
				case MOBGI_AD_BANNER:
					openWebView();
					break;
				case MOBGI_AD_CachedPromotion:
					showCPromoteAd();
					break;
				case MOBGI_AD_Promotion:
					showPromoteAd();
					break;
				default:
					break;
			}	
		}
	}
};
}
