/*
 * Reads a book online, one chapter at a time, on top of BaseReadBook's page widget. loadChapter
 * works out which chapter to open and fetches it on a worker thread, then posts MSG_TEXT to
 * handler. showChapter either opens the text in the page factory or records the failure, so that a
 * tap on the overlay retries or starts a VIP order. The touch listener and the jump buttons move
 * by page and, past the first or last page, to the neighbouring chapter through goChapter. The
 * static helpers for bookmarks, last-read rows, font size and full download take any BaseReadBook.
 */
package com.obdelia.com.youmi.activitys;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdelia.base.util.JsonUtils;
import com.obdelia.base.util.LogUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.RDBook;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.db.RecodeHistoryTable;
import com.obdelia.com.http.DownFile;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.VipChapterOrder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * 在线阅读: 一次一章。免费章用 HttpImpl.downText, 已购的VIP章用 downVipText (读过的存盘,
 * 没网时从盘上读)。前后章按本章的 pre/next id 走; 没买的VIP章交给 VipChapterOrder。
 * 书签、阅读记录、字号和"全本下载"的静态方法 ReadbookDown 也用。
 */
public class Readbook extends BaseReadBook {

	/**
	 * Message codes for handlerMessage: MSG_TEXT carries a fetched chapter and MSG_DOWN a finished
	 * DownFile.
	 */
	static final int MSG_TEXT = 201, MSG_DOWN = 202;

	/** 同一时间只留一个在线阅读界面 */
	private static Readbook current;

	private String textid, title, tag, imgFile, imgUrl;
	/**
	 * beg is the start offset passed to openbook. It is parsed from a string extra and is 0 when
	 * the extra is missing or malformed.
	 */
	private int isVip, beg;
	private String[] textIds;
	private RDBook book;
	/**
	 * True while a fetch is in flight; touches, jump buttons and overlay retries are ignored
	 * meanwhile.
	 */
	private boolean loading;
	/** 加载失败的章节, 点页面重试; failedUnpaid 为没买的VIP章 */
	private String failedId;
	private int failedVip;
	private boolean failedUnpaid;
	/**
	 * Bookmarks keyed by the chapter id joined with the page start offset, with the creation time
	 * as the value.
	 */
	private HashMap<String, Long> sqmap;
	private TextView loadTv;

