/*
 * Chapter list for one book. onCreate shows the catalogue saved by Util at once. With a network, a
 * thread fetches the full catalogue, carries download data over from the saved copy, saves it and
 * posts it as message 2. Message 1 is read as the bought-chapter result of
 * SubedchaptersinfoThread. handler updates chapters and bought for MuluAdapter. A tapped row picks
 * the downloaded reader, a VIP order or the online reader, then the list closes.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.SubedchaptersinfoThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.VipChapterOrder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * 目录。先显示存下的目录 (Util.read), 有网时取新目录 (HttpImpl.ShubenmuluAll) 存下 (Util.write),
 * 已购的VIP章由 SubedchaptersinfoThread 标出。免费章打开 Readbook (已下载的用 ReadbookDown),
 * VIP章交给 VipChapterOrder。Extras: aid, WEB, isFromBaseReadbook。
 */
public class BfMLActivity extends Activity implements View.OnClickListener {

	/**
	 * lastId is the chapter read last, which is highlighted and scrolled to.
	 */
	private String aid, web, lastId;
	private boolean fromReader;
	/**
	 * Catalogue on screen; it stays null until one with a chapter list arrives, and that decides
	 * whether the network-error tip shows.
	 */
	private Shubenmulu mul;
	private final List<Chapterinfo> chapters = new ArrayList<Chapterinfo>();
	/**
	 * Bought chapter ids with brackets and spaces stripped, filled from message 1.
	 */
	private final HashSet<String> bought = new HashSet<String>();
	private ListView listView;
	private TextView tipView, titleView;
	private MuluAdapter adapter;
	private SubedchaptersinfoThread sct;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CloseActivity.add(this);
		setContentView(R.layout.bf_mulu);
		aid = getIntent().getStringExtra("aid");
		web = getIntent().getStringExtra("WEB");
		fromReader = getIntent().getBooleanExtra("isFromBaseReadbook", false);
		findViewById(R.id.novel_mulu_back).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.bf_mulu_title);
		tipView = (TextView) findViewById(R.id.bf_mulu_tip);
		listView = (ListView) findViewById(R.id.mulu_listview);
		adapter = new MuluAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(chapters.get(position));
			}
		});
		String[] last = Readbook.readLastRead(this, aid);
		// readLastRead may return null; element 0 is the chapter id.
		lastId = last != null ? last[0] : null;
		show(Util.read(aid));
		if (CommonUtils.isNetWorkAvailable(this)) {
			new Thread() {
				@Override
				public void run() {
					Shubenmulu fresh = HttpImpl.ShubenmuluAll(BfMLActivity.this, aid);
					if (fresh != null && fresh.getMulist() != null) {
						// The saved copy is read again on this thread and merged into fresh before
						// fresh replaces it, so download data survives the refresh.
						keepDownloaded(Util.read(aid), fresh);
						Util.write(aid, fresh);
					}
					// Posted even when fresh is null, so handler can show the error if nothing is
					// displayed yet.
					handler.sendMessage(handler.obtainMessage(2, fresh));
				}
			}.start();
		} else if (mul == null) {
			tipView.setText(R.string.network_err);
		}
		User u = BookApp.getLoginUser();
		// Logged-out users are queried as uid "0" with an empty token.
		sct = new SubedchaptersinfoThread(this, handler, aid, u != null ? u.getUid() : "0",
				u != null ? u.getToken() : "");
		sct.start();
	}

	/** 新目录保留已下载章节在书文件中的位置和前后链接 */
	private static void keepDownloaded(Shubenmulu old, Shubenmulu fresh) {
		// Chapters are matched by id, and a later duplicate id in old wins. For each old chapter
		// with len > 0, the file position, length, text and neighbour links are copied onto the
		// fresh one; other chapters keep the server values.
		if (old == null || old.getMulist() == null) {
			return;
		}
		HashMap<String, Chapterinfo> map = new HashMap<String, Chapterinfo>();
		for (Chapterinfo c : old.getMulist()) {
			map.put(c.getId(), c);
		}
		for (Chapterinfo c : fresh.getMulist()) {
			Chapterinfo o = map.get(c.getId());
			if (o != null && o.getLen() > 0) {
				c.setPosi(o.getPosi());
				c.setLen(o.getLen());
				c.setTextjj(o.getTextjj());
				c.setPreid(o.getPreid());
				c.setNextid(o.getNextid());
				c.setNextvip(o.getNextvip());
			}
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (sct.scif != null && sct.scif.getSubed_textid_list() != null) {
					for (String id : sct.scif.getSubed_textid_list()) {
						// For example, "[123] " becomes "123" so it compares equal to Chapterinfo
						// ids.
						bought.add(id.replace("[", "").replace("]", "").trim());
					}
				}
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				if (msg.obj != null) {
					show((Shubenmulu) msg.obj);
				} else if (mul == null) {
					tipView.setText(R.string.network_err);
				}
			}
		}
	};

	private void show(Shubenmulu m) {
		if (m == null || m.getMulist() == null) {
			return;
		}
		mul = m;
		titleView.setText(m.getTitle());
		chapters.clear();
		chapters.addAll(m.getMulist());
		tipView.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();
		// Scans the whole list, so if lastId appears more than once the last match is selected.
		for (int i = 0; i < chapters.size(); i++) {
			if (chapters.get(i).getId().equals(lastId)) {
				listView.setSelection(i);
			}
		}
	}

	private void open(Chapterinfo c) {
		File book = new File(Constants.OBDELIA_BOOK + "/" + aid, "book_text_" + aid + ".txt");
		Intent intent;
		// The downloaded reader wins whenever the chapter has a stored length and the book file
		// exists, VIP or not.
		if (c.getLen() > 0 && book.isFile()) {
			intent = new Intent(this, ReadbookDown.class);
			intent.putExtra("title", mul.getTitle());
		} else if (c.getIs_vip() == 1) {
			User u = BookApp.getLoginUser();
			if (u != null && u.getUid() != null) {
				// Any logged-in user's VIP tap goes to VipChapterOrder with this handler, and the
				// list stays open.
				new VipChapterOrder(u.getUid(), aid, c.getId(), 1, this, handler);
				return;
			}
			// Reached only with no usable login: an id missing from bought sends the user to log
			// in.
			if (!bought.contains(c.getId())) {
				CommonUtils.goToLogin(this, "BfMLActivity");
				return;
			}
			intent = new Intent(this, Readbook.class);
			intent.putExtra("isVip", 1);
		} else {
			intent = new Intent(this, Readbook.class);
			intent.putExtra("isVip", 0);
			intent.putExtra("title", mul.getTitle());
			intent.putExtra("WEB", web);
		}
		intent.putExtra("aid", aid);
		intent.putExtra("textid", c.getId());
		// When opened from the reader, the existing reader is closed through CloseActivity before
		// the new one starts.
		if (fromReader) {
			CloseActivity.closeRd();
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.novel_mulu_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the purchase query thread and drops queued messages before the screen goes away.
		sct.stopRun();
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
		super.onDestroy();
	}

	private class MuluAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return chapters.size();
		}

		@Override
		public Object getItem(int position) {
			return chapters.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.bf_mulu_item, parent, false);
			}
			Chapterinfo c = chapters.get(position);
			TextView name = (TextView) convertView.findViewById(R.id.mulu_item_title);
			TextView mark = (TextView) convertView.findViewById(R.id.mulu_item_mark);
			name.setText(c.getSubhead());
			// The last-read chapter is drawn in red.
			name.setTextColor(c.getId().equals(lastId) ? Color.RED : Color.BLACK);
			// Mark column: empty for free chapters, 已购 for bought VIP chapters, VIP otherwise.
			mark.setText(c.getIs_vip() != 1 ? "" : bought.contains(c.getId()) ? "已购" : "VIP");
			return convertView;
		}
	}
}
