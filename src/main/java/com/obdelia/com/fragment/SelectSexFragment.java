/*
 * Shows a pager page where the user picks a sex. Tapping the male or female image stores 1 or 2
 * through LocalStore, shows the matching selection marker and moves the pager to page 1. The next
 * button stores a value based on which marker is visible, and the skip image opens MainActivity
 * without storing anything.
 */
package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.obdelia.com.R;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.youmi.activitys.MainActivity;

/**
 * 选择性别的fragment
 */
@SuppressLint("ValidFragment")
public class SelectSexFragment extends Fragment implements View.OnClickListener {
	/**
	 * nan and nv are only selection markers with no listeners, and nan's visibility is the sole
	 * record of the choice that the next button reads back.
	 */
	private ImageView nanshen, nvshen, tiaoguo, nan, nv;
	private Button next;
	/**
	 * onCreateView overwrites this with the container, so onClick relies on onCreateView having
	 * run.
	 */
	private ViewPager viewPager;

	public SelectSexFragment() {
	}

	@SuppressLint("ValidFragment")
	public SelectSexFragment(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_sex_fragment, container,
				false);
		// The pager holds this page, so a fragment the framework recreated finds it here too.
		viewPager = (ViewPager) container;
		initview(view);
		return view;
	}

	private void initview(View view) {
		nanshen = (ImageView) view.findViewById(R.id.nanshen);
		nvshen = (ImageView) view.findViewById(R.id.nvshen);
		next = (Button) view.findViewById(R.id.view);
		nanshen.setOnClickListener(this);
		nvshen.setOnClickListener(this);
		
		next.setOnClickListener(this);

		tiaoguo = (ImageView) view.findViewById(R.id.tiaoguo);
		tiaoguo.setOnClickListener(this);
		nan = (ImageView) view.findViewById(R.id.nan_sel);
		nv = (ImageView) view.findViewById(R.id.nv_sel);

	}

    @Override
    public void onClick(View v) {
        if (v == nanshen) {
            // Sex codes are 1 for male and 2 for female, as in the other branches.
            LocalStore.setUserSex(getActivity(), 1);
            nan.setVisibility(View.VISIBLE);
            nv.setVisibility(View.GONE);
            viewPager.setCurrentItem(1);
        } else if (v == nvshen) {
            nan.setVisibility(View.GONE);
            nv.setVisibility(View.VISIBLE);
            LocalStore.setUserSex(getActivity(), 2);
            viewPager.setCurrentItem(1);
        } else if (v == next) {
            // Any state where nan is not VISIBLE, whether GONE or INVISIBLE, stores 2.
            LocalStore.setUserSex(getActivity(), nan.getVisibility() == View.VISIBLE ? 1 : 2);
            viewPager.setCurrentItem(1);
        } else if(v == tiaoguo) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            // The "id" extra carries the bookshelf view id.
            intent.putExtra("id", R.id.main_bookshelf);
            startActivity(intent);
        }

    }
}
