/*
 * Shows another user's profile for the userId extra. onCreate wires the buttons, shows a progress
 * dialog and starts FriendUserCenterThread, which replies on handler. A reply of 666 stores the
 * FriendUserCenterBean in bean and calls show() to fill the header, the profile lines and up to
 * three book slots; 333 toasts the error text. The my_theme button can be tapped before any reply
 * arrives, so it accepts a null bean. onDestroy drops queued replies so show() does not run after
 * the page is destroyed.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.FriendUserCenterBean;
import com.obdelia.com.beans.NewBook;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.threads.FriendUserCenterThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.CircleImageView;

/**
 * 另一位用户的主页：资料、在读的(至多三本)书、TA 的主题贴。extras: userId，characteristic(标识，可无)。
 */
public class FriendCenterActivity extends Activity {

	/**
	 * Parallel id arrays: slot i of BOOKS, LOGOS and NAMES is one book item. show() loops over
	 * BOOKS.length, so all three arrays must keep the same length.
	 */
	private static final int[] BOOKS = { R.id.book1, R.id.book2, R.id.book3 };
	private static final int[] LOGOS = { R.id.book_logo1, R.id.book_logo2, R.id.book_logo3 };
	private static final int[] NAMES = { R.id.bookname1, R.id.bookname2, R.id.bookname3 };
	private String userId;
	/**
	 * Null until the loader thread answers. The my_theme click and show() read it.
	 */
	private FriendUserCenterBean bean;
	private ProgressDialog pd;
	/**
	 * Avatar options: one default head drawable is shown while loading, for an empty URI and on
	 * failure, and results are cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.usercentericon_nan).showImageForEmptyUri(R.drawable.usercentericon_nan)
			.showImageOnFail(R.drawable.usercentericon_nan).cacheInMemory(true).cacheOnDisk(true).build();

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every reply closes the dialog, whether it succeeds or fails, because onCreate shows
			// the dialog before it starts the thread.
			pd.cancel();
			// 666 carries the bean in obj and 333 carries a message string. Any other code only
			// closes the dialog.
			if (msg.what == 666) {
				bean = (FriendUserCenterBean) msg.obj;
				show();
			} else if (msg.what == 333) {
				Toast.makeText(FriendCenterActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a userId there is nothing to load, so the page closes before it inflates a
		// layout.
		userId = getIntent().getStringExtra("userId");
		if (TextUtils.isEmpty(userId)) {
			finish();
			return;
		}
		setContentView(R.layout.friend_center_new);
		CloseActivity.add(this);
		CommonUtils.setTopBackgroundByDayOrNight(this, findViewById(R.id.topbar_layout));
		CommonUtils.setWhiteBackgroundByDayOrNight(this, findViewById(R.id.mainlayout));
		// The characteristic extra gives a first mark from the caller. show() replaces it with the
		// server's usermark once the profile arrives.
		CommonUtils.setCharacteristics((ImageView) findViewById(R.id.characteristics_icon),
				getIntent().getStringExtra("characteristic"), R.drawable.official_mark, R.drawable.author_mark,
				R.drawable.transparent);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.my_theme).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FriendCenterActivity.this, MyThemeActivity.class);
				intent.putExtra("id", userId);
				// bean is still null if this is tapped before loading finishes, and an empty title
				// is passed in that case.
				intent.putExtra("title", bean == null ? "" : bean.getUsername());
				startActivity(intent);
			}
		});
		pd = ViewUtils.progressLoading(this);
		// handler is passed to the thread so that show() runs on the main thread.
		new FriendUserCenterThread(this, userId, handler).start();
	}

	private void show() {
		ImageLoader loader = ImageLoader.getInstance();
		// The background is requested only when a URL exists; otherwise the layout's default image
		// stays.
		if (!TextUtils.isEmpty(bean.getBg())) {
			loader.displayImage(bean.getBg(), (ImageView) findViewById(R.id.bg_image));
		}
		loader.displayImage(bean.getLogo(), (CircleImageView) findViewById(R.id.userlogo), options);
		((TextView) findViewById(R.id.username)).setText(bean.getUsername());
		((ImageView) findViewById(R.id.user_sex)).setImageResource("1".equals(bean.getSex()) ? R.drawable.boy
				: "2".equals(bean.getSex()) ? R.drawable.gril : R.drawable.transparent);
		CommonUtils.setCharacteristics((ImageView) findViewById(R.id.characteristics_icon), bean.getUsermark(),
				R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		((TextView) findViewById(R.id.user_age)).setText("年龄：" + bean.getAge());
		((TextView) findViewById(R.id.user_star)).setText("星座：" + bean.getStar());
		((TextView) findViewById(R.id.user_qianming)).setText("签名：" + bean.getSign());
		((TextView) findViewById(R.id.biaoqian)).setText("标签：" + bean.getBiaoqian());
		((TextView) findViewById(R.id.likecount)).setText("获赞 " + bean.getSupportCount());
		// Each slot is hidden when its entry is null. For example, books {A, null, null} shows
		// book1 and hides book2 and book3.
		for (int i = 0; i < BOOKS.length; i++) {
			// book is final so each click listener keeps its own slot's book rather than the
			// loop's last value.
			final NewBook book = bean.getBooks()[i];
			View item = findViewById(BOOKS[i]);
			item.setVisibility(book == null ? View.GONE : View.VISIBLE);
			if (book == null) {
				continue;
			}
			loader.displayImage(book.getImgURL(), (ImageView) findViewById(LOGOS[i]));
			((TextView) findViewById(NAMES[i])).setText(book.getTitle());
			// Uses the same bundle shape as NovelDetailedActivity.open: Articleid, flag 1 and
			// bookLogo under "newbook".
			item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(FriendCenterActivity.this, NovelDetailedActivity.class);
					Bundle b = new Bundle();
					b.putString("Articleid", book.getArticleid());
					b.putInt("flag", 1);
					b.putString("bookLogo", book.getImgURL());
					intent.putExtra("newbook", b);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears a reply still queued so it cannot touch views after destruction.
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
	}
}
