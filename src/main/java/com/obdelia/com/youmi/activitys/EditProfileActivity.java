/*
 * Edits the nickname, signature, sex, birthday and avatar of the logged-in user. onCreate shows
 * the cached avatar file and fetches the current profile on a thread (message 0) to fill the form.
 * The complete button sends the edit on a thread (message 1); on code "1" it saves the new
 * nickname locally and closes. Picking an image stores it as the avatar file, shows it and uploads
 * it with PostUserBg, recording the outcome in uploadIconSuccessed.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.Util;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.task.PostUserBg;

import java.io.File;

import org.json.JSONObject;

/**
 * 编辑资料：昵称、签名、性别、生日和头像。type=1 时提示用户先完善资料再发言。
 */
public class EditProfileActivity extends Activity implements OnClickListener {
	/** 头像上传成功后为 true，用户中心据此重新生成模糊背景 */
	public static boolean uploadIconSuccessed = false;
	/**
	 * Request code that matches the image picker's result.
	 */
	private static final int PICK_ICON = 1;
	private EditText nicknameEdit, signEdit;
	private RadioGroup sexGroup;
	private DatePicker birthday;
	private ImageView icon;
	private User user;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A null profile result leaves the form unchanged.
			if (msg.what == 0 && msg.obj != null) {
				UserCenterNewbean bean = (UserCenterNewbean) msg.obj;
				nicknameEdit.setText(bean.getNickname());
				signEdit.setText(bean.getSign());
				// Gender "2" selects girl; anything else selects boy.
				sexGroup.check("2".equals(bean.getGender()) ? R.id.sex_girl : R.id.sex_boy);
				// The birthday is applied only when all three parts are present. The server month
				// is 1-based and DatePicker's is 0-based, so "5" becomes 4.
				if (!TextUtils.isEmpty(bean.getBirth_year()) && !TextUtils.isEmpty(bean.getBirth_month())
						&& !TextUtils.isEmpty(bean.getBirth_day())) {
					birthday.updateDate(Integer.parseInt(bean.getBirth_year()), Integer.parseInt(bean.getBirth_month()) - 1,
							Integer.parseInt(bean.getBirth_day()));
				}
			} else if (msg.what == 1) {
				JSONObject json = (JSONObject) msg.obj;
				if (json != null && "1".equals(json.optString("code"))) {
					// Only the nickname is copied into the local user before it is stored in
					// BookApp.
					user.setNickname(nicknameEdit.getText().toString().trim());
					BookApp.setUser(user);
					ViewUtils.toastOnUI(EditProfileActivity.this, "资料修改成功", Toast.LENGTH_SHORT);
					finish();
				} else {
					// A null result shows the network error; otherwise the server's msg is shown.
					ViewUtils.toastOnUI(EditProfileActivity.this,
							json == null ? getString(R.string.network_err) : json.optString("msg"), Toast.LENGTH_SHORT);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_avtivity);
		CloseActivity.add(this);
		user = BookApp.getLoginUser();
		// Without a uid nothing can be fetched or saved; the return is needed because finish does
		// not stop onCreate.
		if (user == null || TextUtils.isEmpty(user.getUid())) {
			ViewUtils.toastOnUI(this, "请先登录", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		nicknameEdit = (EditText) findViewById(R.id.nickname_edit);
		signEdit = (EditText) findViewById(R.id.sign_edit);
		sexGroup = (RadioGroup) findViewById(R.id.sex_group);
		birthday = (DatePicker) findViewById(R.id.birthday_picker);
		icon = (ImageView) findViewById(R.id.profile_icon);
		icon.setOnClickListener(this);
		findViewById(R.id.edit_complete).setOnClickListener(this);
		// type 1 shows the tip asking the user to complete the profile.
		if (getIntent().getIntExtra("type", 0) == 1) {
			findViewById(R.id.profile_tip).setVisibility(View.VISIBLE);
		}
		File iconFile = iconFile();
		if (iconFile.exists()) {
			icon.setImageBitmap(BitmapFactory.decodeFile(iconFile.getPath()));
		}
		new Thread() {
			public void run() {
				handler.obtainMessage(0, HttpImpl.syncUserInfoNew(EditProfileActivity.this, user.getUid(), user.getToken()))
						.sendToTarget();
			}
		}.start();
	}

	private File iconFile() {
		// Per-user avatar file in the icon cache folder. The same path is read at start, written
		// on pick and uploaded.
		return new File(Constants.OBDELIA_USER_ICON_IMGCACHE, user.getUid() + "_" + "2clooicon.cach");
	}

	@Override
	public void onClick(View v) {
		if (v == icon) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_ICON);
			return;
		}
		// Any click other than the avatar is the complete button; a nickname that is empty after
		// trimming blocks the request.
		final String nickname = nicknameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			ViewUtils.toastOnUI(this, "昵称不能为空", Toast.LENGTH_SHORT);
			return;
		}
		final String sign = signEdit.getText().toString().trim();
		// Girl sends "2"; anything else sends "1".
		final String sex = sexGroup.getCheckedRadioButtonId() == R.id.sex_girl ? "2" : "1";
		new Thread() {
			public void run() {
				// Three fields this form doesn't edit are sent as empty strings. The picker is
				// read on the worker thread at send time, and its 0-based month gets +1, so May
				// goes from 4 to 5.
				handler.obtainMessage(1, HttpImpl.editprofile(EditProfileActivity.this, nickname, sign, "", sex, "", "",
						user.getUid(), user.getToken(), birthday.getYear(), birthday.getMonth() + 1,
						birthday.getDayOfMonth())).sendToTarget();
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled pick and an empty result.
		if (requestCode != PICK_ICON || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			// A null bitmap from unreadable data stops here, before anything is saved.
			Bitmap bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
			if (bitmap == null) {
				return;
			}
			// Saved first, so iconFile exists before the upload reads it.
			Util.savePhotoToSd(bitmap, Constants.OBDELIA_USER_ICON_IMGCACHE, iconFile().getName());
			icon.setImageBitmap(bitmap);
			new PostUserBg(this, user.getUid(), user.getToken(), iconFile()) {
				@Override
				public void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					uploadIconSuccessed = result;
				}
			}.execute();
		} catch (Exception e) {
			// A failure in opening, decoding, saving or starting the upload is only printed.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		CloseActivity.remove(this);
		super.onDestroy();
	}
}
