/*
 * Shows a ranking of readers for one article: a header with the top three and a paged list below
 * it, with a footer that fetches further pages when tapped. onCreateView reads articleId from the
 * arguments and starts two BookFriendPaiMingThread requests whose replies come back through
 * handler. In handler, what 666 replaces threeBeans and redraws the header, what 777 appends one
 * list page with the page count in arg1, and 333 carries a message to toast. page and pageCount
 * are shared between onClick, which asks for the next page, and handler, which appends it and sets
 * the footer text.
 */
package com.obdelia.com.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.http.LoadImgProvider;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.BookFriendListViewAdapter;
import com.obdelia.com.beans.BookFriendBean;
import com.obdelia.com.threads.BookFriendPaiMingThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.ImageCacheLoader;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.FriendCenterActivity;

import java.util.ArrayList;

public class BookFriendFragment extends Fragment implements View.OnClickListener {
	private CircleImageView bookfriend1;
	private CircleImageView bookfriend2;
	private CircleImageView bookfriend3;
	private TextView likeCount1;
	private TextView likeCount2;
	private TextView likeCount3;
	private TextView name1;
	private TextView name2;
	private TextView name3;
	private TextView loadMoreBtn;
	private String articleId;
	private ListView listView;
	private ImageView characteristicsIcon1;
	private ImageView characteristicsIcon2;
	private ImageView characteristicsIcon3;
	private RelativeLayout loadingLayout;
	private BookFriendListViewAdapter adapter;
	private LinearLayout mainlayout;
	private View footerview;
	private LruCache<String, Bitmap> lruCache;
	/**
	 * Created only on API level HONEYCOMB_MR1 and above; on older versions it stays null, and
	 * setThreeUser checks the same version before using it.
	 */
	private ImageCacheLoader mImageLoader;
	/**
	 * 当前第几页
	 */
	private int page = 1;
	/**
	 * 总页数
	 */
	private int pageCount;
	/**
	 * 前三位Bean
	 */
	private ArrayList<BookFriendBean> threeBeans = new ArrayList<BookFriendBean>();

	/**
	 * 20位Bean
	 */
	private ArrayList<BookFriendBean> twentyBeans = new ArrayList<BookFriendBean>();

