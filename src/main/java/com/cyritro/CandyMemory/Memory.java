/*
 * Runs a full-screen portrait game Activity that hosts a FireEnginePlayer drawing into a GameView,
 * with a banner ad in its own overlay window. At start an encrypted "asset" directory, if present,
 * is decrypted on a background thread behind a progress screen, and the player and banner are
 * created only afterwards. Otherwise they are created at once. The player and the decryptor report
 * integer event codes that myHandler handles on the main thread: ad visibility and position,
 * interstitials, leaderboards, toasts, sharing, the more-games list and the touch mode. Values
 * from the analytics online config can replace the ad unit ids and drive the exit-time app
 * promotion and the more-games list.
 */
package com.cyritro.CandyMemory;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.junction.fire.engine.FireEnginePlayer;
import com.moregameUI.moregame;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Memory extends BaseGameActivity {
	/**
	 * Menu item ids run from Menu.FIRST to Menu.FIRST + 5, and onOptionsItemSelected switches on
	 * the same constants.
	 */
	final static public int SHARE = Menu.FIRST;
	final static public int MORE = Menu.FIRST + 1;
	final static public int FEEDBACK = Menu.FIRST + 2;
	final static public int FACEBOOK = Menu.FIRST + 3;
	final static public int TWITTER = Menu.FIRST + 4;
	final static public int EXIT = Menu.FIRST + 5;
	/**
	 * Screen size in pixels, set in onCreate, used to scale touches into the player's playWidth x
	 * playHeight space.
	 */
	public static int stageWidth, stageHeight;
	final static Bitmap.Config COLOR_FORMAT = Bitmap.Config.RGB_565;
	public static String image_host = "http://images.scoreloop.com/game_images/icons/images/";
	public static String Facebook_url = "https://www.facebook.com/pages/ExampleStudio/100000000000000";
	public static String twitter_url = "https://twitter.com/ExampleStudio";
	public static String ChannelName = "GooglePlay";
	public static String google_detail_url = "https://play.google.com/store/apps/details?id=com.cyritro.CandyMemory";
	public static String google_showAll_url = "https://play.google.com/store/search?q=pub:Example Studio";
	public static String amazon_detail_url = "http://www.amazon.com/gp/mas/dl/android?p=com.cyritro.CandyMemory";
	public static String amazon_showAll_url = "http://www.amazon.com/gp/mas/dl/android?p=com.cyritro.CandyMemory&showAll=1";
	public static String showAll_url = "";
	public static String detail_url = "";
	VirtualKeyBoard VKB;
	FrameLayout VirtualKeyLayout;
	ProgressDialog mPDlg;
	GameView mGameView = null;
	FireEnginePlayer mPlayer = null;
	boolean enableVirtualKey = false;// 是否开启虚拟按键模拟
	boolean acceptSensor = false;// 是否开启重力感应
	private boolean adCanShow = true;
	private int ad_position = 1;// 2 bottom ,1 top;
	boolean showDownLoad = true;
	int downRandomNum = 0;
	boolean initover = false;
	private boolean playerControl = true;
	/**
	 * Coordinate space for the string mouse events sent while playerControl is false.
	 */
	private int playWidth = 400, playHeight = 670;

	/**
	 * Runs when the Activity object is built, before onCreate, so the store links and CN_BOOl are
	 * already set once any handler runs. CN_BOOl is "yes" only when the default locale's country
	 * is "CN".
	 */
	public Memory() {
		if (ChannelName.equals("Amazon")) {
			showAll_url = amazon_showAll_url;
			detail_url = amazon_detail_url;
		} else {
			showAll_url = google_showAll_url;
			detail_url = google_detail_url;
		}
		if (localUnpublished()) {
			FireEnginePlayer.CN_BOOl = "yes";
		} else {
			FireEnginePlayer.CN_BOOl = "no";
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before super.onCreate and before any content view
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Registers the online-config listener early so the promo icon can be fetched as soon as
		// the config arrives.
		checkDownApp();
		// Both inits run before the GameView is built below, which depends on GameView's static
		// state.
		GameView.init(this);
		EffectSound.init(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		frameLayout = new FrameLayout(this);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		stageWidth = dm.widthPixels;
		stageHeight = dm.heightPixels;
		// stageWidth and stageHeight must already hold the display size here, because they also
		// size the GameView.
		if (mGameView == null) {
			mGameView = new GameView(Memory.this, stageWidth, stageHeight,
					COLOR_FORMAT);
			frameLayout.addView(mGameView);
		}
		setContentView(frameLayout);
		// Last step, because it adds views to frameLayout and may create the player, which takes
		// the GameView surface bitmap.
		checkDecrypt();
	}

	/**
	 * Handles message 6 after decryption. It starts the player from "asset_de", adds the banner
	 * and removes the loading layout with its progress bar.
	 */
	void createGameView() {
		CreatePlayer(GameView.ASSET_PATH + "/asset_de");
		CreateAdsView();
		if (backgroundLayout != null) {
			frameLayout.removeView(backgroundLayout);
			mBar = null;
			frameLayout = null;
		}
		// checkDecrypt takes the decryption branch only while the "asset" path exists.
		String _path = GameView.ASSET_PATH + "/asset";
		File assetDir = new File(_path);
		assetDir.delete();
	}

	/**
	 * Chooses between two start paths. If the encrypted "asset" directory exists, a loading layout
	 * is shown and DecryptThread writes "asset_de", with message 51 moving the bar and message 6
	 * finishing. Otherwise the player starts from "asset_de" at once.
	 */
	void checkDecrypt() {
		String _path = GameView.ASSET_PATH + "/asset";
		String de_path = GameView.ASSET_PATH + "/asset_de";
		File assetDir = new File(_path);
		if (assetDir.exists()) {
			backgroundLayout = (RelativeLayout) View.inflate(this, R.layout.loadlayout, null);
			frameLayout.addView(backgroundLayout);
			mBar = backgroundLayout.findViewById(R.id.progress1);
			decryptThread = new DecryptThread(GameView.ASSET_PATH + "/asset", de_path);
			decryptThread.start();
		} else {
			CreatePlayer(de_path);
			CreateAdsView();
		}
	}

	/**
	 * Builds FrameLayout params that place a w x h view by absolute margins. For example, (100,
	 * 50, 20, 30) puts a 100x50 view 20 px from the left edge and 30 px from the top.
	 */
	public static FrameLayout.LayoutParams createRelativeLayout(int w, int h, int coordinateX, int coordinateY) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);
		params.leftMargin = coordinateX;
		params.topMargin = coordinateY;
		params.gravity = Gravity.NO_GRAVITY;
		return params;
	}

	/**
	 * Runs only while no banner exists. initover is set even when no ad is created, because
	 * onKeyDown ignores every key until it is true.
	 */
	public void CreateAdsView() {
		if (adsView == null) {
			initover = true;
			String ad_unit_id = getResources().getString(R.string.ad_unit_id);
			String mobBool = MobclickAgent.getConfigParams(this, "admobBool");
			String adStr = MobclickAgent.getConfigParams(this, "admobStr");
			// The remote unit id replaces the resource value only when "admobBool" is exactly "1"
			// and "admobStr" is non-empty.
			if (mobBool != null && mobBool.equals("1") && !TextUtils.isEmpty(adStr)) {
				ad_unit_id = adStr;
			}
			// The value "empty" turns the banner off. adsView then stays null, so every later ad
			// call does nothing.
			if (ad_unit_id.equals("empty")) {
				Log.w("ad_unit_id=", "empty");
			} else {
				adsView = new AdView(this);
				adsView.setAdUnitId(ad_unit_id);
				adsView.setAdSize(AdSize.BANNER);
				adsView.setAdListener(new AdEventListener(this));
				wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
				wmParams = new WindowManager.LayoutParams();
				// The banner lives in its own overlay window, not in frameLayout. Not focusable
				// and not touch-modal means touches outside the banner still reach the game.
				wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
				wmParams.format = PixelFormat.RGBA_8888;
				wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
				wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
				wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
				wmParams.gravity = Gravity.BOTTOM;
				wm.addView(adsView, wmParams);
				adsView.loadAd(new AdRequest.Builder().build());
				// Keeps ad_position in step with the BOTTOM gravity just applied, so
				// showAdPosition(2) does not relayout.
				ad_position = 2;
			}
		}
	}

	/**
	 * p follows ad_position: 1 is top, 2 is bottom. Asking for the current position only makes the
	 * banner visible; a new position also rebuilds the overlay params with that gravity.
	 */
	void showAdPosition(int p) {
		// wm is always set whenever adsView is non-null, because CreateAdsView assigns both
		// together.
		if (adsView != null) {
			if (p == ad_position) {
				ShowAds();
			} else {
				ad_position = p;
				ShowAds();
				if (p == 1) {
					WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
					wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					wmParams.format = PixelFormat.RGBA_8888;
					wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					wmParams.gravity = Gravity.TOP;
					wm.updateViewLayout(adsView, wmParams);
				} else {
					WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
					wmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
					wmParams.format = PixelFormat.RGBA_8888;
					wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
					wmParams.gravity = Gravity.BOTTOM;
					wm.updateViewLayout(adsView, wmParams);
				}
			}
		}
	}

	void ShowAds() {
		if (adsView != null) {
			adsView.setVisibility(View.VISIBLE);
		}
	}

	void HideAds() {
		if (adsView != null) {
			adsView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets adsView to null after removal, so a second call (onPause while finishing, then
	 * onDestroy) does nothing.
	 */
	void RemoveAds() {
		if (adsView != null) {
			WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(adsView);
			adsView = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adsView != null) {
			adsView.pause();
		}
		MobclickAgent.onPause(this);
		if (mPlayer != null) {
			mPlayer.PausePlayer();
		}
		// Full teardown happens here only when the Activity is finishing and a player exists. The
		// banner is destroyed before its window view is removed.
		if (isFinishing()) {
			if (mPlayer != null) {
				mPlayer.DestroyPlayer();
				if (adsView != null) {
					adsView.destroy();
				}
				RemoveAds();
			}
		}
	}

	@Override
	protected void onDestroy() {
		// adsView.destroy runs only if onPause has not already cleared the banner.
		// EffectSound.freeAll releases the effect sounds set up in onCreate.
		super.onDestroy();
		if (adsView != null) {
			adsView.destroy();
		}
		if (mPlayer != null) {
			mPlayer.DestroyPlayer();
		}
		EffectSound.freeAll();
		RemoveAds();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mPlayer != null) {
			mPlayer.PausePlayer();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adsView != null) {
			adsView.resume();
		}
		MobclickAgent.onResume(this);
		if (mPlayer != null) {
			mPlayer.ResumePlayer();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Landscape makes the Activity window visible and portrait hides it. Other orientation
		// values leave visibility as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setVisible(true);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setVisible(false);
		}
	}

	FrameLayout frameLayout;
	ProgressBar mBar;
	private AdView adsView = null;
	private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	RelativeLayout backgroundLayout;
	Decrypt decrypt;
	DecryptThread decryptThread;

	/**
	 * If a player already exists, only its frame bitmap is swapped. Otherwise a player is built
	 * for the asset path, wired to mPlayerCB and started.
	 */
	void CreatePlayer(String path) {
		Bitmap bitmap = GameView.GetSurfaceBitmap();
		if (mPlayer != null) {
			mPlayer.ChangeFrameBmp(bitmap);
		} else {
			mPlayer = new FireEnginePlayer(this, path, bitmap, mPlayerCB);
			mPlayer.StartPlayer();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent motionEvent) {
		boolean flag = true;
		if (playerControl) {
			int x = (int) motionEvent.getX();
			int y = (int) motionEvent.getY();
			int action = motionEvent.getAction();
			if (action == MotionEvent.ACTION_MOVE) {
				if (mPlayer != null) {
					// A move is forwarded only after it shifts more than 3 px on some axis from
					// the last forwarded move. From (100,100), a move to (102,103) is dropped and
					// a move to (104,100) is sent. Down and up events do not update mouseX/mouseY.
					if (Math.abs(mouseX - x) > 3 || Math.abs(mouseY - y) > 3) {
						mouseX = x;
						mouseY = y;
						mPlayer.PushMouseEvent(x, y, 34);
					}
				}
			} else if (action == MotionEvent.ACTION_DOWN) {
				if (mPlayer != null) {
					mPlayer.PushMouseEvent(x, y, 32);
				}
			} else if (action == MotionEvent.ACTION_UP) {
				if (mPlayer != null) {
					mPlayer.PushMouseEvent(x, y, 33);
				}
			} else {
				flag = super.onTouchEvent(motionEvent);
			}
		} else {
			int x = (int) motionEvent.getX();
			int y = (int) motionEvent.getY();
			int action = motionEvent.getAction();
			// Scales the touch into the player's 400x670 space with integer division. On a
			// 1080-pixel-wide screen, x = 540 gives 400*540/1080 = 200, sent as
			// "mouseDown|200|...". In this mode the method always returns true.
			int player_x = playWidth * x / stageWidth;
			int player_y = playHeight * y / stageHeight;
			if (action == MotionEvent.ACTION_DOWN) {
				FireEnginePlayer.setMouseEvent("mouseDown|" + player_x + "|" + player_y);
			} else if (action == MotionEvent.ACTION_UP) {
				FireEnginePlayer.setMouseEvent("mouseUp|" + player_x + "|" + player_y);
			} else if (action == MotionEvent.ACTION_MOVE) {
				FireEnginePlayer.setMouseEvent("mouseMove|" + player_x + "|" + player_y);
			}
		}
		return flag;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens the exit dialog and returns false, and so do all keys before initover
		// is set. Other keys go to the superclass only after init.
		boolean flag = false;
		if (initover) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				showExitWindows();
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The banner comes back on regaining focus only if the last handler message (0, 1, 10 or
		// 11) allowed it. On losing focus it is always hidden.
		if (hasFocus) {
			if (adCanShow) {
				ShowAds();
			}
		} else {
			HideAds();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Last position forwarded as a move in player-control mode, used for the 3 px move threshold.
	 */
	private int mouseX, mouseY;
	DecryptCallback mDecryptCB = new DecryptCallback();
	PlayerCallback mPlayerCB = new PlayerCallback();

	/**
	 * Receives engine callbacks. Events are posted to myHandler so UI work runs on the handler's
	 * thread, and screen updates go straight to GameView.
	 */
	private class PlayerCallback implements FireEnginePlayer.FirePlayerCallback {
		public void onError(int errortype) {

		}

		/**
		 * Sends the raw event code as msg.what. Only codes listed in myHandler's switch have an
		 * effect, and errors reported to onError are ignored.
		 */
		public synchronized void onEvent(int eventType) {
			Message msg = new Message();
			msg.what = eventType;
			myHandler.sendMessage(msg);
		}

		public void onUpdateScreen(int x, int y, int w, int h) {
			if (mGameView != null) {
				mGameView.Update(x, y, w, h);
			}
		}
	}

	/**
	 * Forwards decryption event codes, such as the progress code 51, to myHandler the same way the
	 * player callback does.
	 */
	class DecryptCallback {
		public synchronized void onEvent(int eventType) {
			Message msg = new Message();
			msg.what = eventType;
			myHandler.sendMessage(msg);
		}
	}

	KeyCallback mKeyCB = null;

	/**
	 * Passes a virtual-keyboard key value and move type to the player, but only once a player
	 * exists.
	 */
	private class KeyCallback implements VirtualKeyBoard.KeyCallback {
		public void onKeyEvent(int keyValue, int moveType) {
			if (mPlayer != null) {
				mPlayer.PushKeyEvent(keyValue, moveType);
			}
		}
	}

	class DecryptThread extends Thread {
		String in;
		String out;

		DecryptThread(String _in, String _out) {
			in = _in;
			out = _out;
		}

		/**
		 * Waits 200 ms before decrypting. If the sleep is interrupted, the error is logged and
		 * decryption still goes ahead.
		 */
		public void run() {
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {
				decrypt = new Decrypt(in, out, mDecryptCB);
				decrypt.start();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// Message 6 is posted only once Decrypt has finished; after an error the player does not
			// start from an incomplete "asset_de", and the rest of "asset" waits for the next start.
			Message msg = new Message();
			msg.what = 6;
			myHandler.sendMessage(msg);
		}
	}

	/**
	 * The percentage uses integer division against a fixed byte total. For example, 194508
	 * decrypted bytes gives 194508*100/389016 = 50, and mBar is set to 50.
	 */
	void updateDecryptProgress() {
		if (decrypt != null) {
			int totalByte=389016;
			int tempByte = decrypt.getDecryptByte();
			DecimalFormat df = new DecimalFormat();
			df.setMaximumFractionDigits(0);
			int percent;
			percent = Integer.parseInt(df.format(tempByte * 100 / totalByte));
			mBar.setProgress(percent);
		}
	}
	/**
	 * The interstitial unit id can be replaced remotely through "interBool"/"interStr", like the
	 * banner's id. The interstitial Activity opens only when the id is not "empty" and a banner
	 * was created.
	 */
	void showInterstitial(){
		String ad_unit_id = getResources().getString(R.string.ad_Interstitial_id);
		String mobBool = MobclickAgent.getConfigParams(this, "interBool");
		String adStr = MobclickAgent.getConfigParams(this, "interStr");
		if (mobBool != null && mobBool.equals("1")
				&& !TextUtils.isEmpty(adStr)) {
			ad_unit_id = adStr;
		}
		if(!ad_unit_id.equals("empty")){//Interstitial
			if(adsView!=null){
				Intent intent=new Intent(getApplicationContext(),InterstitialActivity.class);
				intent.putExtra(InterstitialActivity.AD_UNIT_ID, ad_unit_id);
				startActivity(intent);
			}
		}
	}
	/**
	 * Handles event codes from the player, the decryptor, DecryptThread and the online-config
	 * listener on the main thread. Codes 0/1 hide and show the banner, 10/11 show it at the top or
	 * bottom, 13/14 switch the touch mode, and any other code is passed to the superclass
	 * unchanged.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 60:
				showInterstitial();
				break;
			case 0:
				adCanShow = false;
				HideAds();
				break;
			case 1:
				adCanShow = true;
				ShowAds();
				break;
			case 6:
				createGameView();
				break;
			case 7:
				SubmitScore();
				break;
			case 8:
				ShowScore();
				break;
			case 9:
				ShowToastMessage();
				break;
			case 20:
				FeedBack();
				break;
			case 10:
				adCanShow = true;
				showAdPosition(1);
				break;
			case 50:
				updateDownappOnline();
				break;
			case 51:
				updateDecryptProgress();
				break;
			case 11:
				adCanShow = true;
				showAdPosition(2);
				break;
			case 21:
				faceBookHandle();
				break;
			case 23:
				shareHandle();
				break;
			case 22:
				twitterHandle();
				break;
			case 12:
				ShowMore();
				break;
			case 13:
				// Clears any pending string mouse event before the touch mode changes, so no event
				// from the old mode is left over.
				FireEnginePlayer.setMouseEvent("NO");
				playerControl = true;
				break;
			case 14:
				FireEnginePlayer.setMouseEvent("NO");
				playerControl = false;
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Keeps the Activity as mcontext and asks for the online config. When data arrives, message 50
	 * runs updateDownappOnline on the handler's thread.
	 */
	void checkDownApp() {
		mcontext = this;
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent
				.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
					@Override
					public void onDataReceived(JSONObject data) {
						Message msg = new Message();
						msg.what = 50;
						myHandler.sendMessage(msg);
					}
				});
	}

	/**
	 * e.g. downnum "3" gives downRandomNum 0, 1 or 2, which selects "downapp", "downapp1" or
	 * "downapp2". Null, empty or "1" always uses "downapp". A value that is not an integer makes
	 * Integer.valueOf throw.
	 */
	void updateDownappOnline() {
		String downnum = MobclickAgent.getConfigParams(this, "downnum");
		if (downnum != null
				&& !downnum.equals("") && !downnum.equals("1")) {
			int num = Integer.valueOf(downnum);
			downRandomNum = (int) (Math.random() * num);
			// Only the last of the eleven draws is kept. Each draw is uniform over 0..num-1.
			for (int i = 0; i < 10; i++) {
				downRandomNum = (int) (Math.random() * num);
			}
			// downRandomNum is kept in a field so showExitWindows reads the same key and offers the
			// app whose icon was prefetched.
			if (downRandomNum == 0) {
				downAppByPara("downapp");
			} else {
				downAppByPara("downapp" + downRandomNum);
			}

		} else {
			downAppByPara("downapp");
		}
	}

	/**
	 * Works only on Wi-Fi. Reads the JSON object stored under para and prefetches its "iconUrl".
	 * An empty value or a JSON error is ignored silently.
	 */
	void downAppByPara(String para) {
		if (isWifi(mcontext)) {
			String downJson = MobclickAgent.getConfigParams(this, para);
			if (downJson != null && !downJson.equals("")) {
				try {
					JSONTokener jsonParser = new JSONTokener(downJson);

					JSONObject app = (JSONObject) jsonParser.nextValue();
					String iconUrl = app.getString("iconUrl");
					downAppIcon(iconUrl);
				} catch (JSONException ex) {

				}
			}
		}
	}

	/**
	 * The cache file name is the MD5 of the URL plus its extension. For example, "x/icon.png"
	 * becomes "<md5>.png", the same name loadImageFromNetwork reads back.
	 */
	void downAppIcon(final String iconUrl) {
		final String name = MD5.getMD5(iconUrl)
				+ iconUrl.substring(iconUrl.lastIndexOf("."));
		final String url;
		// A URL with no "http" anywhere in it is treated as relative to image_host.
		if (iconUrl.indexOf("http") >= 0) {
			url = iconUrl;
		} else {
			url = image_host + iconUrl;
		}
		if (iconUrl != null) {
			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					File file = new File(new File(Environment
							.getExternalStorageDirectory(), "cache"), name);
					// A cached file is never fetched again. A non-200 response writes nothing, and
					// the next config update tries again.
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						try {
							URL u = new URL(url);
							HttpURLConnection conn = (HttpURLConnection) u
									.openConnection();
							conn.setConnectTimeout(5000);
							conn.setRequestMethod("GET");
							conn.setDoInput(true);
							if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream is = conn.getInputStream();
								FileOutputStream fos = new FileOutputStream(
										file);
								byte[] buff = new byte[1024];
								int len;
								while ((len = is.read(buff)) != -1) {
									fos.write(buff, 0, len);
								}
								is.close();
								fos.close();
							}
						} catch (MalformedURLException e) {
							e.printStackTrace();
						} catch (IOException e) {
							// A download that broke off leaves no partial icon, so it is fetched again.
							file.delete();
							e.printStackTrace();
						}
					}
				}
			};
			// The download runs on a new thread, off the main thread.
			new Thread(runnable).start();
		}
	}

	/**
	 * Amazon always gets the plain dialog. On other channels the promo dialog appears only when
	 * "qshowBool" is "1", the promoted package is not installed, Download has not been tapped yet
	 * and the country is not CN.
	 */
	void showExitWindows() {
		if (ChannelName.equals("Amazon")) {
			NormalExit();
		} else {
			String tempJson = null;
			String quitDownBool = MobclickAgent.getConfigParams(this,
					"qshowBool");
			if (quitDownBool != null && quitDownBool.equals("1")) {
				if (downRandomNum == 0) {
					tempJson = MobclickAgent.getConfigParams(this, "downapp");
				} else {
					tempJson = MobclickAgent.getConfigParams(this, "downapp"
							+ downRandomNum);
				}
				// If the config slot chosen by downRandomNum is empty, the built-in promo JSON
				// resource is used.
				if (tempJson == null
						|| tempJson.equalsIgnoreCase("")) {
					tempJson = getString(R.string.quit_com_app);
				}
			}
			if (tempJson != null
					&& !tempJson.equalsIgnoreCase("")) {
				String title = "";
				String packageid = "";
				String iconUrl = "";
				String appName = "";
				// A JSON error keeps the fields read so far. A missing "package" leaves packageid
				// empty, which leads to NormalExit.
				try {
					JSONTokener jsonParser = new JSONTokener(tempJson);
					JSONObject app = (JSONObject) jsonParser.nextValue();
					title = app.getString("title");
					packageid = app.getString("package");
					iconUrl = app.getString("iconUrl");
					appName = app.getString("appName");
				} catch (JSONException ex) {

				}
				if (packageid != null && !packageid.equalsIgnoreCase("")) {
					boolean installed = checkPackageExists(packageid);
					if (installed) {
						NormalExit();
					} else {
						if (showDownLoad && !localUnpublished()
								&& !ChannelName.equals("Amazon")) {
							downLoadExit(title, packageid, iconUrl, appName);
						} else {
							NormalExit();
						}
					}
				} else {
					NormalExit();
				}
			} else {
				NormalExit();
			}
		}
	}

	Context mcontext;

	/**
	 * Returns true for a null name. getPackageInfo throws NameNotFoundException for an app that is
	 * not installed, which leaves packageInfo null and returns false.
	 */
	boolean checkPackageExists(String pack) {
		boolean installed = true;
		if (pack != null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = getPackageManager().getPackageInfo(pack, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageInfo == null) {
				installed = false;
			}
		}
		return installed;
	}

	/**
	 * Confirm closes the Activity, More opens the more-games flow, and Cancel just dismisses the
	 * dialog.
	 */
	void NormalExit() {
		Drawable icon = getResources().getDrawable(R.drawable.ic_launcher);
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setIcon(icon)
				.setTitle(getString(R.string.app_name))
				.setMessage("Are you sure Quit Program?")
				.setNeutralButton("Confirm",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();

							}

						})
				.setPositiveButton("More", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ShowMore();
					}
				})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								return;
							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Reads only the icon cached by downAppIcon under external storage "cache", with no network
	 * access. If no file is there or it cannot be decoded, the game_default drawable is used.
	 */
	private Drawable loadImageFromNetwork(String imageUrl) {
		Drawable drawable = null;
		String pic_name = MD5.getMD5(imageUrl)
				+ imageUrl.substring(imageUrl.lastIndexOf("."));
		String _path = new File(Environment.getExternalStorageDirectory()
				+ "/cache/", pic_name).getAbsolutePath();
		drawable = Drawable.createFromPath(_path);
		if (drawable == null) {
			drawable = getResources().getDrawable(R.drawable.game_default);
			Log.d("test", "null drawable get ic_launcher");

		} else {
			Log.d("test", "not null drawable");
		}
		return drawable;
	}

	/**
	 * The Download button logs an "exitclick" event, opens the package's Play Store page and sets
	 * showDownLoad to false, so later exits use the plain dialog. With no icon URL, the dialog has
	 * no icon.
	 */
	void downLoadExit(String title, final String packageid, String iconurl,
			String appName) {
		Drawable icon = null;
		if (iconurl != null && !iconurl.equals("")) {
			icon = loadImageFromNetwork(iconurl);
		}
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setTitle(appName)
				.setMessage(title)
				.setIcon(icon)
				.setNeutralButton("Quit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				})
				.setPositiveButton("Download",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								MobclickAgent.onEvent(mcontext, "exitclick",
										packageid);
								showDownLoad = false;
								Uri url = Uri
										.parse("https://play.google.com/store/apps/details?id="
												+ packageid);
								Intent intent = new Intent(Intent.ACTION_VIEW,
										url);
								startActivity(intent);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which){
								return;
							}
						}).create();
		alertDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, SHARE, 0, "Share").setIcon(R.drawable.share);
		menu.add(0, MORE, 1, "More").setIcon(R.drawable.more);
		menu.add(0, FEEDBACK, 2, "Feedback").setIcon(R.drawable.feedback);
		menu.add(0, FACEBOOK, 3, "Facebook").setIcon(R.drawable.facebook);
		menu.add(0, TWITTER, 4, "Twitter").setIcon(R.drawable.twitter);
		menu.add(0, EXIT, 5, "Exit").setIcon(R.drawable.quit);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case SHARE:
			shareHandle();
			break;
		case MORE:
			ShowMore();
			break;
		case FEEDBACK:
			FeedBack();
			break;
		case FACEBOOK:
			faceBookHandle();
			break;
		case TWITTER:
			twitterHandle();
			break;
		case EXIT:
			showExitWindows();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Shows the engine's pending toast text once and then clears it, so a repeated message 9 shows
	 * nothing until the engine sets new text.
	 */
	void ShowToastMessage() {
		if (!FireEnginePlayer.getTostMessage().equals("")) {
			Toast.makeText(this, FireEnginePlayer.getTostMessage(),
					Toast.LENGTH_LONG).show();
			FireEnginePlayer.setTostMessage("");
		}
	}

	// 提交成绩
	void SubmitScore() {
		// Submits the engine's score string, parsed as a long, to the leaderboard. A progress
		// dialog stays open until myLeaderBoardSubmitScoreCallback dismisses it.
		if (googleServiceAvailable) {
			if (getApiClient().isConnected() && isSignedIn()) {
				String tempScore = FireEnginePlayer.getScore();
				long value = Long.valueOf(tempScore);
				mPDlg = ProgressDialog.show(Memory.this, "",
						getString(R.string.waiting));
				Games.Leaderboards
						.submitScoreImmediate(
								getApiClient(),
								getString(R.string.LEADERBOARD_ID), value)
						.setResultCallback(
								new myLeaderBoardSubmitScoreCallback());
			} else {
				Toast.makeText(this, getString(R.string.error1),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.account_error),
					Toast.LENGTH_LONG).show();
		}
	}

	// 显示成绩
	void ShowScore() {
		if (googleServiceAvailable) {
			if (getApiClient().isConnected() && isSignedIn()) {
				// Opens the leaderboard screen with request code 1. The same connection and
				// sign-in checks as SubmitScore apply.
				startActivityForResult(
						Games.Leaderboards.getLeaderboardIntent(getApiClient(),
								getString(R.string.LEADERBOARD_ID)), 1);
			} else {
				Toast.makeText(this, getString(R.string.error1),
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.account_error),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Chooses between the store list and the in-app list. CN locale or "showMBool" = "0" gives the
	 * store's publisher search. On Amazon the in-app list also needs "amazonMore" = "1". Other
	 * channels get the in-app moregame list.
	 */
	void ShowMore() {
		if (localUnpublished()) {
			showMoreNor();
		} else {
			String showMBool = MobclickAgent.getConfigParams(this, "showMBool");
			if (showMBool != null && showMBool.equalsIgnoreCase("0")) {
				showMoreNor();
			} else {
				if (ChannelName.equals("Amazon")) {
					String amazonMoreBool = MobclickAgent.getConfigParams(this,
							"amazonMore");
					if (amazonMoreBool != null
							&& amazonMoreBool.equalsIgnoreCase("1")) {
						showMoreExt();
					} else {
						showMoreNor();
					}
				} else {
					showMoreExt();
				}
			}
		}
	}

	void showMoreNor() {
		Uri url = Uri.parse(showAll_url);
		Intent intent = new Intent(Intent.ACTION_VIEW, url);
		startActivity(intent);
	}

	/**
	 * Builds the JSON array for moregame. With moreSort "down" (the default), the remote apps fill
	 * slots 0..num-1 and extra links follow. Otherwise the extra links come first and the apps are
	 * shifted by ext. For example, morenum 3, morelink "2", moreSort "up" and not CN gives
	 * [more_list, more_ext_list, moreapp, moreapp1, moreapp2].
	 */
	void showMoreExt() {
		Intent moreIntent = new Intent(this, moregame.class);// 创建Intent对象
		String[] JsonArray;
		String morelink = MobclickAgent.getConfigParams(this, "morelink");
		String morenum = MobclickAgent.getConfigParams(this, "morenum");
		String moreSort = MobclickAgent.getConfigParams(this, "moreSort");
		int num = 0;
		int ext = 0;
		int indexNum = 0;
		if (moreSort == null
				|| moreSort.equalsIgnoreCase("")) {
			moreSort = "down";
		}
		if (morenum != null
				&& !morenum.equalsIgnoreCase("")) {
			num = Integer.valueOf(morenum);
		}
		if (moreSort.equals("down")) {
			indexNum = num;
		}
		// morelink "0" gives only the num remote entries. "2" adds two built-in links, except in
		// CN, where the else branch adds one.
		if (morelink != null && morelink.equalsIgnoreCase("0")) {// 只加载编辑好的链接
			JsonArray = new String[num];
			ext = 0;
		} else if (morelink != null && morelink.equalsIgnoreCase("2")
				&& !localUnpublished()) {// 谷歌 追加扩展链接
			JsonArray = new String[num + 2];
			JsonArray[indexNum] = getString(R.string.more_list_string);
			JsonArray[indexNum + 1] = getString(R.string.more_ext_list_string);
			ext = 2;
		} else {// 追加一个扩展链接
			JsonArray = new String[num + 1];
			JsonArray[indexNum] = getString(R.string.more_list_string);
			ext = 1;
		}
		if (moreSort.equals("down")) {
			ext = 0;
		}
		for (int i = 0; i < num; i++) {
			if (i == 0) {
				JsonArray[i + ext] = MobclickAgent.getConfigParams(this,
						"moreapp");
			} else {
				JsonArray[i + ext] = MobclickAgent.getConfigParams(this,
						"moreapp" + i);
			}
		}
		moreIntent.putExtra("moreJson", JsonArray);
		startActivity(moreIntent);
	}

	void FeedBack() {
		FeedbackAgent agent = new FeedbackAgent(this);
		agent.startFeedbackActivity();
	}

	/**
	 * Returns true only when there is an active network and it is Wi-Fi. A missing connectivity
	 * service or no active network gives false.
	 */
	boolean isWifi(Context mContext) {
		boolean flag = true;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo != null
					&& activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return flag;
			}
		}

		return false;
	}

	/**
	 * Skipped for the CN locale. The Twitter handler below follows the same rule.
	 */
	void faceBookHandle() {
		if (!localUnpublished()) {
			Uri uri = Uri.parse(Facebook_url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	void twitterHandle() {
		if (!localUnpublished()) {
			Uri uri = Uri.parse(twitter_url);
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}
	}

	/**
	 * Shares plain text of the form "Game #<app name>#<detail_url>". The store link was chosen in
	 * the constructor by channel, and the chooser is titled with the Activity title.
	 */
	void shareHandle() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// Subject 选项是可选的
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				"Share - " + getString(R.string.app_name));
		// Text 选项是指定被选应用的输出文本
		String shareContent = "Game #" + getString(R.string.app_name) + "#" + detail_url;
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent);

		CharSequence title = getTitle();
		Intent chooser = Intent.createChooser(shareIntent, title);
		startActivity(chooser);
	}

	// 当前地区是否为中国
	boolean localUnpublished() {
		// True only when the default locale's country code is "CN". This decides CN_BOOl, the
		// more-games flow, the social links and the exit promo.
		boolean flag = false;
		String locale = Locale.getDefault().getCountry();
		flag = "CN".equals(locale);
		return flag;
	}

	@Override
	public void onSignInFailed() {
		Toast.makeText(this, R.string.sign_fail, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSignInSucceeded() {

	}

	/**
	 * Closes the submit progress dialog, then shows success only for STATUS_OK. Any other status
	 * code shows the error toast.
	 */
	class myLeaderBoardSubmitScoreCallback implements
			ResultCallback<Leaderboards.SubmitScoreResult> {
		@Override
		public void onResult(Leaderboards.SubmitScoreResult res) {
			if (mPDlg != null) {
				mPDlg.dismiss();
				mPDlg = null;
			}
			if (res.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
				Toast.makeText(mcontext, getString(R.string.submit_success),
						Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mcontext, getString(R.string.submit_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
