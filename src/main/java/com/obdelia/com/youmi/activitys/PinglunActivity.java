/*
 * Shows one of two fragments for an article, PinglunFragment or BookFriendFragment, in the
 * R.id.mianfrgment container, with two tab texts marking which one is active. onCreate reads
 * articleId and type from the launching intent, picks colours through setFontColor, then adds the
 * fragment chosen by type. Later taps on a tab replace it with a fresh instance carrying the same
 * articleId. The active tab gets white text on circleBackground and the other gets fontColor text
 * on a transparent background, so both values must be set before any tab is styled.
 */
package com.obdelia.com.youmi.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.fragment.BookFriendFragment;
import com.obdelia.com.fragment.PinglunFragment;
import com.obdelia.com.utils.CommonUtils;

public class PinglunActivity extends FragmentActivity implements OnClickListener {
	private ImageView btn_back;
	private RelativeLayout mainLayout;
	private TextView title, pinglun, shuyou;
	private String articleId;
	private RelativeLayout topbarLayout;
	/**
	 * fontColor is an ARGB colour int and circleBackground a drawable resource id; both are filled
	 * by setFontColor and read by onCreate and onClick.
	 */
	private int fontColor, circleBackground;
	private LinearLayout tabLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinglun);
		CloseActivity.add(this);
		// setTopbar must run before initView, because initView attaches the click listener to
		// btn_back and would throw a NullPointerException on a null field.
		setTopbar();
		initView();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		articleId = getIntent().getStringExtra("articleId");
		// Must run after initView (it sets tabLayout's background) and before the tab styling
		// below, which reads fontColor and circleBackground.
		setFontColor();

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
			// Only type "1" opens the BookFriendFragment tab; a missing or any other value falls
			// to the PinglunFragment tab, and calling equals on the literal keeps a null extra
			// from throwing.
			if ("1".equals(getIntent().getStringExtra("type"))) {
				// 切换书友
				shuyou.setTextColor(Color.WHITE);
				shuyou.setBackgroundResource(circleBackground);
				pinglun.setTextColor(fontColor);
				pinglun.setBackgroundColor(Color.TRANSPARENT);
				Bundle args = new Bundle();
				args.putString("articleId", articleId);
				Fragment shuyouFragment = new BookFriendFragment();
				shuyouFragment.setArguments(args);
				// add is used here because the container holds no fragment yet on first creation.
				ft.add(R.id.mianfrgment, shuyouFragment);
				ft.commit();
			} else {
				// 切换评论
				pinglun.setTextColor(Color.WHITE);
				pinglun.setBackgroundResource(circleBackground);
				shuyou.setTextColor(fontColor);
				shuyou.setBackgroundColor(Color.TRANSPARENT);
				Fragment pinglunFragment = new PinglunFragment();
				Bundle args = new Bundle();
				args.putString("articleId", articleId);
				pinglunFragment.setArguments(args);
				ft.add(R.id.mianfrgment, pinglunFragment);
				ft.commit();
			}

	}

	private void initView() {
		topbarLayout = (RelativeLayout) findViewById(R.id.top_bar);
		btn_back.setOnClickListener(this);
		mainLayout = (RelativeLayout) findViewById(R.id.mainlayout);
		pinglun = (TextView) findViewById(R.id.pinglun);
		shuyou = (TextView) findViewById(R.id.shuyou);
		tabLayout = (LinearLayout) findViewById(R.id.RadioGroup);

		pinglun.setOnClickListener(this);
		shuyou.setOnClickListener(this);

		CommonUtils.setWhiteBackgroundByDayOrNight(this, mainLayout);
		CommonUtils.setTopBackgroundByDayOrNight(this, topbarLayout);
	}

	@Override
	public void onClick(View v) {
		// Taps are routed by identity against the stored views; tapping the tab that is already
		// active still builds and swaps in a new fragment.
		if (v == btn_back) {
			finish();
		} else if (v == pinglun) {
			pinglun.setTextColor(Color.WHITE);
			pinglun.setBackgroundResource(circleBackground);
			shuyou.setTextColor(fontColor);
			shuyou.setBackgroundColor(Color.TRANSPARENT);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			Fragment pinglunFragment = new PinglunFragment();
			Bundle args = new Bundle();
			args.putString("articleId", articleId);
			pinglunFragment.setArguments(args);
			// replace removes whatever fragment the container holds, so only one is shown; without
			// addToBackStack, Back closes the activity instead of returning to the previous tab.
			ft.replace(R.id.mianfrgment, pinglunFragment);
			ft.commit();

		} else if (v == shuyou) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			shuyou.setTextColor(Color.WHITE);
			shuyou.setBackgroundResource(circleBackground);
			pinglun.setTextColor(fontColor);
			pinglun.setBackgroundColor(Color.TRANSPARENT);
			Bundle args = new Bundle();
			args.putString("articleId", articleId);
			Fragment shuyouFragment = new BookFriendFragment();
			shuyouFragment.setArguments(args);
			ft.replace(R.id.mianfrgment, shuyouFragment);
			ft.commit();

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Leaving uses the push_right pair, while restart and resume use push_left, matching
		// onCreate.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Green styling uses 0xff3bb296 and the green drawables, red uses 0xffe8718c and the red
	 * drawables. When getFristInstall2 returns 0, getUserSex decides: 1 gives green, anything else
	 * red. Otherwise getMianTopBackgroundColor decides, e.g. a value of 2 gives red.
	 */
	public void setFontColor() {
		if (LocalStore.getFristInstall2(getApplicationContext()) == 0) {
			if (LocalStore.getUserSex(getApplicationContext()) == 1) {
				fontColor = 0xff3bb296;
				circleBackground = R.drawable.circle_ret_green_search;
				tabLayout.setBackgroundResource(R.drawable.circle_ret_green_search2);
			} else {
				fontColor = 0xffe8718c;
				circleBackground = R.drawable.circle_ret_red_search;
				tabLayout.setBackgroundResource(R.drawable.circle_ret_red_search2);

			}
		} else {
			int seletColor = LocalStore.getMianTopBackgroundColor(getApplicationContext());
			// A value other than 1 or 2 sets nothing, leaving fontColor and circleBackground at 0
			// and tabLayout's background unchanged.
			if (seletColor == 1) {
				fontColor = 0xff3bb296;
				circleBackground = R.drawable.circle_ret_green_search;
				tabLayout.setBackgroundResource(R.drawable.circle_ret_green_search2);
			} else if (seletColor == 2) {
				fontColor = 0xffe8718c;
				circleBackground = R.drawable.circle_ret_red_search;
				tabLayout.setBackgroundResource(R.drawable.circle_ret_red_search2);
			}
		}

	}

	/**
	 * Only looks up the back button, so onCreate calls it before initView.
	 */
	public void setTopbar() {
		btn_back = (ImageView) findViewById(R.id.btn_back);
	}
}
