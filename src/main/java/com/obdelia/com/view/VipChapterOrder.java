/*
 * Decides whether a VIP chapter can be opened and, if so, opens Readbook; otherwise it orders the
 * chapter or sends the user to RechargeActivity. The constructor runs the whole check at once. It
 * first looks in the local purchase history, then on a worker thread checks the per-book payment
 * flag, a cached chapter file, the auto-order setting and the server's list of bought chapters.
 * Network problems are reported by posting to the caller's Handler, which then sends a code to
 * this object's own Handler to show a toast. When a chapter opens, closeReadBookDown runs and a
 * BfMLActivity caller finishes.
 */
package com.obdelia.com.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.RDBook;
import com.obdelia.com.beans.SubResultBean;
import com.obdelia.com.beans.Subed_chapters_info;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.Util;
import com.obdelia.com.db.RecodeHistoryTable;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.VipChapterSubTask;
import com.obdelia.com.threads.GetAutoOrderThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.BfMLActivity;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.Readbook;
import com.obdelia.com.youmi.activitys.RechargeActivity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class VipChapterOrder {
	private String uid, aid, textid;
	private int isVip;
	private Activity act;
	private Handler mHandler;

	public VipChapterOrder(String uid, String aid, String textid, int isVip,
			Activity act, Handler mHandler) {
		this.uid = uid;
		this.aid = aid;
		this.textid = textid;
		this.isVip = isVip;
		this.act = act;
		this.mHandler = mHandler;

		// Work starts here, so the fields must already be set; the worker threads read the uid
		// field, and the handler field is ready because field initializers run before the
		// constructor body.
		vipChapterOrder(act, textid, aid, isVip, mHandler);
	}

	/**
	 * Asks the server on a new thread which chapters of the book this user has bought. If textid
	 * is among them, the list is saved to the history table and Readbook opens with the whole
	 * list; otherwise RechargeActivity opens to buy this one chapter ("one"). A null reply does
	 * nothing.
	 */
	private void buyOrReadBook(final Activity act, final String token,
			final String aid, final String textid, final int isVip) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Subed_chapters_info subed_chapters_info = HttpImpl
						.Subed_chapters_info(act, aid, uid, token);
				if (subed_chapters_info != null) {
					HashSet<String> subed_textid_list = subed_chapters_info
							.getSubed_textid_list();

					if (subed_textid_list != null
							&& subed_textid_list.contains(textid)) {
						RecodeHistoryTable table = new RecodeHistoryTable(act);
						table.open();
						// A result of 0 is treated as no existing row for this uid and book, and
						// only then is a row inserted.
						long result = table.updateRecord(uid, aid, 1,
								subed_textid_list.toString());
						if (result == 0) {
							table.insertRecord(uid, aid, 1,
									subed_textid_list.toString());
						}
						table.close();
						Intent intent = new Intent(act, Readbook.class);
						intent.putExtra("textIds",
								subed_textid_list.toString().split(","));
						intent.putExtra("aid", aid);
						intent.putExtra("textid", textid);
						intent.putExtra("isVip", isVip);
						act.startActivity(intent);
						CloseActivity.closeReadBookDown();

						if (act instanceof BfMLActivity) {
							act.finish();
						}
					} else {
						Intent intent = new Intent(act, RechargeActivity.class);
						intent.putExtra("aid", aid);
						intent.putExtra("textid", textid);
						intent.putExtra("isVip", isVip);
						intent.putExtra("from", "");
						intent.putExtra("ordertype", "one");
						act.startActivity(intent);

					}
				}
			}
		}).start();
	}
	private void vipChapterOrder(final Activity act, final String textid,
			final String aid, final int isVip,final Handler mHandler) {
		final String apptype = act.getResources().getString(R.string.apptype);
		final String channel = act.getResources().getString(R.string.channel);
		final String token = BookApp.getLoginUser().getToken();
		String t_timestamp=System.currentTimeMillis()+"";
		// The first 10 digits of a 13-digit millisecond clock are the seconds, e.g. 1234567890123
		// gives 1234567890.
		final String t = t_timestamp.substring(0,10);
		// Request signature: first 10 chars of a double salted md5 over uid and timestamp
		final String auth = Util.md5(Util.md5(uid + t + "SALT_PLACEHOLDER")
				+ "SALT_PLACEHOLDER").substring(0, 10);

     
		// This database read runs on the calling thread, before any worker thread starts.
		RecodeHistoryTable table = new RecodeHistoryTable(act);
		table.open();
		// Records for this uid and for the guest uid "0", joined with ","; ids are matched whole.
		final String textids=table.queryRecordHistroy(uid, aid)+ "," + table.queryRecordHistroy("0", aid);
		table.close();
		// A hit here opens Readbook at once, with no network request.
		if(textids!=null&&Arrays.asList(textids.split(",")).contains(textid)){
			Intent intent = new Intent(act, Readbook.class);
			intent.putExtra("textid", textid);
			intent.putExtra("aid", aid);
			intent.putExtra("isVip", isVip);
			act.startActivity(intent);
			CloseActivity.closeReadBookDown();

			if (act instanceof BfMLActivity) {
				act.finish();
			}
		}else{
		
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String auto = "";
					int isMonthlyPayment = LocalStore.getIsMonthlyPayment(act,
							aid);
					// 2 means unknown: ask the server and remember the answer
					if (isMonthlyPayment == 2) {
						RDBook book = HttpImpl.downVipText(act, textid);
						// A null book ends the thread with no message, and the stored flag stays
						// 2, so the next attempt asks again.
						if (book == null) {
							return;
						} else if (book != null && book.getText() == null) {
							isMonthlyPayment = 1;
							LocalStore.setIsMonthlyPayment(act, 1, aid);
						} else {
							isMonthlyPayment = 0;
							LocalStore.setIsMonthlyPayment(act, 0, aid);
						}
					}

					// For flag 0, the chapter opens if any network is present or a cached copy
					// exists.
					if (isMonthlyPayment != 1) {
						
						File fr = new File(Constants.getCacheFilePath());
						String timestamp = "";
						// The chapter's update time from the book's catalogue is part of the cache
						// file name, e.g. book 7, chapter 42, time 99 gives <cache>/7/7_42_99.txt;
						// if the chapter is not listed, the time part stays empty.
						for (Chapterinfo info : Util.read(aid).getMulist()) {
							if (info.getId().equals(textid)) {
								timestamp = info.getUpdate_time();
							}
						}
						File temp=new File(fr + "/" + aid, aid + "_" + textid
								+ "_" + timestamp + ".txt");
						if (NetUtils.checkNet(act) != NetType.TYPE_NONE||temp.exists()) {
						

							Intent intent = new Intent(act, Readbook.class);
							intent.putExtra("aid", aid);
							intent.putExtra("textid", textid);
							intent.putExtra("isVip", isVip);
							act.startActivity(intent);
							CloseActivity.closeReadBookDown();

							if (act instanceof BfMLActivity) {
								act.finish();
							}
						} else {
							// Code 3 makes this object's handler show the VIP reading error toast.
							mHandler.post(new Runnable() {
								
								@Override
								public void run() {
									Message m=Message.obtain();
									m.what=3;
									handler.sendMessage(m);
									
								}
							});
						
						}
					} else {
						// The auto-order setting comes from local storage and is fetched from the
						// server only when it is empty.
						auto = LocalStore.getAuto(act, uid, aid);

						if (TextUtils.isEmpty(auto)) {
							GetAutoOrderThread thread = new GetAutoOrderThread(
									act, aid);

							auto = thread.queryToServer();
						}

						// Only "1" sends an automatic subscription request; t and auth carry the
						// signature built above, and v carries the flag, which is 1 on this path.
						if (auto.equals("1")) {
							String url = String.format("https://app.reader.example/book-sub_text?textid=%s&uid=%s&token=%s&t=%s&auth=%s&v=%s&ct=android&pt=%s&srcid=%s",
									textid, uid, token, t, auth,
									isMonthlyPayment, apptype, channel);
							url += CommonUtils.getPublicArgs(act);
							new VipChapterSubTask(act, url,
									new DataCallBack<SubResultBean>() {

										@Override
										public void callBack(SubResultBean data) {

											// Code "1" means the order succeeded, so the list of
											// bought chapters is fetched again and saved, and
											// Readbook opens with it.
											if (data.getCode().equals("1")) {
												new Thread(new Runnable() {

													@Override
													public void run() {
														Looper.prepare();
														Subed_chapters_info subed_chapters_info = HttpImpl
																.Subed_chapters_info(
																		act,
																		aid,
																		uid,
																		token);

														if (subed_chapters_info != null) {
															HashSet<String> subed_textid_list = subed_chapters_info
																	.getSubed_textid_list();
															// An empty list ends the thread without opening
															// anything.
															if (subed_textid_list
																	.size() != 0) {
																RecodeHistoryTable table = new RecodeHistoryTable(
																		act);
																table.open();
																long result = table
																		.updateRecord(
																				uid,
																				aid,
																				1,
																				subed_textid_list
																						.toString());
																if (result == 0) {
																	table.insertRecord(
																			uid,
																			aid,
																			1,
																			subed_textid_list
																					.toString());
																}
																table.close();

																Intent intent = new Intent(
																		act,
																		Readbook.class);
																intent.putExtra(
																		"textIds",
																		subed_textid_list
																				.toString()
																				.split(","));
																intent.putExtra(
																		"aid",
																		aid);
																intent.putExtra(
																		"textid",
																		textid);
																intent.putExtra(
																		"isVip",
																		isVip);
																act.startActivity(intent);
																CloseActivity
																		.closeReadBookDown();

																if (act instanceof BfMLActivity) {
																	act.finish();
																}
																Looper.loop();
															}
														}

													}
												}).start();

											} else if (NetUtils.checkNet()
													.equals(NetType.TYPE_NONE)) {
												// With no network, code 1 shows the network error;
												// with a network, buyOrReadBook chooses between
												// reading and recharge.
												mHandler.post(new Runnable() {

													@Override
													public void run() {
														Message m = Message
																.obtain();
														m.what = 1;
														handler.sendMessage(m);
													}
												});
											} else {
												buyOrReadBook(act, token, aid,
														textid, isVip);
											}

										}
									}).execute();
						} else if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
							// Auto-order is off and there is no network: code 2 shows the same
							// network error toast as code 1.
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									Message m = Message.obtain();
									m.what = 2;
									handler.sendMessage(m);
								}
							});
						} else {
							// Auto-order is off but a network is present, so the server's list of
							// bought chapters decides between Readbook and RechargeActivity.
							buyOrReadBook(act, token, aid, textid, isVip);
						}
					}
				}
			}).start();
		}
		
	}
	/**
	 * Built with the no-argument constructor during field setup, so it binds to the Looper of the
	 * thread that creates this object, and that thread must have one. Messages 1 and 2 both show
	 * the network error.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(act,
						act.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 2) {
				Toast.makeText(act,
						act.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT)
						.show();
			}else if(msg.what==3){
				// Code 3 comes only from the case with no network and no cached chapter file.
				Toast.makeText(act,
						act.getResources().getString(R.string.vip_reading_err), Toast.LENGTH_SHORT)
						.show();
			}

		}

	};
}
