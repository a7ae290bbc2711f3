/*
 * Prepares the bookshelf fragment: it opens the last-read table and the shelf database, starts an
 * update check and decides whether to call caller.doUpdata. It starts a one-time sync for the
 * logged-in user, reloads the shelf list and count for the last uid, and defers adapter setup
 * through HANDLER. A polling thread then runs until the fragment's finish flag is set, moving
 * finished downloads from HCData.downingBook into HCData.downOK and reporting passes and failures
 * to the fragment's handler. A progress dialog covers the work when an activity is attached.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Message;
import android.os.SystemClock;

import com.obdelia.base.sync.EasyTask;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.HCData;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.db.LastReadTable;
import com.obdelia.com.fragment.BookShelfFragment;
import com.obdelia.com.http.DownFile;
import com.obdelia.com.threads.CheckUpdateBookThread;
import com.obdelia.com.threads.SyncBFBookThread;
import com.obdelia.com.youmi.activitys.BookApp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class BookShelfInitTask extends EasyTask<BookShelfFragment, Void, Void, Void> {

	private ProgressDialog pd;

	public BookShelfInitTask(BookShelfFragment caller) {
		super(caller);
	}

	@Override
	public Void doInBackground(Void... params) {
		final Activity context = caller.getActivity();
		if (context != null) {
			try {
				
				caller.setTb(new LastReadTable(context));// 初始化阅读历史表
				caller.getTb().open();
				caller.getTb().queryLastBook();

			} catch (Exception e) {
				e.printStackTrace();
			}
			
			caller.setDbAdapter(new DBAdapter(context));
			caller.getDbAdapter().open();

			new CheckUpdateBookThread(context).start();
			try {
				// 检测是否有更新
				switch (LocalStore.getUpdate(context)) {
				case 1:
				case 0:
					if (LocalStore.getIsFullStart(context)) {
						// 检查即将更新的版本号是否不一样
						if (LocalStore.getisversionUpdate(context)) {

							caller.doUpdata();
						}
						
						// 是否第一次启动
						LocalStore.setIsFullStart(context, false);

					}

					break;
				case 2:
					if ((caller.getNowTime(1) >= Integer.parseInt(LocalStore
							.getUptime(context)))) {

						if (LocalStore.getisversionUpdate(context)) {

							caller.doUpdata();
						}

					}
					break;
				case 3:
					if ((caller.getNowTime(7) >= Integer.parseInt(LocalStore
							.getUptime(context)))) {

						{

							caller.doUpdata();
						}

					}
					break;

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Cleared before the poller starts, so its loop keeps running until the fragment sets
			// the flag.
			caller.setFinish(false);
			// BookApp.isInit limits the sync to one start; it is set only once a sync thread has
			// begun, so a pass with no logged-in user leaves it false.
			if (!BookApp.isInit) {
				User user = BookApp.getLoginUser();
				if(user != null){
					new SyncBFBookThread(context, user.getUid(), user.getToken(), caller.getHandler(), true).start();
					BookApp.isInit = true;
				}
				
			}

			caller.getDbAdapter().open();
			try {
				String uid = LocalStore.getLastUid(context);
				// The list is cleared and refilled for the last uid, and the total count is
				// queried on its own for the same uid.
				caller.getList().clear();
				caller.setList(caller.getDbAdapter().queryMyBFData(
						caller.getList(), uid));
				caller.setTotalCount((int) caller.getDbAdapter()
						.queryMyBFCount(LocalStore.getLastUid(context)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			HANDLER.post(new Runnable() {
				
				@Override
				public void run() {
					caller.setAdapter();
					caller.flushLastReadHistory();
				}
			});
			
			// 轮询下载状态
			new Thread() {
				public void run() {
					while (!caller.isFinish()) {
						Hashtable<String, DownFile> downingBook = HCData.downingBook;
						if (HCData.downingBook == null
								|| HCData.downingBook.size() <= 0) {
						} else {
							// Removals are collected here and applied after the loop, because the
							// keySet iterator of a Hashtable is fail-fast and would throw if
							// entries were removed during iteration.
							ArrayList<String> removeBook = new ArrayList<String>();
							Set<String> bookset = downingBook.keySet();
							for (String articleid : bookset) {
								DownFile down = downingBook.get(articleid);
								// Status 1 with a file location counts as finished and -1 as
								// failed; a failure sends message 18 with the title, and any other
								// state stays for the next pass.
								if (down.isOK == 1 && down.filelocation != null) {
									HCData.downOK.put(articleid,
											down.filelocation);
									removeBook.add(articleid);
									LogUtils.info("下载完成");
								} else if (down.isOK == -1) {
									removeBook.add(articleid);

									// 下载发生错误
									Message msg = new Message();
									msg.what = 18;
									msg.obj = down.title;
									caller.getHandler()
											.sendMessage(msg);
								}
							}
							for (String remove : removeBook) {
								downingBook.remove(remove);
							}
							removeBook.clear();
							// Message 17 is sent after every pass that found downloads, whether or
							// not any of them finished.
							caller.getHandler()
									.sendEmptyMessage(17);
						}

						// Polls four times a second.
						SystemClock.sleep(250);
					}
				};
			}.start();

		}
		return null;
	}

	@Override
	public void onPostExecute(Void result) {
		if (pd != null) {
			pd.cancel();
		}
	}

	@Override
	public void onPreExecute() {
		if (caller.getActivity() != null) {
			pd = ViewUtils.progressLoading(caller.getActivity());
		}
	}
}
