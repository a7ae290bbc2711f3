/*
 * Shows a quality-review entry and a list of theme columns from the server; tapping a column opens
 * MyThemeActivity with that column's id and title. onCreateView builds the list over titles and
 * calls loadThemes. loadThemes runs a background thread that posts 999 with the JSON list, or 333
 * when there is no network or no reply, to the main-thread handler. The handler refills ids and
 * titles together, so a row position indexes both, and then refreshes the adapter. onDestroyView
 * drops pending messages and nulls the adapter, so a late 999 is ignored.
 */
package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.com.R;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.youmi.activitys.MyThemeActivity;
import com.obdelia.com.youmi.activitys.QualityReviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 发现页里"发现"一栏：精品书评入口和服务器给出的主题栏目列表，点栏目进入它的主题贴。
 */
public class DiscoverChildFragment extends Fragment {

	/**
	 * Single instance handed out by newInstance; every call after the first returns this same
	 * fragment.
	 */
	private static DiscoverChildFragment contentFragment;
	/**
	 * ids and titles are parallel lists: index i of each belongs to the same theme. The adapter
	 * shows titles directly, so both are changed only together, in the handler on the main thread.
	 */
	private final ArrayList<String> ids = new ArrayList<String>();
	private final ArrayList<String> titles = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	public static DiscoverChildFragment newInstance() {
		if (contentFragment == null) {
			contentFragment = new DiscoverChildFragment();
		}
		return contentFragment;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The adapter check drops a result that arrives after onDestroyView has nulled it. The
			// getActivity check below skips the toast once the fragment is detached.
			if (msg.what == 999 && adapter != null) {
				JSONArray list = (JSONArray) msg.obj;
				ids.clear();
				titles.clear();
				// optString gives an empty string when an entry has no id or title.
				for (int i = 0; i < list.length(); i++) {
					JSONObject jo = list.optJSONObject(i);
					ids.add(jo.optString("id"));
					titles.add(jo.optString("title"));
				}
				adapter.notifyDataSetChanged();
			} else if (msg.what == 333 && getActivity() != null) {
				Toast.makeText(getActivity(), R.string.network_err, Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.discover_child_fragment, container, false);
		TextView review = (TextView) view.findViewById(R.id.quality_review);
		review.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), QualityReviewActivity.class));
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.theme_list);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, titles);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), MyThemeActivity.class);
				// The position matches the index in ids because both lists are filled in the same
				// loop.
				intent.putExtra("id", ids.get(position));
				intent.putExtra("title", titles.get(position));
				startActivity(intent);
			}
		});
		CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(), view);
		loadThemes();
		return view;
	}

	private void loadThemes() {
		// Without a network no request is made, and the handler shows the network error toast.
		if (!HttpComm.isNetworkAvalible(getActivity())) {
			handler.sendEmptyMessage(333);
			return;
		}
		final String url = "http://app.bookapi.example/posts-theme_list?appid=1"
				+ CommonUtils.getPublicArgs(getActivity());
		new Thread() {
			@Override
			public void run() {
				// Runs off the main thread; HttpImpl.ParseJson decodes the reply as gb2312.
				JSONObject json = HttpImpl.ParseJson(url, "gb2312");
				if (json == null) {
					handler.sendEmptyMessage(333);
				} else if ("1".equals(json.optString("code"))) {
					// A missing list becomes an empty array, which clears the shown themes.
					handler.obtainMessage(999, json.optJSONArray("list") != null
							? json.optJSONArray("list") : new JSONArray()).sendToTarget();
				}
			}
		}.start();
	}

	@Override
	public void onDestroyView() {
		// Removing queued messages first keeps a 999 or 333 from reaching a view that no longer
		// exists.
		handler.removeCallbacksAndMessages(null);
		adapter = null;
		super.onDestroyView();
	}
}
