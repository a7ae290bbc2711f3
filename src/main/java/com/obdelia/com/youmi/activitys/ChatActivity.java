/*
 * One-to-one chat screen that talks to worker threads only through one Handler, keyed by msg.what.
 * onResume starts UserChatListThread for the history (444). That message replaces the list and
 * starts TimeThread, which posts 123 every 2×time seconds. Each 123 starts a
 * ChatIsHaveNewMessageThread, whose 456 result appends messages. send() shows the message locally,
 * then sends it on SendMessageThread. The block button asks for confirmation, then
 * ShielduserThread reports through 888. isRun is shared with TimeThread: pause, stop and destroy
 * clear it to end polling, and resume sets it again.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.ChatMsgViewAdapter;
import com.obdelia.com.beans.ChatMsgEntity;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.ChatIsHaveNewMessageThread;
import com.obdelia.com.threads.SendMessageThread;
import com.obdelia.com.threads.ShielduserThread;
import com.obdelia.com.threads.UserChatListThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.notifydialog.Effectstype;
import com.obdelia.com.widget.notifydialog.NiftyDialogBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends Activity implements OnClickListener {
	private int type;
	private Button mBtnSend;
	private Button shielduser;
	private Button mBtnBack;
	private EditText mEditTextContent;
	private ListView mListView;
	private ChatMsgViewAdapter mAdapter;
	private User user;
	private String uid;
	private Thread newMessageThread;
	private Thread pollThread;
	private int time = 1;
	private LinearLayout deleteLayout;
	// 判断是否自动后台现在开着true标识 退出判断false
	private boolean isRun = true;
	// 聊天对象的用户ID
	private String touserid;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private RelativeLayout topbarLayout;
	private ProgressDialog dialog;
	private Dialog slideDialog;
	private TextView titleTextView;
	private String title;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			// 444 carries the full history, and arg1 sets the poll interval in 2-second units. For
			// example, arg1=3 makes TimeThread sleep 6000 ms.
			if (msg.what == 444) {
				if (dialog.isShowing()) {
					dialog.cancel();
				}
				time = msg.arg1;
				// A poll loop still alive from an earlier 444 is reused, so repeated resumes don't
				// stack loops.
				if (pollThread == null || !pollThread.isAlive()) {
					pollThread = new Thread(new TimeThread());
					pollThread.start();
				}
				// mDataArrays now points to the received list, so later appends from 456 and
				// send() go into it.
				mDataArrays = (List<ChatMsgEntity>) msg.obj;
				mAdapter = new ChatMsgViewAdapter(ChatActivity.this,mDataArrays);
				mListView.setAdapter(mAdapter);
				mListView.setSelection(mDataArrays.size() - 1);
			} else if (msg.what == 333) {
				Toast.makeText(getApplicationContext(),
						(String) msg.obj, Toast.LENGTH_SHORT).show();
			} else if(msg.what == 888){
				// The server result is "1" on success; any other value counts as failure.
				if("1".equals(msg.obj)){
					Toast.makeText(getApplicationContext(),"屏蔽成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getApplicationContext(),"屏蔽失败", Toast.LENGTH_SHORT).show();
				}
			}else if (msg.what == 666) {
				if ("1".equals(msg.obj)) {
				} 
			}else if (msg.what == 123) {
				// Every tick starts a new check thread; when logged out, the tick is dropped.
				if (BookApp.getLoginUser()!= null) {
					newMessageThread = new ChatIsHaveNewMessageThread(ChatActivity.this, handler,uid,touserid);
					newMessageThread.start();
				}
			}else if(msg.what ==456){
				// Null or empty batches are ignored, so the list doesn't scroll for nothing.
				if(msg.obj!=null){
					if(((List<ChatMsgEntity>)msg.obj).size()>0){
						mDataArrays.addAll(((List<ChatMsgEntity>)msg.obj));
						mAdapter.notifyDataSetChanged();
						mListView.setSelection(mDataArrays.size() - 1);
					}
				}
			}
		}
	};
	
	

	/**
	 * Input is trimmed, so whitespace-only text counts as empty. The entry is added to the list
	 * before the network check, so it stays on screen even when nothing is sent.
	 */
	private void send() {
		String contString = mEditTextContent.getText().toString().trim();
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setName(user.getNickname());
			entity.setMessage(contString);
			entity.setFromOther(false);
			entity.setLogo(null);
			entity.setDate("2cloovip");
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();
			mEditTextContent.setText("");
			mListView.setSelection(mListView.getCount() - 1);
			String encodedText=null;
			try {
				// The text is URL-encoded as GB2312 before it goes to SendMessageThread. If
				// encoding fails, encodedText stays null.
				encodedText=URLEncoder.encode(contString, "gb2312");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Offline, the user gets only a toast; the message is not queued for later.
			if(!HttpComm.isNetworkAvalible(ChatActivity.this)){
				ViewUtils.toastOnUI(ChatActivity.this, getResources().getString(R.string.network_err),Toast.LENGTH_SHORT);
			}else{
				new SendMessageThread(ChatActivity.this,handler,uid,encodedText,touserid).start();
			}
		}  else {
			Toast.makeText(getApplicationContext(), "输入内容不能为空",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Must run after setContentView, since every findViewById here depends on the chat layout. All
	 * three buttons route to onClick.
	 */
	public void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		topbarLayout = (RelativeLayout) findViewById(R.id.top_bar);
		mBtnSend.setOnClickListener(this);
		titleTextView=(TextView) findViewById(R.id.title);
		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		deleteLayout=(LinearLayout) findViewById(R.id.delete);
		shielduser=(Button) findViewById(R.id.shielduser);
		shielduser.setOnClickListener(this);
		CommonUtils.setMainTopBackGrundLayout(ChatActivity.this, topbarLayout);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);

	}
	@Override
	public void onClick(View v) {
		// Buttons are matched by identity against the fields set in initView.
		if (v == mBtnSend) {
			send();
		} else if(v== mBtnBack) {
				finish();
		}else if (v==shielduser){
			// Button 1 only dismisses the dialog. Button 2 dismisses it and, only when the network
			// is up, starts the block request; offline it does nothing further.
			slideDialog = CommonUtils.commentNotifyDialog(ChatActivity.this, "温馨提示", "是否屏蔽该用户？", "取消", "屏蔽",Effectstype.Shake);
			((NiftyDialogBuilder)slideDialog).setButton1Click( new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slideDialog.cancel();
				}
			}).setButton2Click( new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					slideDialog.cancel();
					if(HttpComm.isNetworkAvalible(ChatActivity.this)){
						new ShielduserThread(ChatActivity.this, handler, uid, touserid).start();
					};
				}
			}).show();
		};
		}

	@SuppressLint("InlinedApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.chat_activity);
		isRun = true;
		initView();
		// The list has an adapter before the history arrives, so send() can show a message at
		// once. Message 444 replaces it with the history.
		mAdapter = new ChatMsgViewAdapter(ChatActivity.this,mDataArrays);
		mListView.setAdapter(mAdapter);
		// A type extra of "1" maps to 2; any other value, including a missing extra, maps to 1.
		// onResume passes it as the last argument to UserChatListThread.
		if(getIntent() != null){
			touserid=getIntent().getStringExtra("touserid");
			titleTextView.setText(getIntent().getStringExtra("title"));
			if("1".equals(getIntent().getStringExtra("type"))){
				type=2;
			}else{
				type=1;
			}
		}
		// The loading dialog stays up until 444 cancels it, or is cancelled here at once when
		// offline.
		dialog = ViewUtils.progressLoading(this);
		if (!HttpComm.isNetworkAvalible(this)) {
			dialog.cancel();
		} 
	}

	@Override
	protected void onDestroy() {
		isRun = false;
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing isRun lets TimeThread leave its loop after the sleep in progress.
		isRun = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isRun = true;
		// The user is re-read on every resume. With no login, the screen sends the user to login
		// and starts no thread.
		user = BookApp.getLoginUser();
		if (user == null) {
			CommonUtils.goToLogin(this, "LOGINTAG");
			ViewUtils.toastOnUI(ChatActivity.this, "请先登录哦", Toast.LENGTH_SHORT);
		} else {
			uid = user.getUid();
			// The delete layout, which holds the block button, is hidden when chatting with
			// oneself.
			if(uid.equals(touserid)){
				deleteLayout.setVisibility(View.GONE);
			}else{
				deleteLayout.setVisibility(View.VISIBLE);
			}
			// The history is fetched again on every resume, and its 444 rebuilds the list.
			if(type==1){
				new UserChatListThread(ChatActivity.this, handler,uid,touserid,1).start();
				
			}else{
				new UserChatListThread(ChatActivity.this, handler,uid,touserid,2).start();
			}
			
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		isRun = false;
		super.onStop();
	};

	/**
	 * Each pass sleeps before posting. A tick already asleep when isRun clears still posts one 123
	 * before the loop sees the flag.
	 */
	private class TimeThread implements Runnable {

		@Override
		public void run() {
			while (isRun) {
				try {
					Thread.sleep(time * 1000 * 2);
					Message msg = new Message();
					msg.what = 123;
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}
}
