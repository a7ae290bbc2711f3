/*
 * Builds a tabbed square screen: a ViewPager of list fragments with a SimpleViewPagerIndicator
 * that follows swipes. onCreateView must call iniView, initDatas and initEvents in that order,
 * because the later two use the views the first one finds. Titles and child fragments are created
 * together so their arrays stay the same length. onResume reapplies the day-or-night backgrounds
 * and the main color.
 */
package com.obdelia.com.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdelia.com.R;
import com.obdelia.com.threads.DiscoverListThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.viewpager.SimpleViewPagerIndicator;

public class SquareFragment extends Fragment {

	/**
	 * newInstance caches a single instance here, so every call returns the same fragment object
	 * while the class stays loaded.
	 */
	private static SquareFragment contentFragment;
	private SimpleViewPagerIndicator mIndicator;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private String[] mTitles = null;
	private Fragment[] mFragments = null;

	private void iniView(View view) {
		mIndicator = (SimpleViewPagerIndicator) view.findViewById(R.id.indicator);
		mViewPager = (ViewPager)view.findViewById(R.id.viewpager);
	}
	

	private void initDatas() {
		// Above API 11 the pager gets three tabs (popular, book reviews, newest). At API 11 or
		// below the reviews tab is dropped, leaving two.
		if (android.os.Build.VERSION.SDK_INT > 11) {
			mTitles = new String[] { "热门", "书评", "最新" };
		} else {
			mTitles = new String[] { "热门", "最新" };
		}
		// mFragments is sized from mTitles, so getCount, which returns mTitles.length, never asks
		// getItem for an index outside the array.
		mFragments = new Fragment[mTitles.length];
		mIndicator.setTitles(mTitles);
		mIndicator.setIndicatorColor(CommonUtils.getMainColor(getActivity()));
		mIndicator.setViewPager(mViewPager);
		if (android.os.Build.VERSION.SDK_INT > 11) {
			mFragments[0] = new DiscoverFragment(DiscoverListThread.HOT_ARTICLE);
			mFragments[1] = new QualityReviewFragment();
			mFragments[2] = new DiscoverFragment(DiscoverListThread.NEWEST_ARTICLE);
		} else {
			mFragments[0] = new DiscoverFragment(DiscoverListThread.HOT_ARTICLE);
			mFragments[1] = new DiscoverFragment(DiscoverListThread.NEWEST_ARTICLE);
		}
		// The child fragment manager is used because the pages are nested inside this fragment.
		// getItem hands back the prebuilt instances instead of creating new ones.
		mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {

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
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				// Forwarding the page index with its fractional offset lets the indicator slide
				// continuously; for example, position 0 with offset 0.5 puts it halfway to the
				// second tab.
				mIndicator.scroll(position, positionOffset);
			}

			@Override
			public void onPageSelected(int position) {

			}
		});
	}


	public static SquareFragment newInstance() {
		if (contentFragment == null) {
			contentFragment = new SquareFragment();
		}
		return contentFragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.square_fragment_layout,container,false);
		iniView(view);
		initDatas();
		initEvents();
		return view;
	}

	@Override
	public void onResume() {
		// Runs on each resume so a day/night or color change made elsewhere shows up when the user
		// returns to this screen.
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(),mViewPager);
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(),mIndicator);
		mIndicator.setIndicatorColor(CommonUtils.getMainColor(getActivity()));
		super.onResume();
	}
}
