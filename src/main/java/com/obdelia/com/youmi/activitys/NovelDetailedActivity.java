/*
 * Book detail page for the Articleid in the newbook bundle. load() starts ShubenxinxiyeThread for
 * the book info and a second thread for up to 8 "also read" books. Both report to handler, which
 * fills the page on MSG_INFO or the recommendation grid on MSG_MORE. The read, shelf, review and
 * author buttons act on aid and the loaded book. The shelf action writes to the local DBAdapter
 * and, for a logged-in user, also syncs to the server. onResume refreshes the read and shelf
 * labels each time the page comes back.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.com.R;
import com.obdelia.com.adapters.LastRecommendAdapter;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.LikeMoreBookBean;
import com.obdelia.com.beans.RecommendBook;
import com.obdelia.com.beans.Shubenxinxiye;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.ShubenxinxiyeThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.CustomGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 书籍详情。Extra newbook = Bundle{Articleid, flag, bookLogo}。
 * 书的信息、开始/继续阅读、加入书架、书评、看过本书的人还看过、作者的其他作品。
 */
public class NovelDetailedActivity extends Activity implements View.OnClickListener {

	/** 是否从书城或阅读页进入书籍相关页面 (阅读页打开时置为true，书评回复页读取) */
	public static boolean isFromCityOrReadpage = false;

	private static final String TAG = "NovelDetailedActivity";
	/**
	 * handler tells its two replies apart by these codes. The MSG_INFO data is read from the
	 * thread object, not from msg.obj.
	 */
	private static final int MSG_INFO = 111, MSG_MORE = 2;

