/*
 * Lets the user write a review for the book given by the articleId extra. The submit button builds
 * the articleid and message params and hands them to send. send checks login, content and network,
 * posts on a worker thread and returns a progress dialog. handler then runs checkReply on the JSON
 * result and, on success, reopens PinglunActivity with FLAG_ACTIVITY_CLEAR_TOP before finishing.
 * send and checkReply are static and take the calling activity and handler as arguments.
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
import android.widget.EditText;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 给一本书写书评(extra articleId)。发表成功后重开 PinglunActivity(清掉其上的界面)，书评列表从第一页重新载入。
 */
public class PublishPinglunActivity extends Activity {

	private String articleId;
	private EditText editText;
	private ProgressDialog pd;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			pd.cancel();
			if (checkReply(PublishPinglunActivity.this, (JSONObject) msg.obj)) {
				Intent intent = new Intent(PublishPinglunActivity.this, PinglunActivity.class);
				intent.putExtra("articleId", articleId);
				// CLEAR_TOP finishes the screens above an existing PinglunActivity in the task, so
				// the user lands on the review list instead of stacking another copy of it.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_pinglun);
		CloseActivity.add(this);
		articleId = getIntent().getStringExtra("articleId");
		editText = (EditText) findViewById(R.id.edit_pinglun);
		CommonUtils.setTopBackgroundByDayOrNight(this, findViewById(R.id.topbar_layout));
		CommonUtils.setWhiteBackgroundByDayOrNight(this, findViewById(R.id.mainlayout));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("articleid", articleId);
				// Trimmed, so text made only of whitespace counts as empty in send's check.
				params.put("message", editText.getText().toString().trim());
				// pd stays null when send rejects the input, because no request is started in that
				// case.
				pd = send(PublishPinglunActivity.this, "book-add_shuping", params, "评论内容不能为空", handler);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears result messages still queued for handler before the activity is gone.
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
	}

	/**
	 * 以登录用户的名义把 params(含非空的 message)POST 给 http://app.bookapi.example/&lt;action&gt;，回复(JSONObject 或 null)
	 * 作为 obj 发给 handler。未登录转登录，内容为空提示 emptyText，断网提示网络错误；这些情况不发送，返回 null，否则返回显示中的进度框。
	 */
	static ProgressDialog send(final Activity act, String action, final Map<String, String> params,
			String emptyText, final Handler handler) {
		User user = BookApp.getLoginUser();
		if (user == null) {
			CommonUtils.goToLogin(act, "LOGINTAG");
			return null;
		}
		if (TextUtils.isEmpty(params.get("message"))) {
			Toast.makeText(act, emptyText, Toast.LENGTH_SHORT).show();
			return null;
		}
		if (!HttpComm.isNetworkAvalible(act)) {
			Toast.makeText(act, act.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
			return null;
		}
		// The uid and token go in the query string, followed by CommonUtils.getPublicArgs. The
		// params map itself is handed to HttpComm.post.
		final String url = "http://app.bookapi.example/" + action + "?uid=" + user.getUid() + "&token="
				+ user.getToken() + CommonUtils.getPublicArgs(act);
		new Thread() {
			public void run() {
				// Uses what 1. The handler reads only obj, which is whatever HttpComm.post
				// returned.
				handler.sendMessage(handler.obtainMessage(1, HttpComm.post(url, params)));
			}
		}.start();
		// The dialog is created after the thread starts; the caller cancels it in its handler.
		return ViewUtils.progressLoading(act);
	}

	/** 发表的结果：code "1" 返回 true；否则提示服务器的 msg，code "21"(资料未完善)再打开 EditProfileActivity。 */
	static boolean checkReply(Activity act, JSONObject json) {
		if (json == null) {
			Toast.makeText(act, act.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT).show();
			return false;
		}
		String code = json.optString("code");
		// On success the toast reports success; for any other code it shows the server's msg,
		// which optString returns as an empty string when the key is missing.
		Toast.makeText(act, "1".equals(code) ? "发表成功" : json.optString("msg"), Toast.LENGTH_SHORT).show();
		if ("21".equals(code)) {
			Intent intent = new Intent(act, EditProfileActivity.class);
			intent.putExtra("type", 1);
			act.startActivity(intent);
		}
		// Code "21" opens the profile editor but still returns false, so the caller stays on its
		// screen.
		return "1".equals(code);
	}
}
