/*
 * Shows one book review with its replies and lets the user post a reply. The review comes either
 * from the replytopicinfo bundle or, when only a pid is given, from ToppicShupingThread. showTopic
 * then fills the header, builds the adapter over the shared list and loads reply page 1. All
 * background results return to one Handler by what code: 888 for the review, 2 for a reply page, 1
 * for a posted reply and 333 for a message to toast. A non-null adapter marks that the review is
 * known, and the load-more and send buttons check it.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.com.R;
import com.obdelia.com.adapters.AdapterForLinearLayout;
import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.beans.Shupinginfo;
import com.obdelia.com.beans.TopicShupingBean;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.fragment.QualityReviewFragment;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.threads.ToppicShupingThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 一条书评和它的回复。extra replytopicinfo(Bundle：author time content aid userid icon characteristics，
 * int 的 tid pid replies supportcount)，或只有 pid(通知里来的，先用 ToppicShupingThread 取书评)。回复每页 10 条。
 */
public class ShupingReplyActivity extends Activity {

	private static final int SIZE = 10;
	private String author, time, content, aid, userid, icon, characteristics;
	/**
	 * page is the last requested reply page; it is set before each request so the handler knows
	 * whether to replace or append. pageCount stays 0 until the first page arrives, which blocks
	 * load-more until then.
	 */
	private int tid, pid, replies, supportcount, page = 1, pageCount;
	/**
	 * Backing list for the adapter. It is changed only on the handler, and each change is followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<Shuping_maininfo> list = new ArrayList<Shuping_maininfo>();
	private AdapterForLinearLayout adapter;
	private ListView listView;
	private TextView loadMoreBtn;
	private EditText editText;
	private ProgressDialog pd;
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.usercentericon_nan).showImageForEmptyUri(R.drawable.usercentericon_nan)
			.showImageOnFail(R.drawable.usercentericon_nan).cacheInMemory(true).cacheOnDisk(true).build();

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// An empty result means the review no longer exists, so the screen closes instead of
			// showing an empty header.
			if (msg.what == 888) {
				ArrayList<TopicShupingBean> topics = (ArrayList<TopicShupingBean>) msg.obj;
				if (topics.isEmpty()) {
					Toast.makeText(ShupingReplyActivity.this, "该书评已不存在", Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				TopicShupingBean b = topics.get(0);
				author = b.getNickname();
				// dateline is shown only when it is all digits, converted with
				// CommonUtils.getTime; otherwise the time is left blank.
				time = TextUtils.isEmpty(b.getDateline()) || !TextUtils.isDigitsOnly(b.getDateline()) ? ""
						: CommonUtils.getTime(Long.parseLong(b.getDateline()));
				content = b.getMessage();
				aid = b.getArticleid();
				userid = b.getUserid();
				icon = b.getLogo();
				tid = num(b.getTid());
				pid = num(b.getPid());
				replies = num(b.getComment_count());
				// The like count is read from MySharedPreferences under the key supportTotalCount
				// plus pid, with the server's up value passed along, then parsed with num.
				supportcount = num(MySharedPreferences.getMySharedPreferences(ShupingReplyActivity.this)
						.getValue("supportTotalCount" + pid, b.getUp()));
				showTopic();
			} else if (msg.what == 333) {
				Toast.makeText(ShupingReplyActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if (msg.what == 2) {
				Shupinginfo info = (Shupinginfo) msg.obj;
				if (info == null) {
					// A failed page rolls page back by one, never below 1, so the next load-more
					// asks for the same page again. For example, a failed page 3 leaves page at 2.
					page = Math.max(1, page - 1);
					loadMoreBtn.setText("加载更多");
					Toast.makeText(ShupingReplyActivity.this, getResources().getString(R.string.network_err),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Page 1 replaces the whole list, so a reload after posting also drops entries
				// from later pages. Any later page appends.
				if (page == 1) {
					list.clear();
				}
				list.addAll(info.getSPlist());
				pageCount = info.getTotal_page_number();
				// Example: after page 2 of 3, load-more stays available; after page 3 of 3, the
				// button shows that there is no more.
				loadMoreBtn.setText(page < pageCount ? "加载更多" : "已无更多");
				adapter.notifyDataSetChanged();
			} else if (msg.what == 1) {
				pd.cancel();
				// On success the input is cleared, the reply count is raised locally, and replies
				// reload from page 1 so the new reply appears.
				if (PublishPinglunActivity.checkReply(ShupingReplyActivity.this, (JSONObject) msg.obj)) {
					editText.setText("");
					replies++;
					((TextView) findViewById(R.id.huifucountTv)).setText("回复 " + replies);
					loadReplies(1);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pinglun_reply_layout);
		CloseActivity.add(this);
		QualityReviewFragment.isbackReply = true;
		CommonUtils.setTopBackgroundByDayOrNight(this, findViewById(R.id.topbar_layout));
		CommonUtils.setWhiteBackgroundByDayOrNight(this, findViewById(R.id.mainlayout));
		listView = (ListView) findViewById(R.id.listview);
		editText = (EditText) findViewById(R.id.edit_pinglun);
		View footer = LayoutInflater.from(this).inflate(R.layout.load_more_footer, null);
		loadMoreBtn = (TextView) footer.findViewById(R.id.loadingtv);
		listView.addFooterView(footer);
		footer.findViewById(R.id.loadinglayout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Ignored before the review is shown and once the last page has loaded.
				if (adapter != null && page < pageCount) {
					loadReplies(page + 1);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No reply can be sent before the review, and with it tid and pid, is known.
				if (adapter == null) {
					return;
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("tid", tid + "");
				params.put("pid", pid + "");
				params.put("articleid", aid);
				params.put("message", editText.getText().toString().trim());
				// The returned dialog is cancelled when the what == 1 result reaches the handler.
				pd = PublishPinglunActivity.send(ShupingReplyActivity.this, "book-add_shuping_reply", params,
						"回复内容不能为空", handler);
			}
		});
		Bundle b = getIntent().getBundleExtra("replytopicinfo");
		if (b != null) {
			author = b.getString("author");
			time = b.getString("time");
			content = b.getString("content");
			aid = b.getString("aid");
			userid = b.getString("userid");
			icon = b.getString("icon");
			characteristics = b.getString("characteristics");
			tid = b.getInt("tid");
			pid = b.getInt("pid");
			replies = b.getInt("replies");
			supportcount = b.getInt("supportcount");
			showTopic();
		} else {
			// With no bundle, the review is fetched by pid and the header is filled later from the
			// what == 888 message.
			new ToppicShupingThread(this, handler, getIntent().getStringExtra("pid")).start();
		}
	}

	private void showTopic() {
		CircleImageView logo = (CircleImageView) findViewById(R.id.userlogo);
		ImageLoader.getInstance().displayImage(icon, logo, options);
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ShupingReplyActivity.this, FriendCenterActivity.class);
				intent.putExtra("userId", userid);
				intent.putExtra("characteristic", characteristics);
				startActivity(intent);
			}
		});
		CommonUtils.setCharacteristics((ImageView) findViewById(R.id.characteristics_icon), characteristics,
				R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		((TextView) findViewById(R.id.username)).setText(author);
		((TextView) findViewById(R.id.time)).setText(time);
		((TextView) findViewById(R.id.content)).setText(content);
		((TextView) findViewById(R.id.likecount)).setText("赞 " + supportcount);
		((TextView) findViewById(R.id.huifucountTv)).setText("回复 " + replies);
		User user = BookApp.getLoginUser();
		// User id and token are passed as null when nobody is logged in.
		adapter = new AdapterForLinearLayout(this, aid, user == null ? null : user.getUid(),
				user == null ? null : user.getToken(), list, handler, options, ImageLoader.getInstance());
		listView.setAdapter(adapter);
		loadReplies(1);
	}

	private void loadReplies(final int p) {
		// page changes at once, before the result arrives, so the handler's page checks refer to
		// this request.
		page = p;
		loadMoreBtn.setText("载入中...");
		new Thread() {
			public void run() {
				handler.sendMessage(handler.obtainMessage(2, HttpImpl.replyinfo(ShupingReplyActivity.this, tid, pid,
						aid, p, SIZE)));
			}
		}.start();
	}

	/**
	 * Null or non-numeric text gives 0, since Integer.parseInt throws NumberFormatException for
	 * both.
	 */
	private static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages already queued, so results are not handled after the screen is gone.
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
	}
}
