/*
 * Binds each comment bean to a row, reusing a row that the list passes back. The avatar loads
 * through the given ImageLoader and opens the author's FriendCenterActivity when tapped. Likes
 * live in MySharedPreferences: a per-user, per-article flag key marks a comment as liked, and a
 * per-pid count key, if present, overrides the server count. A tap on like checks login, the flag
 * and the network in that order. It then sets the flag, bumps the shown number and starts
 * SupportThread with the new total.
 */
package com.obdelia.com.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.SupportThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;

import java.util.ArrayList;

/**
 * 书评(或书评回复)的行：头像、昵称、标识、时间、内容、赞数和回复数。赞只能点一次(按 pid 记在本地)；
 * 赞数先取 "supportTotalCount"+pid，没有时用服务器的 up。列表是调用者的，追加后 notifyDataSetChanged 即可。
 */
public class AdapterForLinearLayout extends BaseAdapter {

	private Activity act;
	private String articleId, uid, token;
	private ArrayList<Shuping_maininfo> list;
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public AdapterForLinearLayout(Activity act, String articleId, String uid, String token,
			ArrayList<Shuping_maininfo> list, Handler handler, DisplayImageOptions options, ImageLoader imageLoader) {
		this.act = act;
		this.articleId = articleId;
		this.uid = uid;
		this.token = token;
		// The caller's list is kept by reference, not copied.
		this.list = list;
		this.options = options;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// Inflating against parent without attaching gives the row the parent's layout params.
			v = LayoutInflater.from(act).inflate(R.layout.novel_sbxxy_pinglun, parent, false);
		}
		final Shuping_maininfo info = list.get(position);
		final MySharedPreferences msp = MySharedPreferences.getMySharedPreferences(act);
		CircleImageView logo = (CircleImageView) v.findViewById(R.id.userlogo);
		imageLoader.displayImage(info.getLogo(), logo, options);
		logo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(act, FriendCenterActivity.class);
				intent.putExtra("userId", info.getAuthorid() + "");
				intent.putExtra("characteristic", info.getUsermark());
				act.startActivity(intent);
			}
		});
		((TextView) v.findViewById(R.id.username)).setText(info.getAuthor());
		CommonUtils.setCharacteristics((ImageView) v.findViewById(R.id.characteristics_icon), info.getUsermark(),
				R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		((TextView) v.findViewById(R.id.time)).setText(TextUtils.isEmpty(info.getDateline()) ? ""
				: CommonUtils.getTime(Long.parseLong(info.getDateline())));
		((TextView) v.findViewById(R.id.content)).setText(info.getMessage());
		((TextView) v.findViewById(R.id.huifucountTv)).setText("回复 " + info.getReplies());
		final TextView like = (TextView) v.findViewById(R.id.likecount);
		// Joins pid, uid and articleId, e.g. pid 7, uid 42 and article 3 give "supportCount7423".
		final String flagKey = "supportCount" + info.getPid() + uid + articleId;
		// A stored total wins over the server's count, e.g. a stored "12" shows 12 even when up is
		// 10. That key holds pid alone, so it is shared by every user on the device.
		final int count = Integer.parseInt(msp.getValue("supportTotalCount" + info.getPid(), info.getUpcount() + ""));
		like.setText("赞 " + count);
		like.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// A null uid sends the user to login instead of liking.
				if (uid == null) {
					CommonUtils.goToLogin(act, "LOGINTAG");
				} else if ("1".equals(msp.getValue(flagKey, "0"))) {
					ViewUtils.toastOnUI(act, "亲，你已经赞过此条评论。", Toast.LENGTH_SHORT);
				} else if (!HttpComm.isNetworkAvalible(act)) {
					ViewUtils.toastOnUI(act, act.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
				} else {
					// The flag is written before the request starts, so a second tap is refused at
					// once.
					msp.setValue(flagKey, "1");
					// count was read when the row was bound, so the label becomes that value plus
					// one, e.g. 5 becomes 6.
					like.setText("赞 " + (count + 1));
					new SupportThread(act, uid, token, info.getTid(), info.getPid(), count + 1).start();
				}
			}
		});
		return v;
	}
}
