/*
 * Shows the current user's own posts in a pull-to-refresh list that loads ten rows per page.
 * onCreateView builds the list and adapter, sets mark to INIT and starts a DiscoverListThread for
 * page 1. Each thread reports back to handler with what 999, the rows in obj and the page count in
 * arg1. onRefresh and onLoad set mark and start the same thread for page 1 or for the next page.
 * handleMessage reads mark to decide whether to replace the rows, append to them, or do first-load
 * setup, which includes the empty-data text.
 */
package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.DiscoverAdapter;
import com.obdelia.com.beans.DiscoverBean;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.DiscoverListThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;
import com.obdelia.com.youmi.activitys.ThemePlacardActivity;

import java.util.ArrayList;
import java.util.Random;

/**
 * 我的论坛帖子
 */
public class MyThemeArticleFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener {

    // 刷新mark
    private static final int REFRESH = 1;
    // loadmore mark
    private static final int LOADING = 2;

    /**
     * Marks the first load started from onCreateView; it is handled apart from a refresh because
     * it also switches the empty-data layout and sets the page count.
     */
    private static final int INIT = 3;
    // 当前页数
    private int theme_page = 1;
    // 总页数
    private int theme_total_page;
    // 标识
    private int mark = 0;


    /**
     * Reaching the end of this list calls onLoad, and finishLoading or loadfinish then tells the
     * list whether it should offer more pages.
     */
    private PullableListView mListView;
    private DiscoverAdapter discoverAdapter;
    /**
     * Holds every row shown. The thread's list replaces it on INIT and REFRESH, rows are appended
     * on LOADING, and item clicks index into it by position.
     */
    private ArrayList<DiscoverBean> themeList = new ArrayList<DiscoverBean>();
    private ImageLoader mImageLoader = null;
    private DisplayImageOptions logoOptions = null;
    private DisplayImageOptions imageOptions = null;
    private TextView wellKnowSaying;
    private LinearLayout mainlayout, nonLayout;//空数据布局
    /**
     * refreshingLayout is the layout passed to the last onRefresh, kept so handleMessage can end
     * that refresh; listLayout is made visible once the first load returns rows.
     */
    private PullToRefreshLayout refreshingLayout, listLayout;//下拉刷新组件

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_tab, container, false);
        mainlayout = (LinearLayout) contentView.findViewById(R.id.mainlayout);
        mListView = (PullableListView) contentView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // ImageLoader is a process-wide singleton; the same instance goes to the adapter and to
        // the scroll listener.
        mImageLoader = ImageLoader.getInstance();
        // 用户默认图像加载
        logoOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usercentericon_nan).showImageForEmptyUri(R.drawable.usercentericon_nan)
                .showImageOnFail(R.drawable.usercentericon_nan).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(300)).build();

        // 话题默认图像加载
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.discover_default).showImageForEmptyUri(R.drawable.discover_default)
                .showImageOnFail(R.drawable.discover_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(300)).build();
        // The adapter receives both option sets, avatar placeholders and post-image placeholders,
        // together with the shared loader.
        discoverAdapter = new DiscoverAdapter(getActivity(), mListView, 0, logoOptions, imageOptions, mImageLoader);
        mListView.setOnLoadListener(this);
        mListView.setAdapter(discoverAdapter);
        // mark must be set before the thread starts so that its first result is handled as INIT.
        mark = INIT;
        new DiscoverListThread(getActivity(), handler, theme_page, 10, DiscoverListThread.MY_ARTICLE, 0, false).start();
        wellKnowSaying = (TextView) contentView.findViewById(R.id.wellKnowSaying);
        listLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
        // nextInt(length) yields 0 to length-1, so any saying in the array can be chosen; the
        // first load replaces it only when the list comes back empty.
        wellKnowSaying.setText(Constants.WELL_KNOWN_SAYINGS[new Random().nextInt(Constants.WELL_KNOWN_SAYINGS.length)]);
        nonLayout = (LinearLayout) contentView.findViewById(R.id.nonelayout);
        // Same view id as listLayout, so both fields refer to one layout.
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) contentView.findViewById(R.id.refresh_view);
        pullToRefreshLayout.setOnRefreshListener(this);
        mListView.setReresh(false);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // With no network a toast is shown instead of opening the post.
                if (NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
                    ViewUtils.toastOnUI(getActivity(), getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(getActivity(), ThemePlacardActivity.class);
                    // position indexes themeList directly, so the adapter's rows must stay in the
                    // same order as themeList.
                    intent.putExtra("id", themeList.get(position).getId());
                    intent.putExtra("userid", themeList.get(position).getUserid());
                    intent.putExtra("characteristic", themeList.get(position).getUsermark());
                    startActivity(intent);
                }
            }
        });
        // This Universal Image Loader listener pauses loading while the user drags the list (true)
        // but keeps loading during a fling (false).
        mListView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, false));
        CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(), mainlayout);
        // 分割线颜色
        if (LocalStore.getMrnt(getActivity()) == 1) {
            mListView.setDivider(getResources().getDrawable(R.drawable.book_grade_line_black));
        } else {
            mListView.setDivider(getResources().getDrawable(R.drawable.jiange));
        }
        return contentView;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // Only what 999 is handled here; other codes sent to this handler are ignored.
            if (msg.what == 999) {// 帖子列表
                if (mark == REFRESH) {
                    themeList = (ArrayList<DiscoverBean>) msg.obj;
                    discoverAdapter.setData(themeList);
                    discoverAdapter.notifyDataSetChanged();
                    // refreshingLayout is only assigned in onRefresh, so this
                    // branch relies on onRefresh having run first.
                    refreshingLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                } else if (mark == LOADING) {
                    themeList.addAll((ArrayList<DiscoverBean>) msg.obj);
                    // The page count is refreshed on each load-more so that onLoad compares
                    // against the latest total.
                    theme_total_page = msg.arg1;
                    discoverAdapter.setData(themeList);
                    discoverAdapter.notifyDataSetChanged();
                    mListView.finishLoading();
                } else if (mark == INIT) {
                    themeList = (ArrayList<DiscoverBean>) msg.obj;
                    // On an empty first page the layouts keep their inflated visibility and only
                    // the saying text changes.
                    if (themeList.size() > 0) {
                        listLayout.setVisibility(View.VISIBLE);
                        nonLayout.setVisibility(View.GONE);
                    } else {
                        wellKnowSaying.setText("您还没有发表过主题贴，赶快去发表吧~");
                    }
                    discoverAdapter.setData(themeList);
                    discoverAdapter.notifyDataSetChanged();
                    theme_total_page = msg.arg1;
                    // Example: arg1 3 with theme_page 1 keeps load-more active; arg1 1 or 0 marks
                    // the end at once, since there is no next page.
                    if (theme_total_page == 0 || theme_page == theme_total_page) {
                        mListView.loadfinish();
                    }

                }

            }

        }
    };

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        this.refreshingLayout = pullToRefreshLayout;
        // With no network the refresh ends at once with state 1, and mark and theme_page stay
        // unchanged.
        if (!HttpComm.isNetworkAvalible(getActivity())) {
            pullToRefreshLayout.refreshFinish(1);
            return;
        }
        mark = REFRESH;
        theme_page = 1;
        new DiscoverListThread(getActivity(), handler, theme_page, 10, DiscoverListThread.MY_ARTICLE, 0, false).start();
    }


    @Override
    public void onLoad(PullableListView view) {
        if (!HttpComm.isNetworkAvalible(getActivity())) {
            view.finishLoading();
        } else if (theme_page < theme_total_page) {
            // Example: theme_page 1 and theme_total_page 3 request page 2; once page 3 is reached
            // the else branch reports the end. mark is set after start, but the reply goes through
            // the handler's queue, so it is not handled while onLoad is still running on that
            // thread.
            new DiscoverListThread(getActivity(), handler, ++theme_page, 10, DiscoverListThread.MY_ARTICLE, 0, false).start();
            mark = LOADING;
        } else {
            view.loadfinish();
        }
    }
}
