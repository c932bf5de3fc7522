/*
 * Plays a splash screen that assembles a logo from four coloured pieces, then a name image and a
 * slogan, and then opens MainActivity. onCreate works out scale factors and an anchor point from
 * the screen size, starts the background fade and posts the first message. From there each step
 * method sizes its ImageView, places it by RelativeLayout margins, animates it and posts the next
 * message once its animation ends. downImage records a centre line and a height that logoFont and
 * words use to centre and stack the two text images. A tap on the background, or the end of the
 * sequence when no update was reported, opens MainActivity.
 */
package com.selritra.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.sharesdk.framework.AbstractWeibo;

import com.selritra.R;
import com.selritra.log.MyLog;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class WelcomeActivity extends AbstractView {
	private static final String TAG = "WelcomeActivity";
	/**
	 * Holds this activity so the anonymous update listener can pass it as the dialog's context.
	 */
	private WelcomeActivity mContext;
	/**
	 * Created once in onCreate with empty text and reused by showToast, which sets new text on it
	 * and shows it again.
	 */
	private Toast mToast;
	// 更新版本
	private boolean mFlagUpdate = false;
	// 缩放比例
	private float inSampleSize = 1;
	/**
	 * Each code names the step that has just ended, and the Handler maps it to the next step, so
	 * the values must stay distinct.
	 */
	protected static final int START_ANIM_END = 1;
	protected static final int LEFT_LOGO_ANIM_END = 2;
	protected static final int UP_LOGO_ANIM_END = 3;
	protected static final int RIGHT_LOGO_ANIM_END = 4;
	protected static final int DOWN_LOGO_ANIM_END = 5;
	protected static final int LOGO_FONT_ANIM_END = 6;
	protected static final int WORD_ANIM_END = 7;

	// 屏幕宽度
	private int screenWidth;
	// 屏幕高度
	private int screenHeight;
	// 图片更换系数
	private float scaleX;
	/**
	 * Screen size over a 720x1280 base, per axis; scaleX also scales the vertical gaps in logoFont
	 * and words, while scaleY is read only when choosing inSampleSize.
	 */
	private float scaleY;
	// 图片坐标系数
	private double coreHeight;
	/**
	 * Anchor point of the logo, at 38% of the screen width and 28% of its height, which each piece
	 * is placed against; on 720x1280 it is (273.6, 358.4).
	 */
	private double coreWidth;
	/**
	 * Horizontal centre of the down image, set by downImage; logoFont and words subtract half
	 * their own width from it to centre beneath it.
	 */
	private int downMiddle;
	/**
	 * Set by downImage to the down image's bottom edge, then moved by logoFont to the top of the
	 * name image, so words measures its gap from there.
	 */
	private int leftDropHeight;
	/**
	 * Drives the sequence. Each step posts the next message when its animation ends: START, then
	 * left, up, right, down, then font, then words, then MainActivity. downImage must run before
	 * logoFont and words, because it sets downMiddle and leftDropHeight, which they read. Once the
	 * screen is finishing, a tap or back having left it, no step runs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case START_ANIM_END:
				leftImage();
				break;
			case LEFT_LOGO_ANIM_END:
				upImage();
				break;
			case UP_LOGO_ANIM_END:
				rightImage();
				break;

			case RIGHT_LOGO_ANIM_END:
				downImage();
				break;

			case DOWN_LOGO_ANIM_END:
				logoFont();
				break;

			case LOGO_FONT_ANIM_END:
				words();
				break;
			case WORD_ANIM_END:
				// The update listener is the only place that sets this flag; once it is true the
				// sequence stops here, and only the background tap opens MainActivity.
				if (!mFlagUpdate) {
					Intent it = new Intent(WelcomeActivity.this,
							MainActivity.class);
					startActivity(it);
					WelcomeActivity.this.finish();
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 文字图片
	ImageView mWordImageView = null;
	// 字体图片
	ImageView mFontImageView = null;
	// 下图片
	ImageView mDownImageView = null;
	// 右图片
	ImageView mRightImageView = null;
	// 上图片
	ImageView mUpImageView = null;
	// 左图片
	ImageView mLeftImageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
		// 友盟自动更新设置
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		// Only status 0 is handled, so on any other status the flag stays false and the sequence
		// goes on to MainActivity as usual.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					mFlagUpdate = true;
					UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
					break;
				}
			}
		});
		//不用横屏切换
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.welcomelogo);
		// 初始化分享SDK
		AbstractWeibo.initSDK(this);

		RelativeLayout mWelcomeBgRL = (RelativeLayout) findViewById(R.id.welcomebg);
		AlphaAnimation aa = new AlphaAnimation(0.0F, 1.0F);
		aa.setDuration(1000);
		aa.getFillAfter();
		mWelcomeBgRL.startAnimation(aa);
		// The first piece starts 300 ms in, while the background is still fading. Posting before
		// the sizes below are computed is fine, because the Handler runs the message on this
		// thread only after onCreate returns.
		Message message = new Message();
		message.what = START_ANIM_END;
		// From here the steps take about 300 + 350 + 350 + 350 + 750 + 1200 + 500 = 3800 ms before
		// MainActivity opens.
		mHandler.sendMessageDelayed(message, 300);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		MyLog.d(TAG, "screenWidth=" + screenWidth);
		MyLog.d(TAG, "screenHeight=" + screenHeight);
		// 宽(x) 高(y)
		scaleX = screenWidth / 720f;
		scaleY = screenHeight / 1280f;
		// Picks the smaller ratio, so images keep their aspect and fit both axes. For 480x854 this
		// gives 0.6667, and the slogan becomes 416 * 0.6667 = 277 px wide. If the two ratios are
		// equal, as on 1080x1920, that ratio is used.
		if (scaleX <= scaleY) {
			inSampleSize = scaleX;
		}
		if (scaleY < scaleX) {
			inSampleSize = scaleY;
		}
		coreHeight = (double) screenHeight * 0.28;
		coreWidth = (double) screenWidth * 0.38;
		MyLog.d(TAG, "height=" + coreHeight);
		MyLog.d(TAG, "width=" + coreWidth);

		// A tap skips the rest of the sequence and opens MainActivity, even when the update flag
		// is set.
		mWelcomeBgRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(WelcomeActivity.this,
						MainActivity.class);
				startActivity(it);
				WelcomeActivity.this.finish();
			}
		});
	}

	/**
	 * Centres the slogan on downMiddle, 257 base px (times scaleX) below leftDropHeight, then
	 * fades it in. On 720x1280: width 416, x = 353 - 208 = 145, y = 518 + 257 = 775. Its message
	 * goes out 500 ms after the 1 s fade starts, not when it ends, so MainActivity opens halfway
	 * through the fade.
	 */
	private void words() {
		mWordImageView = (ImageView) findViewById(R.id.des_words);
		mWordImageView.setImageResource(R.drawable.slogan);
		int wid = (int) (416f * inSampleSize);
		int hei = (int) (37f * inSampleSize);
		mWordImageView.getLayoutParams().width = wid;
		mWordImageView.getLayoutParams().height = hei;

		int wordDis = (int) (257 * scaleX);
		int wordImageWidth = downMiddle - (wid / 2);
		int wordImageHeight = leftDropHeight + wordDis;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				wid, hei);
		params.setMargins(wordImageWidth, wordImageHeight, 0, 0);
		mWordImageView.setLayoutParams(params);

		AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
		aa.setDuration(1000);
		aa.getFillAfter();
		mWordImageView.startAnimation(aa);
		Message message = new Message();
		message.what = WORD_ANIM_END;
		mHandler.sendMessageDelayed(message, 500);
	}

	/**
	 * Centres the name image on downMiddle, 28 base px below the down image, and fades it in while
	 * it rises 6 px. On 720x1280: width 378, x = 353 - 189 = 164, y = 490 + 28 = 518.
	 */
	private void logoFont() {
		mFontImageView = (ImageView) findViewById(R.id.logo_font);
		mFontImageView.setImageResource(R.drawable.name);
		int wid = (int) (378f * inSampleSize);
		int hei = (int) (205f * inSampleSize);
		mFontImageView.getLayoutParams().width = wid;
		mFontImageView.getLayoutParams().height = hei;

		int fontDis = (int) (28 * scaleX);
		final int fontImageWidth = downMiddle - (wid / 2);
		final int fontImageHeight = leftDropHeight + fontDis;
		// Runs after fontImageHeight is taken, so the name keeps its own top while words gets the
		// moved value, 518 in the example.
		leftDropHeight += fontDis;

		AnimationSet set = new AnimationSet(true);
		AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
		aa.setDuration(1000);

		// The view is first placed 6 px below its final spot and the animation moves it up by 6
		// px, ending on that spot. With no fill-after set, the translation is dropped when it
		// ends, so onAnimationEnd clears it and writes the final margins to keep the view in
		// place. The four logo pieces use the same pattern.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -6);
		ta.setDuration(1000);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(fontImageWidth, fontImageHeight + 6, 0, 0);
				mFontImageView.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mFontImageView.clearAnimation();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(fontImageWidth, fontImageHeight, 0, 0);
				mFontImageView.setLayoutParams(params);

				Message message = new Message();
				message.what = LOGO_FONT_ANIM_END;
				// A 200 ms pause before the slogan appears.
				mHandler.sendMessageDelayed(message, 200);
			}
		});
		set.addAnimation(aa);
		set.addAnimation(ta);
		mFontImageView.startAnimation(set);
	}

	/**
	 * Puts the down piece's top on coreHeight and its left edge 367 * scale base px left of
	 * coreWidth, then records downMiddle and leftDropHeight for the text steps. On 720x1280:
	 * dropWidth is about 103, x = (int)(273.6 - 103) = 170, y = 358, downMiddle = 183 + 170 = 353,
	 * leftDropHeight = 358 + 132 = 490.
	 */
	private void downImage() {
		mDownImageView = (ImageView) findViewById(R.id.down_logo);
		mDownImageView.setImageResource(R.drawable.wight);
		int wid = (int) (367f * inSampleSize);
		int hei = (int) (132f * inSampleSize);
		mDownImageView.getLayoutParams().width = wid;
		mDownImageView.getLayoutParams().height = hei;
		// 移位系数（x,y）
		double scale = 0.28065395095367845;
		// 移位X,Y
		double dropWidth = (wid * scale);

		int downImageWidth = (int) (coreWidth - dropWidth);
		int downImageHeight = (int) (coreHeight);

		downMiddle = wid / 2 + downImageWidth;
		leftDropHeight = downImageHeight + hei;

		AnimationSet set = new AnimationSet(true);
		AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
		aa.setDuration(250);

		// Starts 6 px low and rises 6 px onto its final spot.
		TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -6);
		ta.setDuration(250);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(downImageWidth, downImageHeight + 6, 0, 0);
				mDownImageView.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mDownImageView.clearAnimation();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(downImageWidth, downImageHeight, 0, 0);
				mDownImageView.setLayoutParams(params);
				Message message = new Message();
				message.what = DOWN_LOGO_ANIM_END;
				// At 500 ms this is the longest pause between the logo pieces and the name.
				mHandler.sendMessageDelayed(message, 500);
			}
		});
		set.addAnimation(aa);
		set.addAnimation(ta);
		mDownImageView.startAnimation(set);
	}

	/**
	 * Puts the right piece's left edge on coreWidth and raises its top by 297 * scale base px. On
	 * 720x1280: dropHeight is about 164, x = 273, y = (int)(358.4 - 164) = 194. It starts 6 px to
	 * the right and slides left onto that spot.
	 */
	private void rightImage() {
		mRightImageView = (ImageView) findViewById(R.id.right_logo);
		mRightImageView.setImageResource(R.drawable.blue);
		int wid = (int) (266f * inSampleSize);
		int hei = (int) (297f * inSampleSize);
		mRightImageView.getLayoutParams().width = wid;
		mRightImageView.getLayoutParams().height = hei;
		// 移位系数（x,y）
		double scale = 0.5521885521885522;
		// 移位X,Y
		double dropHeight = (hei * scale);

		int rightImageWidth = (int) (coreWidth);
		int rightImageHeight = (int) (coreHeight - dropHeight);

		AnimationSet set = new AnimationSet(true);
		AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
		aa.setDuration(250);

		TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -6,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		ta.setDuration(250);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(rightImageWidth + 6, rightImageHeight, 0, 0);
				mRightImageView.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mRightImageView.clearAnimation();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(rightImageWidth, rightImageHeight, 0, 0);
				mRightImageView.setLayoutParams(params);
				Message message = new Message();
				message.what = RIGHT_LOGO_ANIM_END;
				mHandler.sendMessageDelayed(message, 100);
			}
		});
		set.addAnimation(aa);
		set.addAnimation(ta);
		mRightImageView.startAnimation(set);
	}

	/**
	 * Puts the up piece's bottom edge on coreHeight and its left edge 198 * scale base px left of
	 * coreWidth. On 720x1280: dropWidth is about 54, x = (int)(273.6 - 54) = 219, y = (int)(358.4
	 * - 165) = 193. It starts 6 px higher and drops onto that spot.
	 */
	private void upImage() {
		mUpImageView = (ImageView) findViewById(R.id.up_logo);
		mUpImageView.setImageResource(R.drawable.red);
		int wid = (int) (198f * inSampleSize);
		int hei = (int) (165f * inSampleSize);
		mUpImageView.getLayoutParams().width = wid;
		mUpImageView.getLayoutParams().height = hei;
		// 移位系数（x,y）
		double scale = 0.2727272727272727;
		// 移位X,Y
		double dropWidth = (wid * scale);

		int upImageWidth = (int) (coreWidth - dropWidth);
		int upImageHeight = (int) (coreHeight - hei);

		AnimationSet set = new AnimationSet(true);
		AlphaAnimation aa = new AlphaAnimation(0, 1.0f);
		aa.setDuration(250);

		TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 6);
		ta.setDuration(250);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(upImageWidth, upImageHeight - 6, 0, 0);
				mUpImageView.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mUpImageView.clearAnimation();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(upImageWidth, upImageHeight, 0, 0);
				mUpImageView.setLayoutParams(params);
				Message message = new Message();
				message.what = UP_LOGO_ANIM_END;
				mHandler.sendMessageDelayed(message, 100);
			}
		});
		set.addAnimation(aa);
		set.addAnimation(ta);
		mUpImageView.startAnimation(set);
	}

	/**
	 * Puts the left piece's right edge on coreWidth and raises it by 158 * scale base px. On
	 * 720x1280: dropHeight is about 26, x = (int)(273.6 - 103) = 170, y = (int)(358.4 - 26) = 332.
	 * It starts at x 164 and slides 6 px right.
	 */
	private void leftImage() {
		mLeftImageView = (ImageView) findViewById(R.id.left_logo);
		mLeftImageView.setImageResource(R.drawable.yellow);
		int wid = (int) (103f * inSampleSize);
		int hei = (int) (158f * inSampleSize);
		mLeftImageView.getLayoutParams().width = wid;
		mLeftImageView.getLayoutParams().height = hei;

		MyLog.d(TAG, "leftWidth="
				+ mLeftImageView.getLayoutParams().width + ",wid=" + wid);
		MyLog.d(TAG, "leftHeight="
				+ mLeftImageView.getLayoutParams().height + ",hei=" + hei);
		// 移位系数（x,y）
		double scale = 0.16455696202531644;
		// 移位X,Y
		double dropHeight = (hei * scale);

		// The int casts drop the fraction, so each edge can sit up to one pixel off the exact sum.
		int leftImageWidth = (int) (coreWidth - wid);
		int leftImageHeight = (int) (coreHeight - dropHeight);

		AnimationSet set = new AnimationSet(true);
		AlphaAnimation aaLeft = new AlphaAnimation(0, 1.0f);
		aaLeft.setDuration(250);

		TranslateAnimation ta = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 6,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		ta.setDuration(250);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(leftImageWidth - 6, leftImageHeight, 0, 0);
				mLeftImageView.setLayoutParams(params);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mLeftImageView.clearAnimation();
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						wid, hei);
				params.setMargins(leftImageWidth, leftImageHeight, 0, 0);
				mLeftImageView.setLayoutParams(params);
				Message message = new Message();
				message.what = LEFT_LOGO_ANIM_END;
				mHandler.sendMessageDelayed(message, 100);
			}
		});
		set.addAnimation(aaLeft);
		set.addAnimation(ta);
		mLeftImageView.startAnimation(set);
	}

	@Override
	protected void onDestroy() {
		// The update agent is global; its listener would keep this screen and show a dialog on it.
		UmengUpdateAgent.setUpdateListener(null);
		super.onDestroy();
	}

	/**
	 * 显示通知
	 * 
	 * @param res
	 */
	public void showToast(int res) {
		// res is a string resource id, and setText on the shared toast replaces whatever text it
		// held before.
		mToast.setText(res);
		mToast.show();
	}
}
