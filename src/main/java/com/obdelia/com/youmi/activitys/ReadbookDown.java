/*
 * Opens a fully downloaded book for reading. It loads the chapter list, keeps only chapters that
 * have a stored length, and reads each one as a slice of a single text file in the book's folder.
 * onCreate picks the starting chapter and offset, then hands page handling to the shared
 * PageFlipController. Every later page jump or chapter change ends in pageShown, which refreshes
 * the view, saves the reading position and redraws the bookmark. The chapter, file, offset and map
 * are exposed through public getters once onCreate has filled them.
 */
package com.obdelia.com.youmi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdelia.base.util.LogUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.PageFlipController;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.DownFile;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.VipChapterOrder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 读下载好的整本书 (Constants.OBDELIA_BOOK/aid/book_text_aid.txt, 目录为 Util.read(aid) 中
 * 带 posi/len 的章节)。翻页由 PageFlipController 管。
 * Extras: aid, title, textid (可无: 接着上次读的章, 没有则为第一章), beg (String, 章内位置)。
 */
public class ReadbookDown extends BaseReadBook {

	private String title, startId;
	/**
	 * Offset within the current chapter to start reading at. It is forced to 0 when the requested
	 * chapter is not in txMap.
	 */
	private int beg;
	private File file;
	private Shubenmulu mul;
	private Chapterinfo curChapterinfo;
	/**
	 * Downloaded chapters keyed by id. Only entries with len > 0 are put here, so a missing key
	 * means that chapter has no text in the book file.
	 */
	private final HashMap<String, Chapterinfo> txMap = new HashMap<String, Chapterinfo>();
	/**
	 * Bookmarks for this book as returned by Readbook.loadMarks. The same map is passed to
	 * showMark and onReaderClick.
	 */
	private HashMap<String, Long> sqmap;

