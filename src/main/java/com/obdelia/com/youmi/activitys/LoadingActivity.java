/*
 * Splash screen. It shows a random saying and the last saved splash image, and starts the start-up
 * jobs: auto-login, activity report, switch checks and splash download. On first run it also puts
 * the built-in books on the shelf and shows a sex-choice pager. goOn() opens MainActivity only
 * when three things hold: message 4 has set cityChecked, the built-in books are ready, and no sex
 * choice is pending. leaving makes sure this happens only once. Handler messages and the pager's
 * page change are what call goOn().
 */
package com.obdelia.com.youmi.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.base.util.LogUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.fragment.SelectSexFragment;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.singlebook.InitLocalBook;
import com.obdelia.com.task.BookCityShowOrGoneTask;
import com.obdelia.com.task.DownSplashTask;
import com.obdelia.com.task.OfferWallShowOrGoneTask;
import com.obdelia.com.threads.AotoLoginThread;
import com.obdelia.com.threads.SendActiveThread;

import java.util.Random;

/**
 * 启动页：显示闪屏图，做启动时的工作(自动登录、启动统计、开关、内置书)，首次运行先选择性别，然后进入主界面
 */
public class LoadingActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

	/** 闪屏图地址: v, ct, srcid, pt */
	private static final String SPLASH_URL = "http://app.bookapi.example/client-loading_image?v=%s&ct=%s&srcid=%s&pt=%s";
	/**
	 * Sent by the built-in book thread once the books are stored. It must differ from 4, which
	 * marks the city check.
	 */
	private static final int BOOK_READY = 5;

	/**
	 * These flags are read and written only on the main thread (onCreate, handler and the page
	 * listener), so goOn() needs no locking.
	 */
	private boolean cityChecked, bookReady, choosing, leaving;
	private ViewPager pager;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message re-checks goOn(), whatever its what. A message that sets no flag just
			// repeats the check.
			if (msg.what == 4) {
				cityChecked = true;
			} else if (msg.what == BOOK_READY) {
				bookReady = true;
			}
			goOn();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading);
		CloseActivity.add(this);
		((TextView) findViewById(R.id.loadingtv)).setText(
				Constants.WELL_KNOWN_SAYINGS[new Random().nextInt(Constants.WELL_KNOWN_SAYINGS.length)]);
		showSplash();
		LocalStore.setIsFullStart(this, true);
		Constants.isCheckBFBook = Constants.isCheckUpInfo = true;

		new AotoLoginThread(this, handler).start();
		new SendActiveThread(this).start();
		new OfferWallShowOrGoneTask(this).execute();
		new DownSplashTask(this, SPLASH_URL).execute();
		new BookCityShowOrGoneTask(this, handler).execute();
		initBuiltinBook();

		// The first-install flag is saved at once, so the pager appears only on this first start.
		// choosing holds goOn() back until page 1 is reached.
		if (LocalStore.getFirstInstall(this) == 0) {
			LocalStore.setFirstInstall(this, 1);
			choosing = true;
			pager = (ViewPager) findViewById(R.id.install_viewPager);
			pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					// Page 0 is the sex choice, which receives the pager. Page 1 is an empty
					// Fragment whose only role is to trigger onPageSelected(1).
					return position == 0 ? new SelectSexFragment(pager) : new Fragment();
				}

				@Override
				public int getCount() {
					return 2;
				}
			});
			pager.setOnPageChangeListener(this);
			pager.setVisibility(View.VISIBLE);
		}
	}

	/** 上次保存的闪屏图 */
	private void showSplash() {
		// With no saved image URL, the layout's default image stays.
		final String url = LocalStore.getSpalshImage(this);
		if (url == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// The cache is read off the main thread, and the drawable is set back on the
					// UI thread.
					final Drawable d = Util.getDrawableFromCache(LoadingActivity.this, url);
					if (d != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ImageView) findViewById(R.id.loadingImageView)).setImageDrawable(d);
							}
						});
					}
				} catch (Exception e) {
					LogUtils.error(e.getMessage(), e);
				}
			}
		}.start();
	}

	/** 首次运行把内置书放上书架 */
	private void initBuiltinBook() {
		// Already done on an earlier start, so mark the books ready now and goOn() does not wait
		// for BOOK_READY.
		if (LocalStore.getFirstBuiltinbook(this) != 0) {
			bookReady = true;
			return;
		}
		new Thread() {
			@Override
			public void run() {
				DataCallBack<Object> done = new DataCallBack<Object>() {
					@Override
					public void callBack(Object data) {
						// The flag is saved before the message is posted, so the next start skips
						// this work even if this activity is gone.
						LocalStore.setFirstBuiltinbook(LoadingActivity.this, 1);
						handler.sendEmptyMessage(BOOK_READY);
					}
				};
				// The apptype string resource chooses between the single-book import and the
				// client book import.
				if ("single".equals(getString(R.string.apptype))) {
					InitLocalBook.initLocalBook(LoadingActivity.this, done);
				} else {
					InitLocalBook.initiClientBooksWithDatas(LoadingActivity.this, done);
				}
			}
		}.start();
	}

	private void goOn() {
		if (cityChecked && bookReady && !choosing && !leaving) {
			// leaving is set before startActivity, so a later message arriving before finish()
			// cannot open MainActivity a second time.
			leaving = true;
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Swiping onto the blank second page ends the choice. If the other two flags are already
		// set, the screen leaves at once; otherwise the next handler message does.
		if (position == 1) {
			choosing = false;
			goOn();
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onDestroy() {
		CloseActivity.remove(this);
		super.onDestroy();
	}
}
