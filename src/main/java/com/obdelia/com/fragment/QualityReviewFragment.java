/*
 * Shows a paged list of quality reviews, with pull-down refresh and pull-up load-more.
 * onCreateView shows a loading layout with a random saying, binds QualityReviewAdapter and starts
 * a QualityReviewThread for page 1. Later threads come from onRefresh (page 1) or onLoad (the next
 * page), and each first sets mark so that MainHandler knows how to apply the result. MainHandler
 * holds the fragment weakly. For message 444 it replaces the list on init or refresh, or appends
 * to it on load, and takes the total page count from arg2; message 333 shows msg.obj as a toast.
 * getInstance shares one static instance, and the static isbackReply decides in onResume whether
 * the adapter is set again.
 */
package com.obdelia.com.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.obdelia.com.R;
import com.obdelia.com.adapters.QualityReviewAdapter;
import com.obdelia.com.beans.QualityReviewBean;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.threads.QualityReviewThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;
import com.obdelia.com.youmi.activitys.BookApp;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;

@SuppressLint("ValidFragment")
public class QualityReviewFragment extends Fragment  implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener, PullableListView.OnLoadListener{



    public QualityReviewAdapter adapter;
    private final String mPageName="QualityReviewFragment";
    private RelativeLayout mainlLayout,loadinglayout;
    /**
     * mark holds one of INIT, REFRESH or LOADING, which are instance fields used as constants.
     * page is the last page requested, pageSixe is the page size, and tot_page is the total from
     * the latest non-empty result, 0 until one arrives.
     */
    private int mark=1,INIT=1,REFRESH=2,LOADING=3,page=1,pageSixe=10,tot_page;
    private ArrayList<QualityReviewBean> list=new ArrayList<QualityReviewBean>();
    private PullableListView listView;
    private PullToRefreshLayout listLayout,refreshingLayout;

    private DisplayImageOptions options = null;
    private ImageLoader mImageLoader = null;
    /**
     * Created with the fragment, so results from any thread are applied on the constructing
     * thread's looper.
     */
    private MainHandler handler=new MainHandler(this);
    private static QualityReviewFragment fragment = null;
    /*设置单例模式*/
    public static QualityReviewFragment getInstance() {
        if (fragment == null) {
            synchronized (QualityReviewFragment.class) {
                if (fragment == null) {
                    fragment = new QualityReviewFragment();
                }
            }
        }
        return fragment;
    }



    /**
     * Asks for the current page with the IS_INIT flag. mark still holds its initial value INIT, so
     * the handler treats the result as the first load.
     */
    private void loadDatas(){
        new QualityReviewThread(getActivity(), null, handler, page, pageSixe,1,QualityReviewThread.IS_INIT,
                BookApp.isControlDiscover).start();
    }



    public void initView(View v) {
        mainlLayout = (RelativeLayout) v.findViewById(R.id.mianlayout);
        loadinglayout = (RelativeLayout) v.findViewById(R.id.loadingLaoyut);
        listView = (PullableListView) v.findViewById(R.id.list_view_pinglun);
        listLayout = (PullToRefreshLayout) v.findViewById(R.id.refresh_view);
        TextView wellKnowSaying = (TextView) loadinglayout.findViewById(R.id.wellKnowSaying);
        // Picks an index from 0 up to the length minus one, so each saying can be shown.
        int random = new Random().nextInt(Constants.WELL_KNOWN_SAYINGS.length);
        wellKnowSaying.setText(Constants.WELL_KNOWN_SAYINGS[random]);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View v) {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.qualityreviewr_layout, container, false);
        initView(view);
        // Looks up the same refresh_view id as listLayout, so ptrl and listLayout are the same
        // layout.
        PullToRefreshLayout ptrl = ((PullToRefreshLayout) view.findViewById(R.id.refresh_view));
        ptrl.setOnRefreshListener(this);

