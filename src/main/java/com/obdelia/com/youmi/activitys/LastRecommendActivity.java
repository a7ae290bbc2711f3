/*
 * Shows a recommendation page for one book, chosen by the "lastArticleid" extra: the author's
 * avatar and name, the chapter name passed in, and a grid of recommended books, plus entries for
 * comments, rewarding the author and sharing. onCreate starts LastRecommendTask, whose callback
 * fills the header and the grid, and a ShubenxinxiyeThread whose loaded book info the share button
 * reuses. When that info is not loaded yet, sharing fetches it on a background thread, stores it
 * in fields and posts message 999 so mHandler opens the share screen. The reward dialog keeps the
 * chosen amount in money until confirm passes it to SupportAuthorLastTask after a network check
 * and a login check.
 */
package com.obdelia.com.youmi.activitys;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.obdelia.base.common.NetType;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.adapters.LastRecommendAdapter;
import com.obdelia.com.beans.LastRecommend;
import com.obdelia.com.beans.RecommendBook;
import com.obdelia.com.beans.Shubenxinxiye;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.LastRecommendTask;
import com.obdelia.com.task.SupportAuthorLastTask;
import com.obdelia.com.threads.ShubenxinxiyeThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.CircleImageView;
import com.obdelia.com.view.CustomGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 小编推荐界面：作者信息、推荐书籍以及评论、打赏、分享入口
 */
