package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdelia.com.R;
import com.obdelia.com.youmi.activitys.GeneralActivity;

@SuppressLint("ValidFragment")
public class ImageFragment extends Fragment {

	private ImageView imageView;
	@SuppressLint("ValidFragment")
	public ImageFragment(int imageResId, String Url,String title) {
		super();
		this.imageResId = imageResId;
		this.Url = Url;
		this.title = title;
	}
	public static ImageFragment getImageFragment(int imageResId, String Url,String title) {
		ImageFragment fragment =new ImageFragment();
		fragment.imageResId = imageResId;
		fragment.Url = Url;
		fragment.title = title;
		return fragment;
	}
	private int imageResId;
	private String Url;
	private String title;
	
	public ImageFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the framework recreated gets its picture, url and title back from its saved state.
		if (savedInstanceState != null) {
			imageResId = savedInstanceState.getInt("imageResId");
			Url = savedInstanceState.getString("Url");
			title = savedInstanceState.getString("title");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("imageResId", imageResId);
		outState.putString("Url", Url);
		outState.putString("title", title);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (imageView!=null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                	Intent intent = new Intent(getActivity(),GeneralActivity.class);
						intent.putExtra("url", Url);
						intent.putExtra("title", title);
						intent.putExtra("from", "active");
						startActivity(intent);
				}
			});
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.imagefragment, container, false);
		imageView = (ImageView) view.findViewById(R.id.image);
		imageView.setImageResource(imageResId);
		return view;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