	@Override
	protected void getIntentParams(Intent intent) {
		aid = intent.getStringExtra("aid");
		textid = intent.getStringExtra("textid");
		isVip = intent.getIntExtra("isVip", 0);
		title = intent.getStringExtra("title");
		textIds = intent.getStringArrayExtra("textIds");
		tag = intent.getStringExtra("Tag");
		imgFile = intent.getStringExtra("imgFile");
		imgUrl = intent.getStringExtra("imgUrl");
		beg = parseInt(intent.getStringExtra("beg"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Finishing the previous instance keeps only one online reader alive when another is
		// launched.
		if (current != null && current != this) {
			current.finish();
		}
		current = this;
		readbookLayout.addView(mPageWidget, 0, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loadTv = (TextView) findViewById(R.id.read_yy3_tv);
		sqmap = loadMarks(this, aid);
		if (title == null) {
			Shubenmulu mul = Util.read(aid);
			title = mul != null ? mul.getTitle() : "";
		}
		titleTx.setText(title);
		mPageWidget.setOnTouchListener(touch);
		// Jumps made inside the page factory go through pageShown, so the saved position and the
		// bookmark icon stay current.
		getPagefactory().setOnJump(new Runnable() {
			@Override
			public void run() {
				pageShown();
			}
		});
		btnReadjp1.setOnClickListener(this);
		btnReadjp2.setOnClickListener(this);
		loadChapter(textid, isVip, beg, false);
	}

	@Override
	protected void onDestroy() {
		if (current == this) {
			current = null;
		}
		super.onDestroy();
	}

	private final View.OnTouchListener touch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent e) {
			// Returning false while loading, or before the first chapter arrives, leaves the page
			// widget untouched.
			if (loading || book == null) {
				return false;
			}
			// Page turning is decided on touch down. The corner picks the direction, the pages are
			// drawn, then the factory moves one page. If the factory then reports the first or
			// last page, the gesture is dropped and goChapter loads the neighbouring chapter.
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				mPageWidget.calcCornerXY(e.getX(), e.getY());
				pagefactory.onDraw(mCurPageCanvas, false);
				pagefactory.onDraw(mBackPageCanvas, true);
				try {
					if (mPageWidget.isDragToRight()) {
						pagefactory.prePage();
						if (pagefactory.isfirstPage()) {
							goChapter(false);
							return false;
						}
					} else {
						pagefactory.nextPage();
						if (pagefactory.islastPage()) {
							goChapter(true);
							return false;
						}
					}
				} catch (IOException ex) {
					LogUtils.error(ex.getMessage(), ex);
				}
				pagefactory.onDraw(mNextPageCanvas, false);
				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap, mBackPageBitmap);
				// Every turn saves the position, so reopening the book resumes on this page.
				saveLastRead(Readbook.this, aid, title, textid, book.getTextTitle(), pagefactory.m_mbBufBegin);
				showMark(Readbook.this, sqmap, textid);
			}
			mPageWidget.abortAnimation();
			return mPageWidget.doTouchEvent(e);
		}
	};

	/** 在后台取一章; id 为空时接着上次读的章, 没有则为第一章 */
	private void loadChapter(final String id, final int vip, final int at, final boolean toLast) {
		// Clearing failedId makes overlay taps do nothing during the load. The result is always
		// posted, even when no chapter was found.
		loading = true;
		failedId = null;
		showLayer("正在加载...");
		new Thread() {
			@Override
			public void run() {
				String cid = id;
				int v = vip, b = at;
				// 目录不在盘上时取来存下 (VipChapterOrder 和章节缓存要用)
				Shubenmulu mul = Util.read(aid);
				if (mul == null && CommonUtils.isNetWorkAvailable(Readbook.this)) {
					mul = HttpImpl.ShubenmuluAll(Readbook.this, aid);
					if (mul != null) {
						Util.write(aid, mul);
					}
				}
				// With no id, the chapter that matches the last-read textid is chosen, otherwise
				// the first chapter in the catalog. The saved offset is kept only when the chosen
				// chapter is the last-read one. Example: last = {"c7","1200"} with c7 in the list
				// opens c7 at 1200; if c7 is missing, the first chapter opens at 0. With no
				// catalog, last's chapter is opened at its offset.
				if (TextUtils.isEmpty(cid)) {
					String[] last = readLastRead(Readbook.this, aid);
					Chapterinfo c = null;
					if (mul != null && mul.getMulist() != null) {
						for (Chapterinfo ci : mul.getMulist()) {
							if (c == null || (last != null && ci.getId().equals(last[0]))) {
								c = ci;
							}
						}
					}
					if (c != null) {
						cid = c.getId();
						v = c.getIs_vip();
						b = last != null && cid.equals(last[0]) ? parseInt(last[1]) : 0;
					} else if (last != null) {
						cid = last[0];
						b = parseInt(last[1]);
					}
				}
				// A null cid skips the fetch, and showChapter then reports that no chapter was
				// found.
				RDBook rb = cid == null ? null : fetch(cid, v);
				// arg1 carries the start offset and arg2 the to-last flag; obj packs the id, the
				// VIP flag and the fetched book.
				handler.sendMessage(handler.obtainMessage(MSG_TEXT, b, toLast ? 1 : 0, new Object[] { cid, v, rb }));
			}
		}.start();
	}

	/**
	 * Free chapters always come from downText. VIP chapters are requested only when online and
	 * logged in. If that gives no text and the chapter is in the bought set, the newest cached
	 * copy is returned instead.
	 */
	private RDBook fetch(String cid, int vip) {
		if (vip != 1) {
			return HttpImpl.downText(this, cid);
		}
		RDBook rb = null;
		if (CommonUtils.isNetWorkAvailable(this) && BookApp.getLoginUser() != null) {
			rb = HttpImpl.downVipText(this, cid);
		}
		if ((rb == null || rb.getText() == null) && isBought(cid)) {
			RDBook cached = readCache(cid);
			if (cached != null) {
				return cached;
			}
		}
		return rb;
	}

	/** Util.write(aid, textid, RDBook) 存下的章节 */
	private RDBook readCache(String cid) {
		// Looks in the folder named after aid under the cache path; among files whose names start
		// with aid_cid_, the most recently modified one is used.
		File[] files = new File(Constants.getCacheFilePath(), aid).listFiles();
		File found = null;
		if (files != null) {
			for (File f : files) {
				if (f.getName().startsWith(aid + "_" + cid + "_")
						&& (found == null || f.lastModified() > found.lastModified())) {
					found = f;
				}
			}
		}
		if (found == null) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(found);
			// Reads the whole file, looping because read can return fewer bytes than asked.
			byte[] data = new byte[(int) found.length()];
			int off = 0, n;
			while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
				off += n;
			}
			in.close();
			RDBook rb = JsonUtils.fromJson(new String(data, 0, off, "UTF-8"), RDBook.class);
			// A cached entry without text counts as a miss.
			return rb != null && rb.getText() != null ? rb : null;
		} catch (IOException e) {
			LogUtils.error(e.getMessage(), e);
			return null;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		if (msg.what == MSG_TEXT) {
			Object[] o = (Object[]) msg.obj;
			showChapter((String) o[0], (Integer) o[1], (RDBook) o[2], msg.arg1, msg.arg2 == 1);
		} else if (msg.what == MSG_DOWN) {
			downDone(this, (DownFile) msg.obj, textid, pagefactory.m_mbBufBegin);
		}
	}

	private void showChapter(String cid, int vip, RDBook rb, int at, boolean toLast) {
		loading = false;
		if (rb == null || rb.getText() == null) {
			failedId = cid;
			failedVip = vip;
			// A VIP failure counts as unpaid when the server answered without text, or when nobody
			// is logged in. A null response while logged in is left as a plain failure that a tap
			// retries.
			failedUnpaid = vip == 1 && (rb != null || BookApp.getLoginUser() == null);
			if (failedUnpaid) {
				LocalStore.setIsMonthlyPayment(this, 2, aid);
			}
			showLayer(cid == null ? "没有找到章节" : failedUnpaid ? "本章为VIP章节，点击订阅后阅读" : "加载失败，点击重试");
			return;
		}
		book = rb;
		textid = cid;
		if (TextUtils.isEmpty(title)) {
			Shubenmulu mul = Util.read(aid);
			title = mul != null ? mul.getTitle() : "";
			titleTx.setText(title);
		}
		isVip = vip;
		if (vip == 1) {
			// Only VIP chapters are written to disk; these are the files readCache searches when
			// the network fetch fails.
			Util.write(aid, cid, rb);
		}
		yy3.setVisibility(View.GONE);
		// Opens at offset at. With toLast the factory then moves to the last page, which goChapter
		// requests when paging backwards into the previous chapter.
		getPagefactory().openbook(rb.getText(), at);
		if (toLast) {
			try {
				getPagefactory().last();
			} catch (IOException e) {
				LogUtils.error(e.getMessage(), e);
			}
		}
		getPagefactory().setTitle(rb.getTextTitle());
		pageShown();
		User u = BookApp.getLoginUser();
		// Reports the chapter read, with the user's uid, or an empty value when logged out.
		HttpComm.httpreferer(aid, cid, "pauserid=" + (u != null ? u.getUid() : ""));
	}

	private void pageShown() {
		refresh();
		saveLastRead(this, aid, title, textid, book != null ? book.getTextTitle() : "", getPagefactory().m_mbBufBegin);
		showMark(this, sqmap, textid);
	}

	private void showLayer(String text) {
		loadTv.setText(text);
		yy3.setVisibility(View.VISIBLE);
	}

	/** 翻过本章首页或末页: 到上一章(末页)或下一章 */
	private void goChapter(boolean next) {
		if (book == null) {
			return;
		}
		// The neighbouring id and its VIP flag come from the current chapter's pre and next
		// fields, not from the catalog.
		String id = next ? book.getNextId() : book.getPreId();
		int vip = next ? book.getNextVip() : book.getPreVip();
		if (TextUtils.isEmpty(id)) {
			if (next) {
				CommonUtils.doReadLastPage(this, book.getFinishflag(), aid, book.getTextTitle());
				Toast("亲，已经是最后一章啦~");
			} else {
				Toast("已经是第一章了");
			}
			return;
		}
		// Unpaid VIP chapters go to ordering. All others load, with toLast set when moving back so
		// reading continues from that chapter's end.
		if (vip == 1 && !isBought(id)) {
			order(id);
		} else {
			loadChapter(id, vip, 0, !next);
		}
	}

	/** 没买的VIP章: 先登录, 再交给 VipChapterOrder */
	private void order(String id) {
		User u = BookApp.getLoginUser();
		if (u == null || u.getUid() == null) {
			CommonUtils.goToLogin(this, "Readbook");
		} else {
			new VipChapterOrder(u.getUid(), aid, id, 1, this, handler);
		}
	}

	/**
	 * Merges the textIds extra with the purchase records for the user, for uid "0" and for uid
	 * "-1" into one set, stripping brackets and spaces. The id must equal an entry exactly.
	 */
	private boolean isBought(String id) {
		HashSet<String> ids = new HashSet<String>();
		StringBuilder sb = new StringBuilder();
		if (textIds != null) {
			sb.append(TextUtils.join(",", textIds));
		}
		RecodeHistoryTable table = new RecodeHistoryTable(this);
		table.open();
		User u = BookApp.getLoginUser();
		if (u != null && u.getUid() != null) {
			sb.append(',').append(table.queryRecordHistroy(u.getUid(), aid));
		}
		sb.append(',').append(table.queryRecordHistroy("0", aid)).append(',')
				.append(table.queryRecordHistroy("-1", aid));
		table.close();
		for (String s : sb.toString().split(",")) {
			ids.add(s.replace("[", "").replace("]", "").trim());
		}
		return ids.contains(id);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			if (!TextUtils.isEmpty(tag)) {
				goback();
			} else {
				finish();
			}
			break;
		case R.id.read_yy3:
			// The overlay acts only after a failed load: unpaid VIP chapters start an order, and
			// others are fetched again from offset 0.
			if (!loading && failedId != null) {
				if (failedUnpaid) {
					order(failedId);
				} else {
					loadChapter(failedId, failedVip, 0, false);
				}
			}
			break;
		case R.id.btn_readjp1:
		case R.id.btn_readjp2:
			if (!loading) {
				// btn_readjp2 goes forward and btn_readjp1 goes back.
				goChapter(v.getId() == R.id.btn_readjp2);
			}
			break;
		case R.id.down_all_layout:
			doGone();
			downAll(this, title, imgFile, imgUrl);
			break;
		default:
			// Other views are reader menu items; they need a loaded chapter because bookmarks are
			// keyed by its id.
			if (book != null) {
				onReaderClick(this, v, sqmap, textid);
			}
			break;
		}
	}

	// ---- 两个阅读界面共用 ----

	/** 书签、字号加减 */
	static void onReaderClick(BaseReadBook r, View v, HashMap<String, Long> sqmap, String cid) {
		int id = v.getId();
		if (id == R.id.menu_read_bookmark_btn || id == R.id.addmark) {
			// The key is the chapter id followed by the page start offset as text; for example
			// "c7" and 1200 give "c71200".
			String key = cid + r.getPagefactory().m_mbBufBegin;
			if (sqmap.containsKey(key)) {
				sqmap.remove(key);
				r.Toast("书签已删除");
			} else if (id == R.id.menu_read_bookmark_btn) {
				sqmap.put(key, System.currentTimeMillis());
				r.Toast("书签添加成功");
			}
			saveMarks(r, r.aid, sqmap);
			r.doGone();
			showMark(r, sqmap, cid);
		} else if (id == R.id.btn_readsize1 || id == R.id.btn_readsize2) {
			SeekBar sz = r.getReadszseek();
			// Steps the seek bar by one and applies the new value only if it stays within 0..max;
			// for example, progress 0 minus one gives -1, which is ignored.
			int p = sz.getProgress() + (id == R.id.btn_readsize2 ? 1 : -1);
			if (p >= 0 && p <= sz.getMax()) {
				sz.setProgress(p);
				r.getPagefactory().setFontSize(p);
				LocalStore.setFontsize(r, p);
				r.refresh();
				showMark(r, sqmap, cid);
			}
		}
	}

	/** 本页有书签时显示书签图标 */
	static void showMark(BaseReadBook r, HashMap<String, Long> sqmap, String cid) {
		boolean has = cid != null && sqmap.containsKey(cid + r.getPagefactory().m_mbBufBegin);
		// Visibility changes only when the state changes, so the fade animations do not replay on
		// every page turn.
		if (has && r.addMark.getVisibility() != View.VISIBLE) {
			r.addMark.setVisibility(View.VISIBLE);
			r.addMark.startAnimation(r.getFadeIn());
		} else if (!has && r.addMark.getVisibility() == View.VISIBLE) {
			r.addMark.setVisibility(View.GONE);
			r.addMark.startAnimation(r.getFadeOut());
		}
	}

	/** 一本书的书签: 章节id+页起点 -> 加书签的时间 */
	static HashMap<String, Long> loadMarks(Context ctx, String aid) {
		HashMap<String, Long> map = new HashMap<String, Long>();
		for (Map.Entry<String, ?> e : ctx.getSharedPreferences("bookmark_" + aid, Context.MODE_PRIVATE).getAll()
				.entrySet()) {
			// Skips any non-long values in the preferences file.
			if (e.getValue() instanceof Long) {
				map.put(e.getKey(), (Long) e.getValue());
			}
		}
		return map;
	}

	static void saveMarks(Context ctx, String aid, HashMap<String, Long> map) {
		// Clears the whole file first so that removed bookmarks disappear; commit writes
		// synchronously.
		SharedPreferences.Editor ed = ctx.getSharedPreferences("bookmark_" + aid, Context.MODE_PRIVATE).edit().clear();
		for (Map.Entry<String, Long> e : map.entrySet()) {
			ed.putLong(e.getKey(), e.getValue());
		}
		ed.commit();
	}

	/** 阅读记录 (表 last_read) */
	static void saveLastRead(Context ctx, String aid, String title, String textid, String subhead, int posi) {
		if (aid == null || textid == null) {
			return;
		}
		DBAdapter db = new DBAdapter(ctx).open();
		try {
			ContentValues v = new ContentValues();
			v.put("articleid", aid);
			v.put("title", title);
			v.put("textid", textid);
			v.put("subhead", subhead);
			v.put("posi", posi);
			v.put("readtime", System.currentTimeMillis());
			// Inserted with CONFLICT_REPLACE, so a row that clashes on a unique constraint is
			// replaced rather than added again.
			db.getDB().insertWithOnConflict("last_read", null, v, SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			db.close();
		}
	}

	/** 这本书上次读到的 {textid, posi}, 没有时为 null */
	static String[] readLastRead(Context ctx, String aid) {
		DBAdapter db = new DBAdapter(ctx).open();
		Cursor c = db.getDB().rawQuery("SELECT textid, posi FROM last_read WHERE articleid=?", new String[] { aid });
		try {
			// posi comes back as a string; callers convert it with parseInt.
			return c.moveToFirst() ? new String[] { c.getString(0), c.getString(1) } : null;
		} finally {
			c.close();
			db.close();
		}
	}

	static int parseInt(String s) {
		try {
			// Null, blank-after-trim or malformed input gives 0.
			return s == null ? 0 : Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 全本下载(DownFile), 完了以 MSG_DOWN 告诉阅读界面 */
	static void downAll(final BaseReadBook r, final String title, final String imgFile, final String imgUrl) {
		if (!CommonUtils.isNetWorkAvailable(r)) {
			r.Toast(r.getString(R.string.network_err));
			return;
		}
		final ProgressDialog pd = ProgressDialog.show(r, null, "正在下载全本...");
		new Thread() {
			@Override
			public void run() {
				DBAdapter db = new DBAdapter(r).open();
				try {
					// Before downloading, inserts the BFBook record and the Gx record for the
					// current uid, or "0" when logged out, unless they already exist.
					if (!db.exitBookBF(r.aid)) {
						BFBook bf = new BFBook();
						bf.setArticleid(r.aid);
						bf.setTitle(title);
						bf.setImgFile(imgFile);
						bf.setImagefname(imgUrl);
						db.insertBook(bf);
					}
					User u = BookApp.getLoginUser();
					String uid = u != null && u.getUid() != null ? u.getUid() : "0";
					if (!db.exitBookGx(r.aid, uid)) {
						db.insertGx(r.aid, uid, 0);
					}
				} finally {
					db.close();
				}
				DownFile df = new DownFile(r, r.aid, title);
				df.doDown();
				// The dialog is dismissed on the UI thread, then MSG_DOWN delivers the DownFile to
				// the reader's handler.
				r.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (pd.isShowing()) {
							pd.dismiss();
						}
					}
				});
				r.handler.sendMessage(r.handler.obtainMessage(MSG_DOWN, df));
			}
		}.start();
	}

	/** 下载成功时用 ReadbookDown 从 textid 的 beg 处读 */
	static void downDone(BaseReadBook r, DownFile df, String textid, int beg) {
		// isOK equal to 1 is the only success. The reader then reopens as ReadbookDown at the same
		// chapter and offset, and this screen finishes.
		if (df.isOK != 1) {
			r.Toast("下载失败，请稍后重试");
			return;
		}
		Intent intent = new Intent(r, ReadbookDown.class);
		intent.putExtra("aid", r.aid);
		intent.putExtra("title", df.title);
		intent.putExtra("textid", textid);
		intent.putExtra("beg", String.valueOf(beg));
		CloseActivity.closeReadBookDown();
		r.startActivity(intent);
		r.finish();
	}
}