	/**
	 * Builds the header with three ranked slots and the load-more footer and sends their clicks to
	 * this fragment. Both views are added here, before handler calls setAdapter, which older
	 * ListView versions require for headers.
	 */
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.drag_pullToRefreshListView);
		View headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.shuyou_paiming, null, false);
		mainlayout = (LinearLayout) view.findViewById(R.id.mainlayout);
		CommonUtils.setBackgroundByDayOrNight(getActivity(), mainlayout);			
		CommonUtils.setBackgroundByDayOrNight(getActivity(), headerView);
		
		bookfriend1 = (CircleImageView) headerView.findViewById(R.id.shuyou1);
		bookfriend2 = (CircleImageView) headerView.findViewById(R.id.shuyou2);
		bookfriend3 = (CircleImageView) headerView.findViewById(R.id.shuyou3);
		
		likeCount1 = (TextView) headerView.findViewById(R.id.shuzi1);
		likeCount2 = (TextView) headerView.findViewById(R.id.shuzi2);
		likeCount3 = (TextView) headerView.findViewById(R.id.shuzi3);

		name1 = (TextView) headerView.findViewById(R.id.user1);
		name2 = (TextView) headerView.findViewById(R.id.user2);
		name3 = (TextView) headerView.findViewById(R.id.user3);

		characteristicsIcon1 = (ImageView) headerView.findViewById(R.id.characteristics_icon1);
		characteristicsIcon2 = (ImageView) headerView.findViewById(R.id.characteristics_icon2);
		characteristicsIcon3 = (ImageView) headerView.findViewById(R.id.characteristics_icon3);
		
		name1.setOnClickListener(this);
		name2.setOnClickListener(this);
		name3.setOnClickListener(this);
		bookfriend1.setOnClickListener(this);
		bookfriend2.setOnClickListener(this);
		bookfriend3.setOnClickListener(this);

		// The header takes list position 0, which is why the item click listener skips position 0
		// and reads twentyBeans at position - 1.
		listView.addHeaderView(headerView);

		footerview = LayoutInflater.from(getActivity()).inflate(
				R.layout.load_more_footer, null);
		loadingLayout = (RelativeLayout) footerview.findViewById(R.id.loadinglayout);
		loadMoreBtn = (TextView) footerview.findViewById(R.id.loadingtv);
		loadingLayout.setOnClickListener(this);
		loadMoreBtn.setText("加载更多");

		listView.addFooterView(footerview);

	}

	/**
	 * Slot 2 (bookfriend2, name2) shows index 0 of threeBeans, slot 1 shows index 1 and slot 3
	 * shows index 2. Each branch also checks that threeBeans is long enough, so a tap before the
	 * top three arrive does nothing.
	 */
	@Override
	public void onClick(View v) {
		if ((v == bookfriend2 || v == name2) && threeBeans.size() > 0) {
			Intent intent = new Intent(getActivity(), FriendCenterActivity.class);
			intent.putExtra("userId", threeBeans.get(0).getUserId());
			intent.putExtra("characteristic", threeBeans.get(0).getUsermark());
			startActivity(intent);
		} else if ((v == bookfriend1 || v == name1) && threeBeans.size() > 1) {
			Intent intent = new Intent(getActivity(), FriendCenterActivity.class);

			intent.putExtra("userId", threeBeans.get(1).getUserId());
			intent.putExtra("characteristic", threeBeans.get(1).getUsermark());
			startActivity(intent);
		} else if ((v == bookfriend3 || v == name3) && threeBeans.size() > 2) {
			Intent intent = new Intent(getActivity(), FriendCenterActivity.class);
			intent.putExtra("userId", threeBeans.get(2).getUserId());
			intent.putExtra("characteristic", threeBeans.get(2).getUsermark());
			startActivity(intent);
		} else if (v == loadingLayout) {
			// Without a network a toast is shown and page is left unchanged.
			if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
				ViewUtils.toastOnUI(getActivity(),getResources().getString(R.string.network_err),
						Toast.LENGTH_SHORT);
				return;
			}
			// With page 1 and pageCount 3, a tap requests page 2 and the reply keeps the load-more
			// text because 2 < 3. The next tap requests page 3, the reply switches to the no-more
			// text, and later taps start nothing.
			if (page < pageCount) {
				loadMoreBtn.setText("载入中...");
				// ++page advances the shared counter before the request, so the reply's page <
				// pageCount check already compares against the page just requested.
				new BookFriendPaiMingThread(getActivity(), articleId, handler,2,++page,size).start();
			}
		}
	}
	/**
	 * Rows per page, sent with every list request and used for the scroll offset in handler.
	 */
	private int size = 20;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookfriend_fragment, null, false);

		initView(view);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
			mImageLoader = ImageCacheLoader.getInstance(5, ImageCacheLoader.Type.LIFO);
		}

		// articleId must be in the arguments; it is sent with this first pair of requests and with
		// every load-more request from onClick.
		articleId = getArguments().getString("articleId");

		adapter = new BookFriendListViewAdapter(getActivity());
		// The two requests run in parallel and may reply in either order; their replies touch
		// separate fields in handler.
		new BookFriendPaiMingThread(getActivity(), articleId, handler,1,1,size).start();
		new BookFriendPaiMingThread(getActivity(), articleId, handler,2,page,size).start();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// Position 0 is the header, so rows start at 1: position 3 maps to twentyBeans
				// index 2. Without a logged-in user the login screen opens instead of the profile.
				if (position > 0) {
					if (BookApp.getLoginUser() != null) {
						Intent intent = new Intent(getActivity(),FriendCenterActivity.class);
						intent.putExtra("userId", twentyBeans.get(position - 1).getUserId());
						intent.putExtra("characteristic",twentyBeans.get(position - 1).getUsermark());
						startActivity(intent);
					} else {
						CommonUtils.goToLogin(getActivity(), "LOGINTAG");
					}
				}
			}
		});

		return view;
	}

	/**
	 * Bound to the looper of the thread that builds the fragment, so replies posted by the request
	 * threads update views there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that comes after the fragment has left its activity is dropped.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case 666:

				// The reply list replaces threeBeans outright, so later taps in onClick read the
				// new entries.
				threeBeans = (ArrayList<BookFriendBean>) msg.obj;

				setThreeUser();

				break;
			case 777:
				// Pages accumulate in twentyBeans; arg1 is the total page count, which drives the
				// footer text here and the check in onClick.
				twentyBeans.addAll((ArrayList<BookFriendBean>)msg.obj);
				pageCount=msg.arg1;
				if(page<pageCount){
					loadMoreBtn.setText("加载更多");					
				}else{
					loadMoreBtn.setText("已无更多");
				}
				// Page 1 hands the list to the adapter and attaches it; later pages only notify
				// the adapter that twentyBeans grew.
				if(page>1){
					adapter.notifyDataSetChanged();
				}else{
					adapter.setData(twentyBeans);
					listView.setAdapter(adapter);
					// On page 1 this is (1 - 1) * size = 0, the top of the list.
					listView.setSelection((page-1)*size);
				}

				break;

			case 333:
				Toast.makeText(getActivity(),
						(String) msg.obj,
						Toast.LENGTH_SHORT).show();

				break;
			}
		};
	};

	public void onResume() {
		super.onResume();
	}

	public void onPause() {
		super.onPause();
	}

	/**
	 * Reads indexes 0 to 2 of threeBeans, so it expects at least three entries. Index 0 fills slot
	 * 2, index 1 slot 1 and index 2 slot 3. An empty logo leaves that avatar as it is; otherwise
	 * the URL is stored as the view's tag and loaded through ImageCacheLoader on newer APIs or
	 * LoadImgProvider on older ones.
	 */
	public void setThreeUser() {
		if (!"".equals(threeBeans.get(0).getLogo())) {
			bookfriend2.setTag(threeBeans.get(0).getLogo());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				mImageLoader.loadImage(getActivity(), threeBeans.get(0).getLogo(), bookfriend2, true,"1");
			}else{
				LoadImgProvider.getInstance("2cloo/").load(threeBeans.get(0).getLogo(), bookfriend2, true, ImageView.ScaleType.FIT_XY, false);
			}
		}
		if (!"".equals(threeBeans.get(1).getLogo())) {
			bookfriend1.setTag(threeBeans.get(1).getLogo());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				mImageLoader.loadImage(getActivity(), threeBeans.get(1).getLogo(), bookfriend1, true,"1");
			}else{
				LoadImgProvider.getInstance("2cloo/").load(threeBeans.get(1).getLogo(), bookfriend1, true, ImageView.ScaleType.FIT_XY, false);
			}
		}
		if (!"".equals(threeBeans.get(2).getLogo())) {
			bookfriend3.setTag(threeBeans.get(2).getLogo());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1){
				mImageLoader.loadImage(getActivity(), threeBeans.get(2).getLogo(), bookfriend3, true,"1");
			}else{
				LoadImgProvider.getInstance("2cloo/").load(threeBeans.get(2).getLogo(), bookfriend3, true, ImageView.ScaleType.FIT_XY, false);				
			}
		}
		// setCharacteristics chooses the icon from the user's mark among the official, author and
		// transparent drawables, in the same slot order as the avatars.
		CommonUtils.setCharacteristics(characteristicsIcon1, threeBeans.get(1).getUsermark(), R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		CommonUtils.setCharacteristics(characteristicsIcon2, threeBeans.get(0).getUsermark(), R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		CommonUtils.setCharacteristics(characteristicsIcon3, threeBeans.get(2).getUsermark(), R.drawable.official_mark, R.drawable.author_mark, R.drawable.transparent);
		name1.setText(threeBeans.get(1).getUsername());
		name2.setText(threeBeans.get(0).getUsername());
		name3.setText(threeBeans.get(2).getUsername());
		likeCount1.setText(threeBeans.get(1).getSupportCount());
		likeCount2.setText(threeBeans.get(0).getSupportCount());
		likeCount3.setText(threeBeans.get(2).getSupportCount());
	}
}
