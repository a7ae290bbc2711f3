/*
 * Shows the user's shelf as a grid with the last-read book, download progress and update badges,
 * and opens the reader for a chosen book. BookShelfInitTask, started on every resume, hands in the
 * table objects, list and count through the setters marked for it. reload repeats the shelf query
 * when a sync or update finishes. Background work reports through the handler, which DownFile also
 * uses. The static subscription methods fetch a price, confirm with the user, subscribe and store
 * the bought chapter ids.
 */
package com.obdelia.com.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.OrderAllMsg;
import com.obdelia.com.beans.Subed_chapters_info;
import com.obdelia.com.beans.User;
import com.obdelia.com.beans.Version;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.HCData;
import com.obdelia.com.common.JsonToBean;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.db.LastReadTable;
import com.obdelia.com.db.RecodeHistoryTable;
import com.obdelia.com.http.DownFile;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.task.BookShelfInitTask;
import com.obdelia.com.task.DownLoadImageTask;
import com.obdelia.com.threads.SyncBFBookThread;
import com.obdelia.com.threads.UpdateBookThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.MainActivity;
import com.obdelia.com.youmi.activitys.Readbook;
import com.obdelia.com.youmi.activitys.ReadbookDown;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * 书架：BookShelfInitTask 读取书架和阅读历史，本类显示并处理点击、下载进度和更新
 */
public class BookShelfFragment extends Fragment implements AdapterView.OnItemClickListener {

