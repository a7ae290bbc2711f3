/*
 * Shows the current user's own content in three swipeable tabs (theme posts, book reviews,
 * collections), with a header holding the user's avatar. onCreate builds the views, then the pager
 * data, then the scroll listener. That order matters because initDatas and initEvents use the
 * views that initViews looks up. Tapping the avatar opens EditProfileActivity, and onResume
 * reloads the avatar from its cached file so a changed picture shows on return.
 */
package com.obdelia.com.youmi.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdelia.com.R;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.Constants;
import com.obdelia.com.fragment.MyCollectionFragment;
import com.obdelia.com.fragment.MyCommentFragment;
import com.obdelia.com.fragment.MyThemeArticleFragment;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.widget.viewpager.SimpleViewPagerIndicator;

import java.io.File;
import java.io.FileNotFoundException;

public class MyCollectionCenterActivity extends FragmentActivity {
	private static final String BLURRED_IMG_PATH = "blurred_image.cach";

	private SimpleViewPagerIndicator mIndicator;
	private ViewPager mViewPager;
	private String[] mTitles =
	{ "我的主题贴", "我的书评", "我的收藏" };
	/**
	 * Sized from mTitles so the adapter's count and the fragment array always agree; index i holds
	 * the fragment for title i.
	 */
	private Fragment[] mFragments = new Fragment[mTitles.length];
	private FragmentPagerAdapter mAdapter;

	private RelativeLayout userLayout;

	private ImageView btn_back;
	private CircleImageView userlogo;


	private void initDatas() {
		mIndicator.setTitles(mTitles);
		mIndicator.setIndicatorColor(0xffff9999);
		// Binds the indicator to the pager before the adapter is set; the scroll listener added in
		// initEvents is what moves it as pages change.
		mIndicator.setViewPager(mViewPager);
		mFragments[0] = new MyThemeArticleFragment();
		mFragments[1] = new MyCommentFragment();
		mFragments[2] = new MyCollectionFragment();

		// Returns the fragments created just above by position (0 = theme posts, 1 = reviews, 2 =
		// collections). Titles and fragments must keep the same length and order, or tabs will
		// show the wrong content.
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return mTitles.length;
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}
		};

		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(0);
	}

	private void initEvents() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Passes the page index plus the fractional offset so the indicator slides
				// smoothly; for example, position 0 with offset 0.5 puts it halfway between the
				// first and second tab.
				mIndicator.scroll(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initViews() {
		mIndicator = (SimpleViewPagerIndicator) findViewById(R.id.id_stickynavlayout_indicator);
		mViewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
		userLayout = (RelativeLayout) findViewById(R.id.id_stickynavlayout_topview);
		userlogo = (CircleImageView) findViewById(R.id.userhead);
		btn_back=(ImageView) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userlogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyCollectionCenterActivity.this, EditProfileActivity.class));
			}
		});
		// Applies the day or night background to the indicator strip before the header image is
		// set.
		CommonUtils.setWhiteBackgroundByDayOrNight(this, mIndicator);
		updateBg(userLayout);
	}

	/**
	 * Always sets the same fixed drawable, whatever view is passed in.
	 */
	private void updateBg(View uBackground) {
		uBackground.setBackgroundResource(R.drawable.user_bg);
	}

	/**
	 * 更新界面UI
	 */
	private void updateUi(ImageView imageView) {
		// Starts null, so if opening the cached file fails, the image view is cleared rather than
		// left unchanged.
		Drawable drawable = null;
		User user = BookApp.getLoginUser();
		if (user != null && user.getUid() != null) {
			String uid = user.getUid();
			// Cache file name is the uid plus a fixed suffix; uid "42" reads "42_2clooicon.cach"
			// from the user icon cache directory.
			File file = new File(Constants.OBDELIA_USER_ICON_IMGCACHE, uid + "_" + "2clooicon.cach");
			// When a logged-in user has no cached file, the current image is left as it is; only a
			// missing user or uid falls back to the default icon.
			if (file.exists()) {
				Uri uri = Uri.fromFile(file);
				try {
					drawable = Drawable.createFromStream(getContentResolver().openInputStream(uri), null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				imageView.setImageDrawable(drawable);

			}
		} else {
			imageView.setImageResource(R.drawable.usercentericon_nan);
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Plays the left-push animations when this screen opens; onPause sets the right-push pair
		// for leaving.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		setContentView(R.layout.user_collection_comment_theme_layout);
		initViews();
		initDatas();
		initEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so an avatar edited in EditProfileActivity
		// shows once the user comes back.
		updateUi(userlogo);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