public class LastRecommendActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Page name reported to MobclickAgent in onResume and onPause; both calls must use the same
     * string so start and end pair up.
     */
    private final String mPageName = "LastRecommendActivity";
    //推荐书籍集合
    private ArrayList<RecommendBook> recommendbookList = null;
    //作者头像
    private CircleImageView userlogo;
    //返回、进入书架按钮
    private Button preBtn, goShelfBtn;
    //推荐书籍适配器
    private LastRecommendAdapter mAdapter;
    //gridview
    private CustomGridView mGridView;
    /**
     * money is "50" whenever the dialog opens, to match the 50 option it highlights.
     * It holds the amount as a string and is passed to the reward task unchanged.
     */
    private String chaptername, articleid, authorId, money = "50";
    //打赏对话框
    private Dialog dashangDialog;
    private TextView authorname, chaptertv, moretv;
    private RelativeLayout booklayout;
    private LinearLayout pinlunlayout, dashanglayout, sharelayout;
    //图片加载
    private ImageLoader mImageLoader = null;
    private DisplayImageOptions options, imageOptions;
    /**
     * One listener instance serves every avatar load; it only adds the fade-in, since display
     * options come from options.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    /**
     * Started in onCreate; once its sbxxy field is non-null, the share button takes the title and
     * cover from it without another request.
     */
    private ShubenxinxiyeThread sbxxyth;
    /**
     * Written by the share button's background thread and read by mHandler when message 999
     * arrives, so they are set before the message is sent.
     */
    protected String bookname, booklogo, description, sortname;
    /**
     * Built as a field while the activity is created on the main thread, so the no-argument
     * Handler binds to the main looper and handleMessage runs there, which lets it start an
     * activity after a background fetch.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 999) {
                //书籍信息获取后打开分享界面
                int type = msg.obj instanceof Integer ? (Integer) msg.obj : 1;
                Intent intent = new Intent(getApplicationContext(), ShareBottomActivity.class);
                intent.putExtra("aid", articleid);
                // nextInt(10) yields an index from 0 to 9 into shareStrings, so that array needs
                // at least ten entries.
                intent.putExtra("message", BaseReadBook.shareStrings[new Random().nextInt(10)]);
                intent.putExtra("title", bookname);
                intent.putExtra("bookcover", booklogo);
                if (type == 2)
                    intent.putExtra("type", "2");
                else
                    intent.putExtra("type", "1");
                startActivity(intent);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 初始化控件
     */
    public void initView() {

        //返回
        preBtn = (Button) findViewById(R.id.prebtn);
        //进入书架界面
        goShelfBtn = (Button) findViewById(R.id.gotobookshelfbtn);
        //作者头像
        userlogo = (CircleImageView) findViewById(R.id.authorlogo);
        //作者昵称
        authorname = (TextView) findViewById(R.id.authornametv);
        //对应章节
        chaptertv = (TextView) findViewById(R.id.chapterinfotv);
        //该小标题下面的gridview
        mGridView = (CustomGridView) findViewById(R.id.gridview);
        //更多
        moretv = (TextView) findViewById(R.id.more);
        //评论、打赏、分享按钮
        pinlunlayout = (LinearLayout) findViewById(R.id.pinglunlayout);
        dashanglayout = (LinearLayout) findViewById(R.id.dashanglayout);
        sharelayout = (LinearLayout) findViewById(R.id.sharelayout);
        //推荐书籍区域
        booklayout = (RelativeLayout) findViewById(R.id.booklayout);

        //设置监听

        preBtn.setOnClickListener(this);
        // Every control shares this activity as its listener, and onClick tells them apart by
        // comparing the view reference with these fields, so a new clickable view needs both a
        // listener here and a branch there.
        goShelfBtn.setOnClickListener(this);
        userlogo.setOnClickListener(this);
        moretv.setOnClickListener(this);
        pinlunlayout.setOnClickListener(this);
        dashanglayout.setOnClickListener(this);
        sharelayout.setOnClickListener(this);

        // Item clicks go to onItemClick, which indexes recommendbookList by grid position.
        mGridView.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v == preBtn) {
            finish();
        } else if (v == goShelfBtn) {
            //进入书架
            Intent intent = new Intent(LastRecommendActivity.this, MainActivity.class);
            // Passes the bookshelf tab id as the "id" extra, and the finish below drops this
            // screen so back from the shelf does not return here.
            intent.putExtra("id", R.id.main_bookshelf);
            startActivity(intent);
            finish();
        } else if (v == pinlunlayout) {
            //评论按钮
            Intent intent = new Intent(LastRecommendActivity.this, PinglunActivity.class);
            intent.putExtra("articleId", articleid);
            startActivity(intent);
        } else if (v == dashanglayout) {
            //打赏
            dashangDialog = CommonUtils.dashangDialog(LastRecommendActivity.this, "写得很棒嘛，赏TA些银子吧！", "诏告天下");
            // These views are looked up in the dialog returned by CommonUtils.dashangDialog, not
            // in the activity layout; the dialog is built anew on each tap, so the listeners below
            // bind to fresh views every time.
            LinearLayout fiftyBtn = (LinearLayout) dashangDialog.findViewById(R.id.fiftybtn);
            LinearLayout hundredBtn = (LinearLayout) dashangDialog.findViewById(R.id.hundredbtn);
            LinearLayout fivehundredBtn = (LinearLayout) dashangDialog.findViewById(R.id.fivehundredbtn);
            LinearLayout thousandBtn = (LinearLayout) dashangDialog.findViewById(R.id.thousandbtn);
            final TextView fiftytv = (TextView) dashangDialog.findViewById(R.id.fiftytv);
            final TextView hundredtv = (TextView) dashangDialog.findViewById(R.id.hundredtv);
            final TextView fivehundredtv = (TextView) dashangDialog.findViewById(R.id.fivehundredtv);
            final TextView thousandtv = (TextView) dashangDialog.findViewById(R.id.thousandtv);
            final EditText input = (EditText) dashangDialog.findViewById(R.id.edit);
            // Each opening shows 50 highlighted, so it sets money to 50 too.
            money = "50";
            // Example: format fills %s with 50, giving "写得很好，朕打赏50点券" as the default text for the
            // preselected amount.
            input.setText(String.format("写得很好，朕打赏%s点券", 50));
            fiftytv.setTextColor(getResources().getColor(R.color.red_text));
            Button button = (Button) dashangDialog.findViewById(R.id.confirmbutton);
            // Each amount option sets money to its value, rewrites the input text and makes its
            // own label red with the pressed background while resetting the other three to gray
            // and normal, so one option shows as chosen at a time.
            fiftyBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    money = "50";
                    input.setText(String.format("写得很好，朕打赏%s点券", 50));
                    fiftytv.setTextColor(getResources().getColor(R.color.red_text));
                    hundredtv.setTextColor(getResources().getColor(R.color.gray_text));
                    fivehundredtv.setTextColor(getResources().getColor(R.color.gray_text));
                    thousandtv.setTextColor(getResources().getColor(R.color.gray_text));
                    fiftyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                    hundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    fivehundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    thousandBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                }
            });
            // Same pattern for 100: money becomes "100" and the text reads "写得很好，朕打赏100点券".
            hundredBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    money = "100";
                    input.setText(String.format("写得很好，朕打赏%s点券", 100));
                    hundredtv.setTextColor(getResources().getColor(R.color.red_text));
                    fiftytv.setTextColor(getResources().getColor(R.color.gray_text));
                    fivehundredtv.setTextColor(getResources().getColor(R.color.gray_text));
                    thousandtv.setTextColor(getResources().getColor(R.color.gray_text));
                    hundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                    fiftyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    fivehundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    thousandBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                }
            });
            fivehundredBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    money = "500";
                    input.setText(String.format("写得很好，朕打赏%s点券", 500));
                    fivehundredtv.setTextColor(getResources().getColor(R.color.red_text));
                    hundredtv.setTextColor(getResources().getColor(R.color.gray_text));
                    fiftytv.setTextColor(getResources().getColor(R.color.gray_text));
                    thousandtv.setTextColor(getResources().getColor(R.color.gray_text));
                    fivehundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                    fiftyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    hundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    thousandBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                }
            });
            // Same pattern for 1000; the four handlers must stay in step, since each one resets
            // the other three by name.
            thousandBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    money = "1000";
                    input.setText(String.format("写得很好，朕打赏%s点券", 1000));
                    thousandtv.setTextColor(getResources().getColor(R.color.red_text));
                    hundredtv.setTextColor(getResources().getColor(R.color.gray_text));
                    fiftytv.setTextColor(getResources().getColor(R.color.gray_text));
                    fivehundredtv.setTextColor(getResources().getColor(R.color.gray_text));
                    thousandBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                    fiftyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    hundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    fivehundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                }
            });
            // Confirm sends money, not the input text; whatever the user types into the field is
            // not read here.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty amount shows a prompt and keeps the dialog open instead of sending.
                    if (TextUtils.isEmpty(money)) {
                        ViewUtils.toastOnUI(LastRecommendActivity.this, "请选择要打赏的金额", Toast.LENGTH_SHORT);
                    } else {
                        // The dialog is cancelled first so it is not left open while
                        // dashangRedPacket runs its checks or redirects to login.
                        dashangDialog.cancel();
                        dashangRedPacket(money, articleid);
                    }
                }
            });
        } else if (v == sharelayout) {
            //分享
            if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                ViewUtils.toastOnUI(LastRecommendActivity.this, this.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
                return;
            }
            // Reuses book info the loader thread already fetched; this path always sends type "1".
            if (sbxxyth.sbxxy != null) {
                Intent intent = new Intent(getApplicationContext(), ShareBottomActivity.class);
                Random r = new Random();
                int i = r.nextInt(10);
                intent.putExtra("aid", articleid);
                intent.putExtra("message", BaseReadBook.shareStrings[i]);
                intent.putExtra("title", sbxxyth.sbxxy.getTitle());
                intent.putExtra("bookcover", sbxxyth.sbxxy.getBook_logo());
                intent.putExtra("type", "1");
                startActivity(intent);
                return;
            }
            // A still-running loader thread gets an interrupt before a fresh request is made here;
            // interrupt only sets its interrupt flag, and whether it stops depends on that
            // thread's code.
            if (sbxxyth.isAlive()) {
                sbxxyth.interrupt();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request runs on its own thread; results go into fields and message 999
                    // hands control back to mHandler on the main thread. A null result ends
                    // silently with no message and no feedback.
                    final Shubenxinxiye shuben = HttpImpl.Shubenxinxiye(LastRecommendActivity.this, articleid, null);
                    if (shuben != null) {
                        bookname = shuben.getTitle();
                        booklogo = shuben.getBook_logo();
                        description = shuben.getDescription();
                        sortname = shuben.getSortname();
                        mHandler.sendEmptyMessage(999);
                    }
                }
            }).start();

        } else if (v == userlogo) {
            //作者头像
            Intent intent = new Intent(this, FriendCenterActivity.class);
            // authorId is filled by dataCallBack, so a tap before that callback runs passes a null
            // "userId".
            intent.putExtra("userId", authorId);
            startActivity(intent);
        }
    }

    /**
     * Checks run in order, network then login, each returning early; only when both pass is the
     * reward task started.
     */
    private void dashangRedPacket(String amount, String id) {
        //网络检测
        if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
            ViewUtils.toastOnUI(LastRecommendActivity.this, this.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
            return;
        }
        // Both a logged-in user and a uid are required; otherwise the login screen opens with the
        // tag "LOGINTAG".
        if (BookApp.getLoginUser() == null || BookApp.getLoginUser().getUid() == null) {
            CommonUtils.goToLogin(LastRecommendActivity.this, "LOGINTAG");
            return;
        }
        // amount is one of "50", "100", "500" or "1000" as chosen in the dialog.
        new SupportAuthorLastTask(LastRecommendActivity.this, id, amount).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation for this screen; onPause sets the matching exit animation.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        setContentView(R.layout.last_recommend_layout);
        // Registers with CloseActivity; onDestroy removes it again so the two calls stay paired.
        CloseActivity.add(LastRecommendActivity.this);
        //初始化控件
        initView();
        //获取文章id以及对应章节的名字
        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, and a null articleid is then passed
        // unchanged to the task and the thread below.
        try {
            articleid = intent.getStringExtra("lastArticleid");
            chaptername = intent.getStringExtra("chaptername");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //获取小编详细推荐
        new LastRecommendTask(LastRecommendActivity.this, articleid, dataCallBack).execute();
        //获取文章信息
        sbxxyth = new ShubenxinxiyeThread(this, mHandler, articleid, null);
        // Started here and never restarted; the share branch of onClick reads its sbxxy field and
        // its isAlive state.
        sbxxyth.start();

        //配置作者头像图片加载
        mImageLoader = ImageLoader.getInstance();
        // Avatar options: usercentericon_nan stands in while loading, for an empty URI and on
        // failure; RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and images are
        // cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.usercentericon_nan).showImageForEmptyUri(R.drawable.usercentericon_nan).showImageOnFail(R.drawable.usercentericon_nan).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        //推荐书籍封面图片
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_cover) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.default_cover)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.default_cover)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//图片缩放
                .build();//构建完成

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so a 999 posted by a late share fetch cannot open the share
        // screen after this activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        CloseActivity.remove(LastRecommendActivity.this);
    }

    /**
     * 数据回调
     */
    DataCallBack<LastRecommend> dataCallBack = new DataCallBack<LastRecommend>() {

        @Override
        public void callBack(LastRecommend data) {
            // Stored for the avatar click, which passes it to FriendCenterActivity.
            authorId = data.getUserid();
            chaptertv.setText(chaptername);
            authorname.setText("作者：" + data.getNickname());
            // A non-empty logo URL is loaded remotely with the fade-in listener; an empty one
            // falls back to a local drawable.
            if (!TextUtils.isEmpty(data.getLogo())) {
                mImageLoader.displayImage(data.getLogo(), userlogo, options, animateFirstListener);
            } else {
                if (data.getSex().equals("1")) {
                    userlogo.setImageResource(R.drawable.usercentericon_nan);
                } else if (data.getSex().equals("2")) {
                    userlogo.setImageResource(R.drawable.usercentericon_nan);
                } else {
                    userlogo.setImageResource(R.drawable.usercentericon_nan);
                }
            }

            recommendbookList = data.getRbList();
            // A null list hides the whole recommendation area and sets no adapter, so the grid has
            // no items to click.
            if (recommendbookList == null) {
                booklayout.setVisibility(View.GONE);
            } else {
                mAdapter = new LastRecommendAdapter(LastRecommendActivity.this, recommendbookList, imageOptions, mImageLoader);
                mGridView.setAdapter(mAdapter);
            }
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
            ViewUtils.toastOnUI(LastRecommendActivity.this, this.getResources().getString(R.string.network_err), Toast.LENGTH_SHORT);
            return;
        }
        // position indexes the same list the adapter was built from, so it matches the tapped
        // cover.
        String artid = recommendbookList.get(position).getArticleid();
        String cover = recommendbookList.get(position).getBookurl();
        Intent intent = new Intent(this, NovelDetailedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Articleid", artid);
        bundle.putString("bookLogo", cover);
        // The book id and cover travel inside a Bundle under "newbook", not as direct extras, so
        // the detail screen must read them from that bundle.
        intent.putExtra("newbook", bundle);
        startActivity(intent);

    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so every listener instance shares it; Collections.synchronizedList makes each
         * call lock the list for callbacks from loader threads, and it grows by one entry per new
         * URI for the life of the process.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Fade in for 500 ms only the first time a URI is shown in this process; later
                // loads of the same image, from cache for example, appear without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Back finishes the screen before the default key handling runs; other keys keep it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Exit animation paired with the one set in onCreate, applied as this screen is paused.
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_right_out);
        // Page end is reported before onPause, mirroring the order of onPageStart and onResume in
        // onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

}