	@Override
	protected void getIntentParams(Intent intent) {
		aid = intent.getStringExtra("aid");
		title = intent.getStringExtra("title");
		startId = intent.getStringExtra("textid");
		beg = Readbook.parseInt(intent.getStringExtra("beg"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readbookLayout.addView(mPageWidget, 0, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mul = Util.read(aid);
		file = new File(Constants.OBDELIA_BOOK + "/" + aid, "book_text_" + aid + ".txt");
		if (mul != null && mul.getMulist() != null) {
			for (Chapterinfo c : mul.getMulist()) {
				// A chapter with no length has no text in the file. The first chapter that has
				// text becomes the fallback starting point.
				if (c.getLen() > 0) {
					txMap.put(c.getId(), c);
					if (curChapterinfo == null) {
						curChapterinfo = c;
					}
				}
			}
		}
		// A readable chapter and the text file are both required, otherwise the activity closes
		// before any page setup. Past this check, mul and curChapterinfo are never null, which the
		// title lookup and getFinishFlag rely on.
		if (curChapterinfo == null || !file.isFile()) {
			Toast("本书还没有下载");
			finish();
			return;
		}
		if (TextUtils.isEmpty(title)) {
			title = mul.getTitle();
		}
		titleTx.setText(title);
		String[] last = Readbook.readLastRead(this, aid);
		// An explicit textid from the intent wins. The last-read record is used only when none was
		// given, and it then also supplies the offset.
		if (TextUtils.isEmpty(startId) && last != null) {
			startId = last[0];
			beg = Readbook.parseInt(last[1]);
		}
		// If the wanted chapter is not downloaded, reading starts at the top of the first
		// downloaded chapter instead.
		if (startId != null && txMap.containsKey(startId)) {
			curChapterinfo = txMap.get(startId);
		} else {
			beg = 0;
		}
		sqmap = Readbook.loadMarks(this, aid);
		try {
			PageFlipController.getInstance().initPage(this);
		} catch (IOException e) {
			LogUtils.error(e.getMessage(), e);
		}
		PageFlipController.getInstance().handler(this);
		// Jumps made inside the page factory also end in pageShown, so the saved position and
		// bookmark icon follow them.
		getPagefactory().setOnJump(new Runnable() {
			@Override
			public void run() {
				pageShown();
			}
		});
		btnReadjp1.setOnClickListener(this);
		btnReadjp2.setOnClickListener(this);
		pageShown();
	}

	/**
	 * Called after every change of position. It saves the chapter id with the page factory's
	 * m_mbBufBegin, then shows the bookmark state for the current chapter.
	 */
	private void pageShown() {
		refresh();
		saveLastRead();
		Readbook.showMark(this, sqmap, curChapterinfo.getId());
	}

	/** 上一章/下一章按钮; 没下载的下一VIP章交给 VipChapterOrder */
	private void goChapter(boolean next) {
		// Example: moving forward from a chapter whose next id is in txMap opens that chapter's
		// posi/len slice of the file at offset 0. A next chapter that is not downloaded but is
		// flagged nextvip == 1 leads to login, or to VipChapterOrder with this activity's handler.
		// Any other miss, including an undownloaded neighbour without the VIP flag, shows the
		// first/last chapter toast.
		String id = next ? curChapterinfo.getNextid() : curChapterinfo.getPreid();
		Chapterinfo c = id == null ? null : txMap.get(id);
		if (c != null) {
			curChapterinfo = c;
			getPagefactory().setTitle(c.getSubhead());
			try {
				getPagefactory().openbook(file, 0, c.getPosi(), c.getLen());
			} catch (IOException e) {
				LogUtils.error(e.getMessage(), e);
			}
			pageShown();
		} else if (next && id != null && curChapterinfo.getNextvip() == 1) {
			User u = BookApp.getLoginUser();
			if (u == null || u.getUid() == null) {
				CommonUtils.goToLogin(this, "ReadbookDown");
			} else {
				new VipChapterOrder(u.getUid(), aid, id, 1, this, handler);
			}
		} else {
			Toast(next ? "亲，已经是最后一章啦~" : "已经是第一章了");
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
		if (msg.what == Readbook.MSG_DOWN) {
			// Only MSG_DOWN is acted on; any other message code is ignored.
			Readbook.downDone(this, (DownFile) msg.obj, curChapterinfo.getId(), getPagefactory().m_mbBufBegin);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_readjp1:
		case R.id.btn_readjp2:
			// btn_readjp2 moves forward and btn_readjp1 moves back.
			goChapter(v.getId() == R.id.btn_readjp2);
			break;
		case R.id.down_all_layout:
			// 重新下载, 取得新章节
			doGone();
			Readbook.downAll(this, title, null, null);
			break;
		default:
			// Every other view id goes to Readbook.onReaderClick, together with the bookmark map
			// and the current chapter id.
			Readbook.onReaderClick(this, v, sqmap, curChapterinfo.getId());
			break;
		}
	}

	public void saveLastRead() {
		Readbook.saveLastRead(this, aid, title, curChapterinfo.getId(), curChapterinfo.getSubhead(),
				getPagefactory().m_mbBufBegin);
	}

	public Chapterinfo getCurChapterinfo() {
		return curChapterinfo;
	}

	public void setCurChapterinfo(Chapterinfo curChapterinfo) {
		this.curChapterinfo = curChapterinfo;
	}

	public File getFile() {
		return file;
	}

	public int getBeg() {
		return beg;
	}

	public Shubenmulu getMul() {
		return mul;
	}

	public String getAid() {
		return aid;
	}

	public HashMap<String, Chapterinfo> getTxMap() {
		return txMap;
	}

	public ImageView getAddMark() {
		return addMark;
	}

	/**
	 * mul is never null here once onCreate has passed its download check.
	 */
	public int getFinishFlag() {
		return mul.getFinishflag();
	}

	public HashMap<String, Long> getSqmap() {
		return sqmap;
	}
}
