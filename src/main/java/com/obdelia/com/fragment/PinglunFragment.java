/*
 * Shows the comments for one article in a pull-up list, fetching them page by page on a background
 * thread and opening either the publish screen or a reply screen. onCreateView reads the article
 * id from the arguments, builds the adapter over the shared pinglunList and starts a ShupingThread
 * for page 1. That thread reports through mHandler, which appends the thread's spif list and
 * switches between the list and the empty layout. Each pull from the end replaces spth with a
 * thread for the next page while the total page count allows. onResume starts a verify task whose
 * callback fills verify_pass, verifyCode and verifyMessage, and onClick checks these before
 * allowing a publish.
 */
package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.AdapterForLinearLayout;
import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.beans.User;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.UserAuthorityVerifyTask;
import com.obdelia.com.threads.ShupingThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.EditProfileActivity;
import com.obdelia.com.youmi.activitys.NovelDetailedActivity;
import com.obdelia.com.youmi.activitys.PublishPinglunActivity;
import com.obdelia.com.youmi.activitys.ShupingReplyActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class PinglunFragment extends Fragment implements
		View.OnClickListener {
	private View view;
	private TextView title;
	private ImageView btn_back;
	private PullToRefreshListView listView;
	private TextView qiangshafaTextView;
	private AdapterForLinearLayout adapter;
	private final String mPageName="PinglunFragment";
	private ArrayList<Shuping_maininfo> pinglunList = new ArrayList<Shuping_maininfo>();
	private RelativeLayout mainLayout, toplaLayout;
	private LinearLayout nonLayout;
	private ShupingThread spth;
	private ProgressDialog pd = null;
	private int page = 1;
	private String articleId;
	private ImageView editPinglun;	
	private RelativeLayout loadingLayout;

	private DisplayImageOptions options;
	private ImageLoader mImageLoader = null;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 111) {
				listView.onRefreshComplete();
			} else if (msg.what == 3 || msg.what == 2) {
				if (spth.spif != null) {
					// Each page is appended to the earlier ones rather than replacing them. The
					// adapter was given this same list object, so notifyDataSetChanged picks up
					// the new rows.
					pinglunList.addAll(spth.spif.getSPlist());
					// The list is still empty here only when no page so far has returned a
					// comment; in that case the empty-state layout takes the list's place.
					if (pinglunList.size() == 0) {
						listView.setVisibility(View.GONE);
						nonLayout.setVisibility(View.VISIBLE);
					} else {
						adapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						listView.setVisibility(View.VISIBLE);
						nonLayout.setVisibility(View.GONE);
					}
				}
			}
		};
	};
	private Button publishImageView;

	private void initView(View v) {
		listView = (PullToRefreshListView) v
				.findViewById(R.id.list_view_pinglun);
		qiangshafaTextView = (TextView) v.findViewById(R.id.qiangshafa);
		qiangshafaTextView.setOnClickListener(this);
		mainLayout = (RelativeLayout) v.findViewById(R.id.mainlayout);
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(), mainLayout);
		nonLayout = (LinearLayout) v.findViewById(R.id.nulllayout);
		publishImageView = (Button) v.findViewById(R.id.publish_pinglun);
		publishImageView.setOnClickListener(this);
	}

	private TextView loadMoreBtn;
	/**
	 * Receives the result of UserAuthorityVerifyTask. Code "1" sets verify_pass; any other code
	 * stores the code and message for onClick to act on. Nothing in this class sets verify_pass
	 * back to false, so once it passes it stays passed for this fragment.
	 */
	DataCallBack<UserAuthorityVerifyTask.UserVerify> callback = new DataCallBack<UserAuthorityVerifyTask.UserVerify>() {

		@Override
		public void callBack(UserAuthorityVerifyTask.UserVerify bean) {
			if (bean.getCode().equals("1")) {
				verify_pass = true;
			} else {
				verifyMessage =bean.getMessage();
				verifyCode = bean.getCode();
			}

		}
	};
	private String verifyMessage = null;
	/**
	 * Stays false until a verify callback reports code "1". While it is false, a tap on publish
	 * shows verifyMessage instead of opening the publish screen.
	 */
	private boolean verify_pass = false;
	private String verifyCode = null;

	@Override
	public void onClick(View v) {
		if (v == loadMoreBtn) {

		} else if (v == publishImageView || v == qiangshafaTextView) {
			// A publish tap must get past two checks in order: first a network connection, then a
			// passed verification.
			if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
				ViewUtils.toastOnUI(getActivity(),
						getResources().getString(R.string.network_err),
				Toast.LENGTH_SHORT);
			} else {
				// Without a pass, code "21" shows the message and then opens EditProfileActivity
				// with type 1. Any other code only shows verifyMessage. This also covers the case
				// where no verify result has arrived yet, when both the code and the message are
				// still null.
				if (!verify_pass) {
					if ("21".equals(verifyCode)) {
						ViewUtils.toastOnUI(getActivity(), verifyMessage,
								Toast.LENGTH_SHORT);
						Intent intent = new Intent(getActivity(),
								EditProfileActivity.class);
						intent.putExtra("type", 1);
						startActivity(intent);
					} else {
						ViewUtils.toastOnUI(getActivity(), verifyMessage,
								Toast.LENGTH_SHORT);
					}
					return;
				}

				// The publish screen gets the same articleId that this fragment's list was loaded
				// for.
				Intent it = new Intent(getActivity(),
						PublishPinglunActivity.class);
				it.putExtra("articleId", articleId);
				startActivity(it);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pinglun_fragment, container, false);
		// The login user may be null; the adapter then gets null for both uid and token.
		final User user = BookApp.getLoginUser();
		initView(view);
		// Needs arguments carrying "articleId". The value is passed on to the adapter, to every
		// ShupingThread and to the publish and reply screens.
		articleId = getArguments().getString("articleId");

		mImageLoader = ImageLoader.getInstance();
		// Uses a default avatar drawable while loading, for an empty URI and on failure. Images
		// are cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of the
		// four of ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(
				R.drawable.usercentericon_nan) // resource or drawable
				.showImageForEmptyUri(R.drawable.usercentericon_nan) // resource
																		// or
																		// drawable
				.showImageOnFail(R.drawable.usercentericon_nan) // resource or
																// drawable
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		if (user != null) {
			adapter = new AdapterForLinearLayout(getActivity(), articleId,
					user.getUid(), user.getToken(), pinglunList, mHandler,
					options, mImageLoader);

		} else {
			adapter = new AdapterForLinearLayout(getActivity(), articleId,
					null, null, pinglunList, mHandler, options, mImageLoader);

		}
		listView.setAdapter(adapter);
		// The first request asks for page 1, with 5 comments per page.
		spth = new ShupingThread(getActivity(), mHandler, articleId, page, 5,
				null, 2);
		spth.start();

		// Only a pull up at the bottom triggers onRefresh, so the pull acts as load-more rather
		// than reload.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// This reads the total page count from the latest thread's result. Before that
				// result, or on the last page, it sends 111 so the spinner closes.
				if (spth.spif != null && spth.spif.getTotal_page_number() > page) {
					if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
						ViewUtils.toastOnUI(getActivity(), getResources()
								.getString(R.string.network_err),
						Toast.LENGTH_SHORT);
						mHandler.sendEmptyMessage(111);
					} else {
						// page is advanced before the request, and spth is replaced so that the
						// handler reads the new thread's result. Example: after page 1 with a
						// total of 3, the next pulls fetch page 2 and then page 3, and the pull
						// after that takes the else branch.
						page = page + 1;
						spth = new ShupingThread(getActivity(), mHandler,
								articleId, page, 5, loadMoreBtn,
								2);
						spth.start();
					}
				} else {
					Message msg = Message.obtain();
					msg.what = 111;
					mHandler.sendMessage(msg);
					Toast.makeText(getActivity(), "已无更多", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// One is subtracted from position to map the tapped row to pinglunList; this
				// assumes there is one row ahead of the data.
				Shuping_maininfo shuping_maininfo = pinglunList.get(position - 1);
				if (!HttpComm.isNetworkAvalible(getActivity())) {
					Toast.makeText(getActivity(),
							getResources()
									.getString(R.string.network_err),
					Toast.LENGTH_SHORT).show();
				} else {
					MySharedPreferences mySharedPreferences = MySharedPreferences
							.getMySharedPreferences(getActivity());
					// The count saved locally under "supportTotalCount" plus the pid is used
					// unless NovelDetailedActivity.isFromCityOrReadpage is set. The default is the
					// server's upcount as a string, so parseInt still gets a number when nothing
					// is saved. Example: pid 42, upcount 7, no saved key gives "7" and then 7.
					String countString = mySharedPreferences.getValue(
							"supportTotalCount" + shuping_maininfo.getPid(),
							String.valueOf(shuping_maininfo.getUpcount()));
					Intent intent = new Intent(getActivity(),
							ShupingReplyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("author", shuping_maininfo.getAuthor());
					bundle.putString("time", "");
					bundle.putString("content", shuping_maininfo.getMessage());
					bundle.putString("aid", articleId);
					bundle.putInt("tid", shuping_maininfo.getTid());
					bundle.putInt("pid", shuping_maininfo.getPid());
					bundle.putString("userid", shuping_maininfo.getAuthorid()
							+ "");
					bundle.putInt("replies", shuping_maininfo.getReplies());
					bundle.putInt(
							"supportcount",
							NovelDetailedActivity.isFromCityOrReadpage ? shuping_maininfo
									.getUpcount() : Integer
									.parseInt(countString));
					bundle.putString("icon", shuping_maininfo.getLogo());
					bundle.putString("characteristics",
							shuping_maininfo.getUsermark());
					// The reply screen receives every field in one bundle under the key
					// "replytopicinfo".
					intent.putExtra("replytopicinfo", bundle);
					startActivity(intent);
				}
			}

		});
		// With these arguments, image loading pauses while the user drags the list but continues
		// during a fling.
		listView.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				true, false));
		return view;
	}

	@Override
	public void onResume() {
		// The verification runs again on every resume, so verify_pass and the stored code reflect
		// the state when the user comes back. It needs a logged-in user with a non-null uid.
		if (BookApp.getLoginUser() != null
				&& BookApp.getLoginUser().getUid() != null) {
			new UserAuthorityVerifyTask(getActivity(), BookApp.getLoginUser()
					.getUid(), callback).execute();
		}
		// Paired with onPageEnd in onPause, so that each visible period is counted as one page
		// view.
		MobclickAgent.onPageStart(mPageName);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}
}