	private LastReadTable tb;
	private DBAdapter dbAdapter;
	private List<BFBook> list = new ArrayList<BFBook>();
	/**
	 * Copy of list that the grid reads; it changes only in setAdapter, so filling list elsewhere
	 * does not alter the grid until then.
	 */
	private final List<BFBook> shown = new ArrayList<BFBook>();
	/**
	 * Ids of bookshelf rows with needup=1, rebuilt by refreshUpdates.
	 */
	private final Set<String> upSet = new HashSet<String>();
	/**
	 * Ids whose cover download was already started; a failed download is not retried for the life
	 * of this fragment.
	 */
	private final Set<String> coverTried = new HashSet<String>();
	private int totalCount;
	/**
	 * Written on pause and destroy and read through isFinish; volatile makes a write on one thread
	 * visible to the others.
	 */
	private volatile boolean finish = true;
	private Map<String, String> lastBook;
	private GridView gridView;
	private TextView countTv, lastReadTv, emptyTv;
	private final BookAdapter adapter = new BookAdapter();

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has left its activity; they are then dropped.
			Activity act = getActivity();
			if (act == null) {
				return;
			}
			switch (msg.what) {
			case 18:
				// After the failure toast, control falls into case 17, so the grid also redraws.
				Toast.makeText(act, "《" + msg.obj + "》下载失败", Toast.LENGTH_SHORT).show();
			case 17:
				refreshUpdates();
				adapter.notifyDataSetChanged();
				break;
			case SyncBFBookThread.SYNC_DONE:
				// A finished sync or update can change which books and flags exist, so the list is
				// read again from the database.
				reload();
				break;
			case 336:
				Toast.makeText(act, "《" + msg.obj + "》更新完成", Toast.LENGTH_SHORT).show();
				reload();
				break;
			case 335:
				Toast.makeText(act, "《" + msg.obj + "》更新失败，请重试", Toast.LENGTH_SHORT).show();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static hook: download threads post here, so the most recently created shelf fragment
		// receives their messages.
		DownFile.handler = handler;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookshelf_frasgment, container, false);
		countTv = (TextView) view.findViewById(R.id.bookshelf_count);
		lastReadTv = (TextView) view.findViewById(R.id.bf_lastRead);
		emptyTv = (TextView) view.findViewById(R.id.gobookcity);
		gridView = (GridView) view.findViewById(R.id.bookshelf);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		emptyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).goToBookCity();
			}
		});
		lastReadTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lastBook != null) {
					read(lastBook.get("articleid"), lastBook.get("title"), null, lastBook.get("textid"), lastBook.get("posi"));
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After recreation, the child manager already holds the restored banner; adding it again
		// would stack a second one.
		if (getChildFragmentManager().findFragmentById(R.id.bookshelf_banner) == null) {
			getChildFragmentManager().beginTransaction().add(R.id.bookshelf_banner,
					ImageFragment.getImageFragment(R.drawable.bookshelf_banner, Constants.HUODONG_URL, "活动专区")).commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CloseActivity.curActivity = getActivity();
		// Reloads shelf and history on every resume, so books added on other screens appear when
		// returning.
		new BookShelfInitTask(this).execute();
	}

	@Override
	public void onPause() {
		finish = true;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		finish = true;
		// Each table object holds its own reference to the shared database, released here.
		if (tb != null) {
			tb.close();
		}
		if (dbAdapter != null) {
			dbAdapter.close();
		}
		super.onDestroy();
	}

	// ---- called by BookShelfInitTask ----

	public LastReadTable getTb() {
		return tb;
	}

	public void setTb(LastReadTable tb) {
		this.tb = tb;
	}

	public DBAdapter getDbAdapter() {
		return dbAdapter;
	}

	public void setDbAdapter(DBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	public List<BFBook> getList() {
		return list;
	}

	public void setList(List<BFBook> list) {
		this.list = list;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public boolean isFinish() {
		return finish;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public Handler getHandler() {
		return handler;
	}

	/** 今天(本地时区的天数)减去 days 天，与 LocalStore 的 uptime 比较 */
	public int getNowTime(int days) {
		long now = System.currentTimeMillis();
		// Adds the zone offset before dividing, so the day changes at local midnight. Example:
		// 20:00 UTC on UTC day 19000 with an offset of +8 hours is 04:00 local time, giving day
		// 19001, minus days.
		return (int) ((now + TimeZone.getDefault().getOffset(now)) / 86400000L) - days;
	}

	/** 检查应用新版本(在后台线程调用)，有新版本时提示下载 */
	public void doUpdata() {
		final Activity act = getActivity();
		if (act == null || !Constants.isCheckUpInfo) {
			return;
		}
		// Today's day number is stored before the request, whatever its outcome.
		LocalStore.setUptime(act, String.valueOf(getNowTime(0)));
		final Version version = HttpImpl.update(act);
		try {
			// A missing reply, a version code not above the installed one, or one that is not a
			// number ends the check without a dialog.
			if (version == null || Integer.parseInt(version.getVersionCode()) <= CommonUtils.getAppVersionCode(act)) {
				return;
			}
		} catch (NumberFormatException e) {
			return;
		}
		// The dialog must be built on the main thread, so it is posted through the handler; by
		// then the fragment may be detached, hence the second activity check.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (getActivity() == null) {
					return;
				}
				new AlertDialog.Builder(act).setTitle("发现新版本")
						.setMessage((version.getAppname() == null ? "" : version.getAppname()) + " 有新版本，是否更新？")
						.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (version.getAppurl() != null) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.getAppurl())));
								}
							}
						}).setNegativeButton("以后再说", null).show();
			}
		});
	}

	public void setAdapter() {
		shown.clear();
		shown.addAll(list);
		refreshUpdates();
		adapter.notifyDataSetChanged();
		// emptyTv is null until onCreateView has run; shown and the badges are still prepared, so
		// the first drawing uses them.
		if (emptyTv != null) {
			emptyTv.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
			countTv.setText("共" + totalCount + "本");
		}
	}

	/** 最近阅读 */
	public void flushLastReadHistory() {
		try {
			// Any failure reading the history, for example on a closed database, counts as no
			// history and hides the line.
			lastBook = tb == null ? null : tb.queryLastBook();
		} catch (Exception e) {
			lastBook = null;
		}
		if (lastReadTv == null) {
			return;
		}
		if (lastBook == null) {
			lastReadTv.setVisibility(View.GONE);
		} else {
			String subhead = lastBook.get("subhead");
			lastReadTv.setText("上次读到：《" + lastBook.get("title") + "》" + (subhead == null ? "" : " " + subhead));
			lastReadTv.setVisibility(View.VISIBLE);
		}
	}

	// ---- shelf ----

	private void reload() {
		if (dbAdapter == null || getActivity() == null) {
			return;
		}
		String uid = LocalStore.getLastUid(getActivity());
		// The list is refilled in place; shown keeps the old books until setAdapter copies them.
		list.clear();
		dbAdapter.queryMyBFData(list, uid);
		totalCount = (int) dbAdapter.queryMyBFCount(uid);
		setAdapter();
	}

	/** 有新章节的整本书(CheckUpdateBookThread 标记) */
	private void refreshUpdates() {
		if (dbAdapter == null || dbAdapter.getDB() == null) {
			return;
		}
		upSet.clear();
		// Rebuilt from the database each time, so a flag cleared elsewhere also removes its badge.
		Cursor c = dbAdapter.getDB().rawQuery("SELECT articleid FROM bookshelf WHERE needup=1", null);
		try {
			while (c.moveToNext()) {
				upSet.add(c.getString(0));
			}
		} finally {
			c.close();
		}
	}

	private static File bookFile(String aid) {
		// The existence of this file is what marks a book as fully downloaded for read and
		// onItemClick.
		return new File(Constants.OBDELIA_BOOK + "/" + aid, "book_text_" + aid + ".txt");
	}

	/** 已整本下载的书用 ReadbookDown，否则在线阅读 Readbook */
	private void read(String aid, String title, String imgFile, String textid, String beg) {
		// textid and beg may be null, as for grid items; the last-read line passes the stored
		// chapter and position, with beg as text.
		Intent intent = new Intent(getActivity(), bookFile(aid).exists() ? ReadbookDown.class : Readbook.class);
		intent.putExtra("aid", aid);
		intent.putExtra("title", title);
		intent.putExtra("imgFile", imgFile);
		intent.putExtra("textid", textid);
		intent.putExtra("beg", beg);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final BFBook book = shown.get(position);
		final String aid = book.getArticleid();
		// A book still downloading is not opened. An update is offered only when the whole book is
		// on disk; otherwise the book opens straight away.
		if (HCData.downingBook.containsKey(aid)) {
			Toast.makeText(getActivity(), "《" + book.getTitle() + "》正在下载，请稍候", Toast.LENGTH_SHORT).show();
		} else if (upSet.contains(aid) && bookFile(aid).exists()) {
			new AlertDialog.Builder(getActivity()).setMessage("《" + book.getTitle() + "》有新章节，是否更新？")
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new UpdateBookThread(getActivity(), aid, book.getTitle(), handler).start();
						}
					}).setNegativeButton("直接阅读", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							read(aid, book.getTitle(), book.getImgFile(), null, null);
						}
					}).show();
		} else {
			read(aid, book.getTitle(), book.getImgFile(), null, null);
		}
	}

	private class BookAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return shown.size();
		}

		@Override
		public Object getItem(int position) {
			return shown.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused by the grid, so every field below is set on each call, including an
			// empty state text.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bookshelf_grid_item, parent, false);
			}
			BFBook book = shown.get(position);
			Button cover = (Button) convertView.findViewById(R.id.bookshelf_book);
			((TextView) convertView.findViewById(R.id.bookshelf_title)).setText(book.getTitle());
			setCover(cover, book);
			String state = "";
			DownFile down = HCData.downingBook.get(book.getArticleid());
			if (down != null) {
				// Progress as a whole percent: for example, 512 of 2048 gives 25. An unknown
				// length of 0 shows 0 instead of dividing by zero.
				state = "下载中 " + (down.fileLen > 0 ? down.downLen * 100L / down.fileLen : 0) + "%";
			} else if (upSet.contains(book.getArticleid())) {
				state = "有更新";
			}
			((TextView) convertView.findViewById(R.id.bookshelf_state)).setText(state);
			return convertView;
		}

		private void setCover(Button cover, BFBook book) {
			// The local image path wins over the image name; a decoded drawable is cached on the
			// BFBook, so the file is read only once.
			String src = book.getImgFile() != null ? book.getImgFile() : book.getImagefname();
			if (book.getBookDrawable() == null && src != null && new File(src).isFile()) {
				book.setBookDrawable(Drawable.createFromPath(src));
			}
			if (book.getBookDrawable() != null) {
				cover.setBackgroundDrawable(book.getBookDrawable());
				return;
			}
			cover.setBackgroundResource(R.drawable.default_cover);
			// With no picture yet, a source starting with http starts one download per book; the
			// address is copied into imgFile before the task gets the book.
			if (src != null && src.startsWith("http") && coverTried.add(book.getArticleid())) {
				book.setImgFile(src);
				new DownLoadImageTask(getActivity(), book, cover).execute();
			}
		}
	}

	// ---- whole-book subscription ----

	/**
	 * 订阅本书的全部未购章节：先向服务器取价格，确认后订阅；余额不足等由服务器拒绝并给出提示。
	 * type 为 "all"，textid 为起始章节(可为空)。
	 */
	public static void BatchSubscription(final Activity act, final String aid, final String textid, final String type) {
		final User user = BookApp.getLoginUser();
		// Without a logged-in user, the login screen opens and no request is sent.
		if (user == null || user.getUid() == null) {
			CommonUtils.goToLogin(act, "BaseReadBook");
			return;
		}
		// Reused unchanged for the confirming request in subscribeAll, so both requests name the
		// same book, start chapter and user.
		final String query = "?articleid=" + aid + "&textid=" + textid + "&type=" + type + "&uid=" + user.getUid()
				+ "&token=" + user.getToken();
		final ProgressDialog pd = ViewUtils.progressLoading(act, "载入中...");
		new Thread() {
			@Override
			public void run() {
				// The network call runs off the main thread; the outcome is shown through
				// runOnUiThread, which also closes the progress dialog.
				final OrderAllMsg order = JsonToBean.JsonToOrderAll(HttpComm.sendJSONToServer(
						"http://app.bookapi.example/book-sub_all_info" + query + CommonUtils.getPublicArgs(act)));
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						if (order == null) {
							Toast.makeText(act, "获取订阅信息失败，请重试", Toast.LENGTH_SHORT).show();
						} else if (order.getChapterList() == null || order.getChapterList().isEmpty()) {
							Toast.makeText(act, "本书章节已全部订阅", Toast.LENGTH_SHORT).show();
						} else {
							new AlertDialog.Builder(act).setTitle("订阅全本")
									.setMessage("共" + order.getChapterList().size() + "章未订阅，需" + order.getTotal_price()
											+ "点券，当前余额" + order.getRemain() + "点券")
									.setPositiveButton("订阅", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											subscribeAll(act, aid, user, query);
										}
									}).setNegativeButton("取消", null).show();
						}
					}
				});
			}
		}.start();
	}

	private static void subscribeAll(final Activity act, final String aid, final User user, final String query) {
		final ProgressDialog pd = ViewUtils.progressLoading(act, "订阅中...");
		new Thread() {
			@Override
			public void run() {
				long t = System.currentTimeMillis();
				// The request is signed with the time t in milliseconds and the first ten
				// characters of an MD5 taken twice over uid, t and a fixed salt.
				String auth = Util.md5(Util.md5(user.getUid() + t + "YOUR_AUTH_SALT") + "YOUR_AUTH_SALT").substring(0, 10);
				JSONObject json = HttpComm.sendJSONToServer("http://app.bookapi.example/book-sub_all" + query + "&t=" + t
						+ "&auth=" + auth + CommonUtils.getPublicArgs(act));
				String text;
				if (json == null) {
					text = "订阅失败，请重试";
				} else if ("1".equals(json.optString("code"))) {
					text = "订阅成功";
					Subed_chapters_info info = HttpImpl.Subed_chapters_info(act, aid, user.getUid(), user.getToken());
					// The bought list is fetched again after subscribing and stored as its
					// toString() text with type 1.
					if (info != null && !info.getSubed_textid_list().isEmpty()) {
						RecodeHistoryTable db = new RecodeHistoryTable(act);
						db.open();
						try {
							String ids = info.getSubed_textid_list().toString();
							// 0 changed rows means this user has no record for the book yet.
							if (db.updateRecord(user.getUid(), aid, 1, ids) == 0) {
								db.insertRecord(user.getUid(), aid, 1, ids);
							}
						} catch (Exception e) {
							LogUtils.error(e.getMessage(), e);
						} finally {
							db.close();
						}
					}
				} else {
					text = json.optString("msg", "订阅失败，请重试");
				}
				final String toast = text;
				act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pd.cancel();
						Toast.makeText(act, toast, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