        mImageLoader=ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.usercentericon_nan)              // resource or drawable
                .showImageForEmptyUri(R.drawable.usercentericon_nan)          // resource or drawable
                .showImageOnFail(R.drawable.usercentericon_nan)                       // resource or drawable
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();


        adapter = new QualityReviewAdapter(getActivity(),options,mImageLoader);
        listView.setOnLoadListener(this);
        // The list stays hidden behind the loading layout until the first 444 message arrives.
        listLayout.setVisibility(View.GONE);
        loadinglayout.setVisibility(View.VISIBLE);

        // The request starts before setAdapter. The handler cannot run its result until this
        // method has returned on the main thread, so the adapter is in place before any result is
        // applied.
        loadDatas();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new PauseOnScrollListener(mImageLoader, true, false));

        return view;
    }

    @Override
    public void onLoad(PullableListView pullableListView) {

        // Without network, only the load footer is closed and page is left unchanged.
        if (!HttpComm.isNetworkAvalible(getActivity())) {
            pullableListView.finishLoading();
        }else{
            // page is increased before it is sent. Example: at page 2 with tot_page 3, page 3 is
            // requested; at page 3 the footer is finished with "no more". While tot_page is still
            // 0, no load is sent.
            if (page < tot_page) {
                mark=LOADING;
                new QualityReviewThread(getActivity(), null, handler, ++page, pageSixe,1,0, BookApp.isControlDiscover).start();
            } else {
                Toast.makeText(getActivity(), "已无更多", Toast.LENGTH_SHORT).show();
                pullableListView.loadfinish();
            }
        }

    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd(mPageName);
        super.onPause();
        // Clears isbackReply so that the next resume sets the adapter again, and sets
        // BookApp.isControlDiscover, which the next thread is given.
        isbackReply = false;
        BookApp.isControlDiscover = true;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The layout is kept so the handler can end its refresh animation. Without network, no
        // request is sent and the refresh ends at once.
        refreshingLayout=pullToRefreshLayout;
        // The layout is saved before the network check, so refreshingLayout is set by the time a
        // result arrives.
        if (HttpComm.isNetworkAvalible(getActivity())) {
            mark=REFRESH;
            // A refresh always asks for page 1 with IS_REFRESH, whatever page had been reached.
            new QualityReviewThread(getActivity(), null, handler, 1, pageSixe, 1,QualityReviewThread.IS_REFRESH,BookApp.isControlDiscover).start();
        } else {
            pullToRefreshLayout.refreshFinish(1);
        }

    }
    private static class MainHandler extends Handler {
        private final WeakReference<QualityReviewFragment> mFragment;

        public MainHandler(QualityReviewFragment fragment) {
            mFragment = new WeakReference<QualityReviewFragment>(fragment);
        }
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // If the fragment has already been collected, the message is dropped.
            QualityReviewFragment theFragment = mFragment.get();
            if (theFragment != null) {
                if(msg.what==333) {
                    Toast.makeText(theFragment.getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
                }else if(msg.what==444){

                    if(theFragment.mark==theFragment.INIT){
                        theFragment.loadinglayout.setVisibility(View.GONE);
                        theFragment.listLayout.setVisibility(View.VISIBLE);
                        // The message's list replaces list. tot_page changes only for a non-empty
                        // result, so an empty first load leaves it at 0 and the footer is
                        // finished.
                        theFragment.list=(ArrayList<QualityReviewBean>) msg.obj;
                        if(theFragment.list.size()>0){
                            theFragment.adapter.BindData(theFragment.list);
                            theFragment.adapter.notifyDataSetChanged();
                            theFragment.tot_page=msg.arg2;
                        }
                        // Example: tot_page 1 with page 1 means there is no further page, so the
                        // load footer is closed at once.
                        if(theFragment.tot_page==0||theFragment.page==theFragment.tot_page){
                            theFragment.listView.loadfinish();
                        }

                    }else if(theFragment.mark==theFragment.REFRESH){
                        theFragment.loadinglayout.setVisibility(View.GONE);
                        theFragment.listLayout.setVisibility(View.VISIBLE);
                        // A refresh replaces the list, and ends the refresh animation even for an
                        // empty result.
                        theFragment.list=(ArrayList<QualityReviewBean>) msg.obj;
                        // page goes back to 1 so that the next load asks for page 2. For an empty
                        // result, tot_page keeps its earlier value.
                        theFragment.page=1;
                        if(theFragment.list.size()>0){
                            theFragment.adapter.BindData(theFragment.list);
                            theFragment.adapter.notifyDataSetChanged();
                            theFragment.tot_page=msg.arg2;
                        }
                        theFragment.refreshingLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    }else if(theFragment.mark==theFragment.LOADING){
                        theFragment.loadinglayout.setVisibility(View.GONE);
                        theFragment.listLayout.setVisibility(View.VISIBLE);
                        // Appends the new page to list, the object last passed to BindData, and
                        // refreshes the adapter before closing the load footer.
                        theFragment.list.addAll((ArrayList<QualityReviewBean>) msg.obj);
                        if(theFragment.list.size()>0){
                            theFragment.adapter.notifyDataSetChanged();
                            theFragment.tot_page=msg.arg2;
                            theFragment.listView.finishLoading();
                        }

                    }

                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        // While isbackReply is true, the current adapter stays attached; otherwise it is set on
        // the list again on every resume.
        if(!isbackReply){
            listView.setAdapter(adapter);
        }
        CommonUtils.setWhiteBackgroundByDayOrNight(getActivity(), mainlLayout);
        // A getMrnt value of 1 selects the night_mode_bg divider; any other value selects the
        // jiange drawable. Both dividers are 6 pixels high.
        if (LocalStore.getMrnt(getActivity()) == 1) {
            listView.setDivider(getResources().getDrawable(R.color.night_mode_bg));
            listView.setDividerHeight(6);
        } else {
            listView.setDivider(getResources().getDrawable(R.drawable.jiange));
            listView.setDividerHeight(6);
        }

    }

    /**
     * Static, so it is shared by every instance. onResume reads it and onPause sets it back to
     * false.
     */
    public static boolean isbackReply = false;
}
