/*
 * Composes a discussion post in one of three modes, chosen by the "type" extra: a new thread with
 * a title and an optional image, a reply to a thread with an optional image, or a floor reply with
 * text only. onCreate hides the fields a mode does not use. onActivityResult copies a picked image
 * into the cache and records its size. publish checks login, network and content, then posts on a
 * background thread. The result comes back through handler, which re-enables the send button, sets
 * the publish or reply flag in LocalStore and closes the screen on code "1".
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 发表主题贴（无type）、回复主题贴（type=reply，id、touserid）、回复楼层（type=sonreply，id、landnum、username、touserid）。
 * 成功后置isfrompublish（发帖）或isreplysuccess（回复），列表页据此刷新。
 */
public class PublishDiscoverActivity extends Activity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches to recognise the image picker's result.
	 */
	private static final int PICK_IMAGE = 1;
	private String type, replyToId, touserid;
	private EditText titleEdit, contentEdit;
	private ImageView btn_back, imageView;
	private Button send, addImage;
	/**
	 * Set only after the picked image decodes with positive bounds, and cleared by tapping the
	 * preview. publishDiscover and rePlyDiscover receive it along with its pixel size.
	 */
	private File imageFile;
	private int imageWidth, imageHeight;
	private ProgressDialog pd;

	/**
	 * Runs on the main thread with the JSONObject posted by publish's worker thread. A null object
	 * is shown as a network error.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (pd != null && pd.isShowing()) {
				pd.cancel();
			}
			// Re-enabled on every outcome so the user can retry after a failure; publish disabled
			// it to block double submits.
			send.setEnabled(true);
			JSONObject json = (JSONObject) msg.obj;
			if (json == null) {
				Toast.makeText(getApplicationContext(), R.string.network_err, Toast.LENGTH_SHORT).show();
			} else if ("1".equals(json.optString("code"))) {
				// A null type means a new thread, so the flag read by the thread list is set; any
				// other type sets the reply flag instead.
				if (type == null) {
					LocalStore.setisfromPublish(getApplicationContext(), true);
					Toast.makeText(getApplicationContext(), "发表成功", Toast.LENGTH_SHORT).show();
				} else {
					LocalStore.setisReplySuccess(getApplicationContext(), true);
					Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
				}
				finish();
			} else {
				// The server's msg is shown when it is present; otherwise a generic failure text
				// is shown.
				String m = json.optString("msg");
				Toast.makeText(getApplicationContext(), TextUtils.isEmpty(m) ? "发表失败，请稍后再试" : m,
						Toast.LENGTH_SHORT).show();
				if ("21".equals(json.optString("code"))) {// 资料不完整：先去完善资料，回来再发
					startActivity(new Intent(PublishDiscoverActivity.this, EditProfileActivity.class).putExtra("type", 1));
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.publish_discover);
		CloseActivity.add(this);
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		replyToId = intent.getStringExtra("id");
		touserid = intent.getStringExtra("touserid");
		TextView title = (TextView) findViewById(R.id.publish_title);
		titleEdit = (EditText) findViewById(R.id.edit_title);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		imageView = (ImageView) findViewById(R.id.publish_image);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		send = (Button) findViewById(R.id.publish_send);
		addImage = (Button) findViewById(R.id.add_image);
		btn_back.setOnClickListener(this);
		send.setOnClickListener(this);
		addImage.setOnClickListener(this);
		imageView.setOnClickListener(this);
		// Only the exact strings "reply" and "sonreply" change the layout. Any other value,
		// including null, falls through to the new-thread form.
		if ("reply".equals(type)) {
			title.setText("回复主题贴");
			titleEdit.setVisibility(View.GONE);
		} else if ("sonreply".equals(type)) {
			title.setText("回复" + intent.getStringExtra("landnum") + "楼");
			contentEdit.setHint("回复 " + intent.getStringExtra("username") + "：");
			titleEdit.setVisibility(View.GONE);
			// Floor replies carry no image, because sonRePlyDiscover takes no image arguments, so
			// the picker button is hidden.
			addImage.setVisibility(View.GONE);
		} else {
			title.setText("发表主题贴");
		}
		CommonUtils.setTopBackgroundByDayOrNight(this, findViewById(R.id.topbar_layout));
	}

	@Override
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		} else if (v == addImage) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("image/*");
			startActivityForResult(pick, PICK_IMAGE);
		} else if (v == imageView) {
			// Tapping the preview discards the picked image, so the next publish sends none.
			imageFile = null;
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);
		} else if (v == send) {
			publish();
		}
	}

	/**
	 * The checks run in the order login, network, empty content. Each failure returns before the
	 * button is disabled or a dialog is shown. The title is read in every mode but only
	 * publishDiscover uses it, and an empty title is not rejected.
	 */
	private void publish() {
		final User user = BookApp.getLoginUser();
		if (user == null) {
			CommonUtils.goToLogin(this, "LOGINTAG");
			return;
		}
		if (!HttpComm.isNetworkAvalible(this)) {
			Toast.makeText(this, R.string.network_err, Toast.LENGTH_SHORT).show();
			return;
		}
		final String text = contentEdit.getText().toString().trim();
		final String caption = titleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		send.setEnabled(false);
		pd = ViewUtils.progressLoading(this);
		// The network call runs off the main thread. imageFile and the size fields are read there
		// at send time, and the result goes back to handler as message 1.
		new Thread() {
			@Override
			public void run() {
				JSONObject json;
				if ("reply".equals(type)) {
					json = HttpImpl.rePlyDiscover(PublishDiscoverActivity.this, user.getUid(), text, replyToId,
							imageFile, imageWidth, imageHeight, touserid);
				} else if ("sonreply".equals(type)) {
					json = HttpImpl.sonRePlyDiscover(PublishDiscoverActivity.this, user.getUid(), text, replyToId, touserid);
				} else {
					json = HttpImpl.publishDiscover(PublishDiscoverActivity.this, user.getUid(), caption, text,
							imageFile, imageWidth, imageHeight);
				}
				handler.obtainMessage(1, json).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled picks and results without a content URI.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		// Uses a fixed file name, so each new pick overwrites the previous copy in the app cache.
		File file = new File(getCacheDir(), "publish_image.jpg");
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			// Copies in 8 KB chunks; a read returning 0 or -1 ends the loop.
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A bounds-only decode reads the width and height without allocating pixels. Non-positive
		// bounds mean the copy is not a readable image, and the method returns without setting
		// imageFile.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		imageFile = file;
		imageWidth = opts.outWidth;
		imageHeight = opts.outHeight;
		// A full decode is done only for the preview shown in imageView.
		imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
		imageView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		// Removes result messages already queued for handler before the activity goes away.
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
	}
}