	/**
	 * aid is required. bookLogo may be empty and can be filled from the book info later.
	 */
	private String aid, bookLogo;
	private ShubenxinxiyeThread sbxxyth;
	/**
	 * Null until the book info arrives. read(), addToShelf() and the author click all check it.
	 */
	private Shubenxinxiye book;
	private ArrayList<RecommendBook> moreBooks;
	private ImageView coverIv;
	private TextView nameTv, authorTv, infoTv, newChapterTv, descTv, loadingTv, worksTv;
	private Button readBtn, shelfBtn, pinglunBtn;
	private View likeMoreLayout;
	private CustomGridView likeMoreGrid;
	private DisplayImageOptions options;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after finish() are dropped, so a closing page is not updated.
			if (isFinishing()) {
				return;
			}
			if (msg.what == MSG_INFO) {
				showBook(sbxxyth.sbxxy);
			} else if (msg.what == MSG_MORE) {
				// obj is the list built in load(). It is kept in moreBooks so a grid click can map
				// its position to a book.
				moreBooks = (ArrayList<RecommendBook>) msg.obj;
				likeMoreLayout.setVisibility(View.VISIBLE);
				likeMoreGrid.setAdapter(new LastRecommendAdapter(NovelDetailedActivity.this, moreBooks, options,
						ImageLoader.getInstance()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.novel_detailed_layout);
		CloseActivity.add(this);
		Bundle b = getIntent().getBundleExtra("newbook");
		if (b != null) {
			aid = b.getString("Articleid");
			bookLogo = b.getString("bookLogo");
		}
		// Without an Articleid there is nothing to show, so the page finishes before any views are
		// bound.
		if (aid == null) {
			finish();
			return;
		}
		// Cover options cache in memory only, and the default cover covers loading, empty URI and
		// failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_cover)
				.showImageForEmptyUri(R.drawable.default_cover).showImageOnFail(R.drawable.default_cover)
				.cacheInMemory(true).build();
		((TextView) findViewById(R.id.topbar)).setText("书籍详情");
		coverIv = (ImageView) findViewById(R.id.book_detailed_img);
		nameTv = (TextView) findViewById(R.id.bookname);
		authorTv = (TextView) findViewById(R.id.author);
		infoTv = (TextView) findViewById(R.id.bookinfo);
		newChapterTv = (TextView) findViewById(R.id.new_chapter_tv);
		descTv = (TextView) findViewById(R.id.descrition);
		loadingTv = (TextView) findViewById(R.id.loadingtv);
		worksTv = (TextView) findViewById(R.id.zuopin_title);
		readBtn = (Button) findViewById(R.id.go_read);
		shelfBtn = (Button) findViewById(R.id.add_bookshelf);
		pinglunBtn = (Button) findViewById(R.id.go_pinglun);
		likeMoreLayout = findViewById(R.id.likemorelayout);
		likeMoreGrid = (CustomGridView) findViewById(R.id.likemore_list);
		// All of these go to onClick, which tells them apart by view id.
		for (View v : new View[] { findViewById(R.id.back), authorTv, loadingTv, worksTv, readBtn, shelfBtn, pinglunBtn }) {
			v.setOnClickListener(this);
		}
		likeMoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RecommendBook rb = moreBooks.get(position);
				open(NovelDetailedActivity.this, rb.getArticleid(), rb.getBookurl());
			}
		});
		// The caller's cover shows at once, before the book info loads.
		if (!TextUtils.isEmpty(bookLogo)) {
			ImageLoader.getInstance().displayImage(bookLogo, coverIv, options);
		}
		load();
	}

	/** 书籍信息和"看过本书的人还看过" */
	private void load() {
		// When offline, the loading text becomes a retry prompt; tapping it reaches load() again
		// through onClick.
		if (!CommonUtils.isNetWorkAvailable(this)) {
			loadingTv.setText(getString(R.string.network_err) + "，点击重试");
			return;
		}
		loadingTv.setText("正在加载...");
		sbxxyth = new ShubenxinxiyeThread(this, handler, aid, null);
		sbxxyth.start();
		new Thread() {
			@Override
			public void run() {
				// Asks for 8 books. A null or empty result posts nothing, so the grid layout stays
				// hidden.
				ArrayList<LikeMoreBookBean> list = HttpImpl.getMorebooks(NovelDetailedActivity.this, aid, 8);
				if (list == null || list.isEmpty()) {
					return;
				}
				ArrayList<RecommendBook> books = new ArrayList<RecommendBook>();
				for (LikeMoreBookBean l : list) {
					RecommendBook rb = new RecommendBook();
					rb.setArticleid(l.getAid());
					rb.setBookname(l.getTitle());
					rb.setBookurl(l.getImagefnameUrl());
					books.add(rb);
				}
				// obtainMessage puts the list in obj under what MSG_MORE.
				handler.sendMessage(handler.obtainMessage(MSG_MORE, books));
			}
		}.start();
	}

	private void showBook(Shubenxinxiye s) {
		book = s;
		loadingTv.setVisibility(View.GONE);
		nameTv.setText(s.getTitle());
		authorTv.setText("作者：" + (s.getAuthor() == null ? "" : s.getAuthor()));
		// For example, sort "X", word total 120000 and finishflag 1 give "X | 120000字 | 完结". Any
		// other flag shows 连载.
		infoTv.setText(String.format("%s | %s字 | %s", s.getSortname() == null ? "" : s.getSortname(),
				s.getWordtotal(), s.getFinishflag() == 1 ? "完结" : "连载"));
		descTv.setText(s.getDescription());
		// The latest-chapter line is set only when a title exists. The update text is appended
		// after two spaces when present.
		if (!TextUtils.isEmpty(s.getChapter_title())) {
			newChapterTv.setText("最新章节：" + s.getChapter_title()
					+ (s.getUpdate_str() == null ? "" : "  " + s.getUpdate_str()));
		}
		worksTv.setText(s.getAuthor() + "的其他作品 >");
		// The book's own logo is used only when the caller gave none, so a cover that was passed
		// in is never replaced.
		if (TextUtils.isEmpty(bookLogo) && !TextUtils.isEmpty(s.getBook_logo())) {
			bookLogo = s.getBook_logo();
			ImageLoader.getInstance().displayImage(bookLogo, coverIv, options);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.loadingtv) {
			// Retries only when no info is loaded and no info thread is running, so repeated taps
			// do not start parallel loads.
			if (book == null && (sbxxyth == null || !sbxxyth.isAlive())) {
				load();
			}
		} else if (id == R.id.go_read) {
			read();
		} else if (id == R.id.add_bookshelf) {
			addToShelf();
		} else if (!CommonUtils.isNetWorkAvailable(this)) {
			Toast.makeText(this, getString(R.string.network_err), Toast.LENGTH_SHORT).show();
		} else if (id == R.id.go_pinglun) {
			Intent intent = new Intent(this, PinglunActivity.class);
			intent.putExtra("articleId", aid);
			startActivity(intent);
		} else if (book != null && !TextUtils.isEmpty(book.getAuthorid())) {
			Intent intent = new Intent(this, AuthorWorksActivity.class);
			intent.putExtra("authorid", book.getAuthorid());
			intent.putExtra("title", book.getAuthor());
			intent.putExtra("articleid", aid);
			startActivity(intent);
		}
	}

	/** 有阅读记录时接着读 (Readbook 按记录打开)，否则从第一章开始 */
	private void read() {
		Intent intent = new Intent(this, Readbook.class);
		intent.putExtra("aid", aid);
		intent.putExtra("imgUrl", bookLogo);
		// Before the book info arrives, only aid and the cover are passed.
		if (book != null) {
			intent.putExtra("title", book.getTitle());
			if (Readbook.readLastRead(this, aid) == null && !TextUtils.isEmpty(book.getFirst_chapter_id())) {
				intent.putExtra("textid", book.getFirst_chapter_id());
				intent.putExtra("isVip", book.getFirst_chapter_is_vip());
			}
		}
		startActivity(intent);
	}

	private void addToShelf() {
		if (book == null) {
			Toast.makeText(this, "书籍信息加载中，请稍候", Toast.LENGTH_SHORT).show();
			return;
		}
		final User u = BookApp.getLoginUser();
		// A null uid counts as logged out, and shelf rows then use uid "0".
		final boolean login = u != null && u.getUid() != null;
		String uid = login ? u.getUid() : "0";
		// The database is closed in finally, including on the early return for a book already on
		// the shelf.
		DBAdapter db = new DBAdapter(this).open();
		try {
			if (db.exitBookGx(aid, uid)) {
				Toast.makeText(this, "已在书架中", Toast.LENGTH_SHORT).show();
				return;
			}
			// The book row is inserted once per aid, and insertGx links it to this uid. Another
			// account shelving the same book adds only a link.
			if (!db.exitBookBF(aid)) {
				BFBook bf = new BFBook();
				bf.setArticleid(aid);
				bf.setTitle(book.getTitle());
				bf.setAuthor(book.getAuthor());
				bf.setImagefname(bookLogo);
				bf.setImgFile(bookLogo);
				bf.setSortname(book.getSortname());
				bf.setFinishFlag(book.getFinishflag());
				db.insertBook(bf);
			}
			db.insertGx(aid, uid, 0);
		} finally {
			db.close();
		}
		shelfBtn.setText("已在书架");
		Toast.makeText(this, "已加入书架", Toast.LENGTH_SHORT).show();
		// The server sync runs only for a logged-in user, on a background thread. The local shelf
		// change above does not wait for it.
		if (login) {
			new Thread() {
				@Override
				public void run() {
					HttpImpl.synMyfavor(NovelDetailedActivity.this, u.getUid(), u.getToken(), aid, "");
				}
			}.start();
		}
	}

	/** 打开一本书的详情页 */
	static void open(Activity act, String articleid, String logo) {
		// Uses the same bundle keys and flag 1 as FriendCenterActivity. The "also read" grid calls
		// this.
		Intent intent = new Intent(act, NovelDetailedActivity.class);
		Bundle b = new Bundle();
		b.putString("Articleid", articleid);
		b.putInt("flag", 1);
		b.putString("bookLogo", logo);
		intent.putExtra("newbook", b);
		act.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (aid == null) {
			return;
		}
		CloseActivity.curActivity = this;
		// The label follows whether Readbook has a reading record for aid, so returning from
		// reading shows 继续阅读.
		readBtn.setText(Readbook.readLastRead(this, aid) == null ? "开始阅读" : "继续阅读");
		User u = BookApp.getLoginUser();
		DBAdapter db = new DBAdapter(this).open();
		try {
			// This only sets the in-shelf label and never switches it back.
			if (db.exitBookGx(aid, u != null && u.getUid() != null ? u.getUid() : "0")) {
				shelfBtn.setText("已在书架");
			}
		} finally {
			db.close();
		}
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies, just as FriendCenterActivity does.
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
	}
}
