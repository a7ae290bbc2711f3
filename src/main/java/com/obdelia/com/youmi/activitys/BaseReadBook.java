/*
 * Base activity for a book-reading screen. It sizes three page bitmaps to the display, lets a
 * BookPageFactory draw text into them through matching canvases, and hands them to a PageWidget;
 * refresh() repeats that redraw after any font, spacing or background change. Reader preferences
 * (night flag, background index, font size, brightness, text range) are read from LocalStore on
 * start and written back from the menus. onCreate finds views and wires listeners first, lets the
 * subclass set aid in getIntentParams, measures the screen so InitSetting can allocate
 * screen-sized bitmaps, and only then starts the book-info thread and the red-package task.
 * Background work reports to the shared handler, which, while the activity is running, passes each
 * message to the subclass hook handlerMessage and then handles codes 1 (falling red package), 999
 * (open share screen) and 555 (comment line).
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obdelia.base.common.NetType;
import com.obdelia.base.openapi.QZoneAble;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.R;
import com.obdelia.com.beans.Shubenxinxiye;
import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.beans.User;
import com.obdelia.com.common.ChangeDayOrNight;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.common.ReadBookShareListener;
import com.obdelia.com.common.Util;
import com.obdelia.com.fragment.BookShelfFragment;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.task.RedPackageControllerTask;
import com.obdelia.com.task.SupportAuthorLastTask;
import com.obdelia.com.threads.CommentThread;
import com.obdelia.com.threads.GetAutoOrderThread;
import com.obdelia.com.threads.ShubenxinxiyeThread;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.utils.DisplayUtil;
import com.obdelia.com.utils.MySharedPreferences;
import com.obdelia.com.utils.ScreenBrightnessTool;
import com.obdelia.com.utils.UIThreadHandler;
import com.obdelia.com.view.BookPageFactory;
import com.obdelia.com.view.PageWidget;
import com.obdelia.com.view.PageWidgetFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Random;

/**
 * Concrete readers supply getIntentParams and may override handlerMessage. Views registered with
 * this in initEvent (back, add-mark, bookmark, the text-size buttons, read_yy3 and the
 * download-all row) are dispatched to the onClick(View) of the concrete activity.
 */
public abstract class BaseReadBook extends QZoneAble implements OnClickListener {

    /**
     * Page name passed to the analytics page start in onResume and page end in onPause.
     */
    private final String mPageName = "BaseReadBook";
    /**
     * Passed to CommonUtils.goToLogin as the origin tag when a tip needs a logged-in user.
     */
    private String TAG = "BaseReadBook";

    /**
     * Called once in onCreate after the views and listeners exist. aid must be set here, because
     * the book-info thread is created with aid right afterwards, and every intent, thread and
     * preference key below reads it.
     */
    protected abstract void getIntentParams(Intent intent);

    /**
     * Template with one %s slot. The dialogs pass an int, so String.format(DASHANG_TEXT, 100) puts
     * 100 where %s stands.
     */
    public static final String DASHANG_TEXT = "写得很好，朕打赏%s点券";
    /**
     * Book id shared by every screen started from here and by the info, comment and auto-order
     * threads. It is also the preference key that records the day the red package was last opened.
     */
    public String aid;
    /**
     * Copied from the WEB intent extra in onCreate and passed on unchanged to the catalogue
     * screen.
     */
    public String isFromWeb;
    private String uid;
    /**
     * Refreshed from BookApp.getLoginUser() on every resume.
     */
    User user;
    private String bookname;
    private String booklogo;
    private String description;
    private boolean isShare = false;
    /**
     * Created by PageWidgetFactory in InitSetting at screen size. Its cgbg is kept in step with
     * the factory's when a day background is picked from the radio group.
     */
    public PageWidget mPageWidget;
    /**
     * Pages for the current, next and back side, each sw x sh. InitSetting allocates them, refresh
     * redraws them, and onDestroy recycles them.
     */
    public Bitmap mCurPageBitmap, mNextPageBitmap, mBackPageBitmap;
    /**
     * Each canvas wraps the bitmap of the same name, so the factory drawing on a canvas fills that
     * bitmap.
     */
    public Canvas mCurPageCanvas, mNextPageCanvas, mBackPageCanvas;
    /**
     * Null until InitSetting runs. The listeners that call getPagefactory() can only fire after
     * onCreate has finished, so they see it set.
     */
    public BookPageFactory pagefactory;
    /**
     * Lets share code read the current aid and overwrite bookname, which the 999 handler branch
     * later sends as the share title.
     */
    public ReadBookShareListener readBookShareListener = new ReadBookShareListener() {
        public String getAId() { return aid; }
        public void setShareContent(String content) { bookname = content; }
    };
    /**
     * All are loaded once in initAnimation and the same instances are reused on every show and
     * hide. A listener set on one, as on animationins, therefore stays until it is replaced.
     */
    public Animation animationin, animationout, animationins, animationouts,
            animationinMore, animationoutMore, animationslowlyins,
            animationInShare, animationOutShare;
    private Animation fadeIn;
    private AlphaAnimation fadeOut;
    public TextView tv_back;
    /**
     * Default display size in pixels, filled by screenMeasure before InitSetting. It sizes the
     * page bitmaps and the fall distance of the red package.
     */
    public int sw, sh;
    /**
     * Index of the chosen day background, 0 to 4 from the radio group. In night mode it keeps the
     * stored day index while the page uses background 5.
     */
    public int nowbgid = 0;
    public RelativeLayout readbookLayout, fiveHundredLayout, bookDetailedlayout,
            oneHundredLayout, fiftyLayout, oneThousandLayout, downAlllayout, yy3,
            orderAlllayout, pinglunHudonglayout, centerview;
    public LinearLayout morelayout;
    public LinearLayout shareToolsLayout;
    public LinearLayout dashangLayout;
    public RelativeLayout bottomMenuLayout, topLayout,
            autoOrderlayout;
    public ImageView supportAuthor,
            bookmarkBtn, dayOrNightBtn, pinglunBtn, dashangBtn, settingsBtn,
            addMark, muluBtn, monthTicket, sl_new,
            detailBtn, autoOrderImg, iv_line_shen;
    private ImageView smallView;
    private ImageView hotpackge;
    public TextView jpTex, titleTx;
    /**
     * nowly points at the panel doGone must close. It starts as readSettingsLayout and is set to
     * that view again whenever the settings button opens it.
     */
    public LinearLayout nowly, themebackgroudlayout, readSettingsLayout;
    public LinearLayout rl_dibu;
    public LinearLayout rly1, rly2, rly3, rly5;
    public RadioGroup group;
    public RadioGroup rdbgRG;
    public SeekBar readjpseek, readlightseek, readTextsizeseek;
    public RelativeLayout showly1, showly2, showly3;
    private Button realPageButton, coverpageButton;
    public Button moreBtn, btnML, shareBtn;
    private ImageView bottomShowCommentView;
    private TextView commentView;
    ImageView btnReadTextSizeplus,
            btnReadTextSizedecrease;
    public Button btnReadjp1,
            btnReadjp2;

    public RadioButton rdbg1, rdbg2, rdbg3, rdbg4, rdbg5, rdbg6, rdbg7;
    public ImageButton iv_back;
    private RelativeLayout help;

    public ImageView iv_1, iv_2, iv_3, iv_4, iv_5;

    public ImageView iv_dayornight1, iv_dayornight2, iv_dayornight3;


    /**
     * Book-info fetch started in onCreate. Its sbxxy field stays null until the fetch succeeds;
     * the share, red-package and detail handlers test it before reading it.
     */
    private ShubenxinxiyeThread sbxxyth;

    private ScreenBrightnessTool screenBrightnessTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in transition for this screen; onPause sets the matching slide-out.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // Registered here and removed in onDestroy.
        CloseActivity.add(this);
        // Lets the handler pass messages to handlerMessage until onDestroy clears it.
        isRunning = true;
        setContentView(R.layout.readbook_new);
        isFromWeb = getIntent().getStringExtra("WEB");
        // initView must run before initEvent, firstGuide and InitSetting, because they all use the
        // view fields it fills.
        screenSetting();
        initAnimation();
        initView();
        initEvent();
        firstGuide();
        screenBrightnessSetting();
        shareInit();

        // aid becomes available here. screenMeasure must come before InitSetting, whose bitmaps
        // and widget use sw and sh.
        getIntentParams(getIntent());
        screenMeasure();
        InitSetting();

        // Runs the book-info fetch off the main thread and reports through handler.
        sbxxyth = new ShubenxinxiyeThread(this, handler, aid, null);
        sbxxyth.start();
        NovelDetailedActivity.isFromCityOrReadpage = true;

        // The task's result goes to dataCallBack, which may schedule message 1 and with it the
        // falling red package.
        new RedPackageControllerTask(this, dataCallBack).execute();
    }

    /**
     * Allocates the page widget, the three page bitmaps with their canvases, and the page factory.
     * It then syncs the seek bars with the stored values and installs the seek, radio, night and
     * menu-button listeners.
     */
    private void InitSetting() {
        mPageWidget = PageWidgetFactory.createPageWidget(this, sw, sh);
        // ARGB_4444 takes two bytes per pixel, so at 1080 x 1920 each of the three bitmaps needs
        // 1080*1920*2 = 4,147,200 bytes.
        setmCurPageBitmap(Bitmap.createBitmap(sw, sh,
                Bitmap.Config.ARGB_4444));
        setmNextPageBitmap(Bitmap.createBitmap(sw, sh,
                Bitmap.Config.ARGB_4444));
        setmBackPageBitmap(Bitmap.createBitmap(sw, sh,
                Bitmap.Config.ARGB_4444));
        // Mrnt is the night flag: 1 means night and 0 means day, as the toggle in
        // setMenuButtonInit writes it.
        if (LocalStore.getMrnt(this) == 1) {
            readbookLayout.setBackgroundResource(R.color.transparent);
        }
        setmCurPageCanvas(new Canvas(getmCurPageBitmap()));
        setmNextPageCanvas(new Canvas(getmNextPageBitmap()));
        setmBackPageCanvas(new Canvas(getmBackPageBitmap()));

        // readjpseek and jpTex are handed to the factory here, so initView must have found them
        // before InitSetting runs.
        setPagefactory(new BookPageFactory(this, sw, sh, 32, readjpseek,
                jpTex));

        // The stored font size goes to the factory and also to the size seek bar, so the bar
        // starts where the text is. setProgress does not fire onStopTrackingTouch, so this sync
        // neither redraws nor saves again.
        getPagefactory().applyFontSize(LocalStore.getFontsize(this));
        // The brightness bar starts at the stored value. When the user releases the bar at 0, its
        // listener stores 5 instead.
        readlightseek.setProgress(LocalStore.getMrld(this));
        readTextsizeseek.setProgress(LocalStore.getFontsize(this));
        // The listeners are installed only after the starting values are set.
        setSeekInint();
        setRadioInit();
        DayOrNightSetting();
        setMenuButtonInit();

    }

    /**
     * Night (flag 1) shows the day-button image, hides the day backgrounds, and gives both the
     * factory and the widget background 5, while nowbgid keeps the stored day choice. Day applies
     * the stored background to the factory and shows the background list.
     */
    private void DayOrNightSetting() {
        if (LocalStore.getMrnt(this) == 1) {

            {
                dayOrNightBtn.setImageResource(R.drawable.menu_read_day_button);
                themebackgroudlayout.setVisibility(View.GONE);
                ChangeDayOrNight.SettingStyle(1);
                getPagefactory().cgbg(5);
                mPageWidget.cgbg(5);
            }
            nowbgid = LocalStore.getMrbg(this);
        } else {

            getPagefactory().cgbg(LocalStore.getMrbg(this));
            getPagefactory().cgbg(LocalStore.getMrbg(this));
            {
                dayOrNightBtn
                        .setImageResource(R.drawable.menu_read_night_button);
                themebackgroudlayout.setVisibility(View.VISIBLE);
                ChangeDayOrNight.SettingStyle(0);
            }
        }
    }

    /**
     * Width and height of the default display in pixels, for example 1080 and 1920 in portrait;
     * with that height setHotBag's fall starts 1620 px above the package's resting place.
     */
    private void screenMeasure() {
        Display display = getWindowManager().getDefaultDisplay();
        sw = display.getWidth();
        sh = display.getHeight();
    }

    private void shareInit() {
        findViewById(R.id.read_book_share_qq_button);
        findViewById(R.id.read_book_share_sina_button);
    }

    private void doChangeBg() {
    }


    /**
     * The share button draws an index with nextInt(10), giving 0 to 9, so this array must hold at
     * least ten messages or that tap throws ArrayIndexOutOfBoundsException.
     */
    public static String[] shareStrings = new String[] {
            "有些东西，并不是越浓越好，要恰到好处",
            "深深的话我们浅浅地说，长长的路我们慢慢地走", "孤独是上帝在提醒你，该充实自己了",
            "坚持就是犹疑着退缩着，还在往前走",
            "现在事，现在心，随缘即可；未来事，未来心，何须劳心",
            "人生最可怕的事，是一边后悔一边生活",
            "在不经意的时候，人们总会错过很多很多真正的美丽",
            "不要亏待每一份热情，不要讨好任何冷漠",
            "你只有读懂了生命之重，才能看淡时光之轻",
            "谁说蓝色就代表忧伤，看看天空和海洋"
    };

    /**
     * True from onCreate until onDestroy. When it is false the handler stops calling
     * handlerMessage but still runs its own branches for codes 1, 999 and 555.
     */
    private boolean isRunning;

    /**
     * Wires the night toggle, settings, comment, more, detail and tip buttons of the reading menu.
     */
    public void setMenuButtonInit() {
        dayOrNightBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Flag 0 to 1 switches to night, with background 5 and white comment text. Flag 1
                // to 0 returns to the stored day background and black text. The new flag is saved
                // before the redraw, so later getMrnt reads see it.
                if (LocalStore.getMrnt(BaseReadBook.this) == 0) {
                    MobclickAgent.onEvent(BaseReadBook.this, "bg_heiye");
                    dayOrNightBtn.setImageResource(R.drawable.menu_read_day_button);
                    ChangeDayOrNight.SettingStyle(1);
                    LocalStore.setMrnt(BaseReadBook.this, 1);
                    getPagefactory().cgbg(5);
                    commentView.setTextColor(Color.WHITE);
                } else {
                    MobclickAgent.onEvent(BaseReadBook.this, "bg_day");
                    dayOrNightBtn.setImageResource(R.drawable.menu_read_night_button);
                    ChangeDayOrNight.SettingStyle(0);
                    LocalStore.setMrnt(BaseReadBook.this, 0);
                    getPagefactory().cgbg(LocalStore.getMrbg(BaseReadBook.this));
                    commentView.setTextColor(Color.BLACK);
                }
                // The top and bottom menus vanish at once and only the more panel animates out.
                // refresh() then redraws the three pages with the new background.
                if (bottomMenuLayout.getVisibility() == View.VISIBLE) {
                    bottomMenuLayout.setVisibility(View.GONE);
                }
                if (topLayout.getVisibility() == View.VISIBLE) {
                    topLayout.setVisibility(View.GONE);
                }
                if (morelayout.getVisibility() == View.VISIBLE) {
                    morelayout.startAnimation(animationoutMore);
                    morelayout.setVisibility(View.GONE);
                }
                refresh();
            }
        });

        settingsBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Night mode hides the background choices, since the page stays on background 5.
                if (LocalStore.getMrnt(BaseReadBook.this) == 1) {
                    getPagefactory().cgbg(5);
                    themebackgroudlayout.setVisibility(View.GONE);
                } else {
                    themebackgroudlayout.setVisibility(View.VISIBLE);
                    // Checking the child at the stored index assumes the radio group's children
                    // are RadioButtons in background order 0, 1, 2 and so on. Checking it may also
                    // fire the radio listener, which stores and redraws the same index again.
                    getPagefactory().cgbg(LocalStore.getMrbg(BaseReadBook.this));
                    ((RadioButton) rdbgRG
                            .getChildAt(LocalStore.getMrbg(BaseReadBook.this)))
                            .setChecked(true);
                }
                // nowly is pointed at the settings panel so that doGone closes it along with the
                // other menus.
                readSettingsLayout.setVisibility(View.VISIBLE);
                readSettingsLayout.startAnimation(getFadeIn());
                nowly = readSettingsLayout;
                if (bottomMenuLayout != null
                        && bottomMenuLayout.getVisibility() == View.VISIBLE) {
                    bottomMenuLayout.setVisibility(View.GONE);
                }
                if (topLayout != null && topLayout.getVisibility() == View.VISIBLE) {
                    topLayout.setVisibility(View.GONE);
                }
                if (morelayout != null
                        && morelayout.getVisibility() == View.VISIBLE) {
                    morelayout.startAnimation(animationoutMore);
                    morelayout.setVisibility(View.GONE);
                }
                refresh();
            }
        });
        pinglunBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Comments are keyed by aid under the extra name articleId, the same extra that
                // the goto_comment and interaction-row listeners send.
                if (CommonUtils.isNetWorkAvailable(BaseReadBook.this)) {
                    Intent intent = new Intent(BaseReadBook.this,
                            PinglunActivity.class);
                    intent.putExtra("articleId", aid);
                    startActivity(intent);
                }
            }
        });
        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles on the current visibility. Both animations fill after, so their end
                // state stays drawn.
                if (morelayout.getVisibility() != View.VISIBLE) {
                    morelayout.startAnimation(animationinMore);
                    morelayout.setVisibility(View.VISIBLE);
                } else {
                    morelayout.startAnimation(animationoutMore);
                    morelayout.setVisibility(View.GONE);
                }
            }
        });

        detailBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is logged even when there is no network.
                MobclickAgent.onEvent(BaseReadBook.this,
                        "goto_detailed_inreadbook");
                if (CommonUtils.isNetWorkAvailable(BaseReadBook.this)) {
                    Intent intent = new Intent(BaseReadBook.this,
                            NovelDetailedActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Articleid", aid);
                    bundle.putInt("flag", 1);
                    // The cover URL is added only once the background fetch has filled sbxxy.
                    // Before that, the detail screen gets just the id and flag 1.
                    if (sbxxyth != null) {
                        if (sbxxyth.sbxxy != null) {
                            bundle.putString("bookLogo",
                                    sbxxyth.sbxxy.getBook_logo());
                        }
                    }
                    intent.putExtra("newbook", bundle);
                    startActivity(intent);
                }
            }
        });

        dashangBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. money is a field shared with the
                // R.id.dashang dialog, so each opening sets it to the 50 the dialog shows.
                dashangDialog = CommonUtils.dashangDialog(BaseReadBook.this,
                        "写得很棒嘛，赏TA些银子吧！", "诏告天下");
                final LinearLayout fiftyBtn = (LinearLayout) dashangDialog
                        .findViewById(R.id.fiftybtn);
                final LinearLayout hundredBtn = (LinearLayout) dashangDialog
                        .findViewById(R.id.hundredbtn);
                final LinearLayout fivehundredBtn = (LinearLayout) dashangDialog
                        .findViewById(R.id.fivehundredbtn);
                final LinearLayout thousandBtn = (LinearLayout) dashangDialog
                        .findViewById(R.id.thousandbtn);
                final TextView fiftytv = (TextView) dashangDialog
                        .findViewById(R.id.fiftytv);
                final TextView hundredtv = (TextView) dashangDialog
                        .findViewById(R.id.hundredtv);
                final TextView fivehundredtv = (TextView) dashangDialog
                        .findViewById(R.id.fivehundredtv);
                final TextView thousandtv = (TextView) dashangDialog
                        .findViewById(R.id.thousandtv);
                final EditText input = (EditText) dashangDialog
                        .findViewById(R.id.edit);
                money = "50";
                input.setText(String.format(DASHANG_TEXT, 50));
                // Only the 50 label is coloured on open. The other labels and all four backgrounds
                // keep whatever the dialog layout gives them until an amount is tapped.
                fiftytv.setTextColor(getResources().getColor(R.color.red_text));
                Button button = (Button) dashangDialog
                        .findViewById(R.id.confirmbutton);

                // Each amount button sets money, rewrites the prompt with that amount, marks
                // itself red and pressed, and resets the other three to gray and normal. Tapping
                // 500, for example, gives money "500" and the prompt formatted with 500.
                fiftyBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        money = "50";
                        input.setText(String.format(DASHANG_TEXT, 50));
                        fiftytv.setTextColor(getResources().getColor(
                                R.color.red_text));
                        hundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fivehundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        thousandtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fiftyBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                        hundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        fivehundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        thousandBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    }
                });

                hundredBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        money = "100";
                        input.setText(String.format(DASHANG_TEXT, 100));
                        hundredtv.setTextColor(getResources().getColor(
                                R.color.red_text));
                        fiftytv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fivehundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        thousandtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        hundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                        fiftyBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        fivehundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        thousandBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);

                    }
                });

                fivehundredBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        money = "500";
                        input.setText(String.format(DASHANG_TEXT, 500));
                        fivehundredtv.setTextColor(getResources().getColor(
                                R.color.red_text));
                        hundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fiftytv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        thousandtv.setTextColor(getResources().getColor(
                                R.color.gray_text));

                        fivehundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                        fiftyBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        hundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        thousandBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    }
                });

                thousandBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        money = "1000";
                        input.setText(String.format(DASHANG_TEXT, 1000));
                        thousandtv.setTextColor(getResources().getColor(
                                R.color.red_text));
                        hundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fiftytv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fivehundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        thousandBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                        fiftyBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        hundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        fivehundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    }
                });

                // Confirm sends money, not the text in input, so editing the prompt does not
                // change the amount. The dialog is closed and the menus hidden before the network
                // and login checks in dashangRedPacket.
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(money)) {
                            Toast("请选择要打赏的金额");
                        } else {
                            dashangDialog.cancel();
                            doGone();
                            dashangRedPacket(money, aid);
                        }

                    }
                });

            }
        });


    }

    /**
     * Amount for the tip dialogs, shared by both of them; each opening resets it to "50".
     */
    private String money = "50";

    /**
     * Checks run in this order: no network gives a toast; no logged-in user, or one without a uid,
     * goes to login tagged with TAG; otherwise SupportAuthorLastTask runs with the id and amount.
     * The parameters shadow the fields of the same names.
     */
    private void dashangRedPacket(String money, String aid) {
        if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
            ViewUtils.toastOnUI(BaseReadBook.this, getResources()
                    .getString(R.string.network_err), Toast.LENGTH_SHORT);
        } else {
            if (BookApp.getLoginUser() == null) {
                CommonUtils.goToLogin(this, TAG);
            } else {
                if (BookApp.getLoginUser().getUid() == null) {
                    CommonUtils.goToLogin(this, TAG);
                } else {
                    new SupportAuthorLastTask(this, aid, money).execute();
                }
            }
        }
    }

    public BookPageFactory getPagefactory() {
        return pagefactory;
    }

    public void setPagefactory(BookPageFactory pagefactory) {
        this.pagefactory = pagefactory;
    }

    /**
     * Maps rdbg1..rdbg5 to background indexes 0..4, leaving index 5 for night mode. Each match
     * sets nowbgid and the factory and widget background, stores the index and redraws.
     */
    public void setRadioInit() {
        rdbgRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The isChecked test lets only the button that became checked act. clearCheck
                // reports -1, which matches no button.
                if (checkedId == rdbg1.getId()) {
                    if (rdbg1.isChecked()) {
                        nowbgid = 0;
                        getPagefactory().cgbg(0);
                        mPageWidget.cgbg(0);
                        LocalStore.setMrbg(BaseReadBook.this, 0);
                        doChangeBg();
                        refresh();
                    }
                } else if (checkedId == rdbg2.getId()) {
                    if (rdbg2.isChecked()) {
                        nowbgid = 1;
                        getPagefactory().cgbg(1);
                        mPageWidget.cgbg(1);
                        LocalStore.setMrbg(BaseReadBook.this, 1);
                        doChangeBg();
                        refresh();
                    }
                } else if (checkedId == rdbg3.getId()) {
                    if (rdbg3.isChecked()) {
                        nowbgid = 2;
                        getPagefactory().cgbg(2);
                        mPageWidget.cgbg(2);
                        LocalStore.setMrbg(BaseReadBook.this, 2);
                        doChangeBg();
                        refresh();
                    }
                } else if (checkedId == rdbg4.getId()) {
                    if (rdbg4.isChecked()) {
                        nowbgid = 3;
                        getPagefactory().cgbg(3);
                        mPageWidget.cgbg(3);
                        LocalStore.setMrbg(BaseReadBook.this, 3);
                        doChangeBg();
                        refresh();
                    }
                } else if (checkedId == rdbg5.getId() && rdbg5.isChecked()) {
                    nowbgid = 4;
                    getPagefactory().cgbg(4);
                    mPageWidget.cgbg(4);
                    LocalStore.setMrbg(BaseReadBook.this, 4);
                    doChangeBg();
                    refresh();
                }
            }
        });
    }

    public SeekBar getReadltseek() {
        return readlightseek;
    }

    public void setReadltseek(SeekBar readltseek) {
        this.readlightseek = readltseek;
    }

    public SeekBar getReadszseek() {
        return readTextsizeseek;
    }

    public void setReadszseek(SeekBar readszseek) {
        this.readTextsizeseek = readszseek;
    }

    /**
     * Both bars act only when a drag ends, not while the progress moves.
     */
    public void setSeekInint() {
        readTextsizeseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // lastseek holds the progress from the start of the drag, so a touch that ends
                // where it began neither redraws nor saves. A drag from 20 to 24, for example,
                // sets font size 24, redraws and stores 24.
                if (lastseek != readTextsizeseek.getProgress()) {
                    getPagefactory().setFontSize(
                            readTextsizeseek.getProgress());
                    refresh();
                    LocalStore.setFontsize(BaseReadBook.this,
                            readTextsizeseek.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                lastseek = seekBar.getProgress();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        readlightseek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A release at 0 is raised to 5 before it is applied and stored, so this listener
                // never sets the screen fully dark. A release at 40 is applied and stored as 40.
                if (readlightseek.getProgress() == 0) {
                    Util.setBrightness(BaseReadBook.this,
                            readlightseek.getProgress() + 5);
                    LocalStore.setMrld(BaseReadBook.this,
                            readlightseek.getProgress() + 5);
                } else {
                    Util.setBrightness(BaseReadBook.this,
                            readlightseek.getProgress());
                    LocalStore.setMrld(BaseReadBook.this,
                            readlightseek.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });
    }

    /**
     * Set to 1 only when the top-menu animation hid the add-mark icon, so onAnimationEnd shows the
     * icon again only in that case.
     */
    private int admk = 0;

    /**
     * Views passed this are handled by the concrete activity's onClick; the rest get their own
     * listeners here.
     */
    private void initEvent() {
        iv_back.setOnClickListener(this);
        addMark.setOnClickListener(this);
        bookmarkBtn.setOnClickListener(this);
        btnReadTextSizedecrease.setOnClickListener(this);
        btnReadTextSizeplus.setOnClickListener(this);
        yy3.setOnClickListener(this);

        // Same launch as detailBtn's, without its analytics event.
        bookDetailedlayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CommonUtils.isNetWorkAvailable(BaseReadBook.this)) {
                    Intent intent = new Intent(BaseReadBook.this,
                            NovelDetailedActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Articleid", aid);
                    bundle.putInt("flag", 1);
                    if (sbxxyth != null) {
                        if (sbxxyth.sbxxy != null) {
                            bundle.putString("bookLogo",
                                    sbxxyth.sbxxy.getBook_logo());
                        }
                    }
                    intent.putExtra("newbook", bundle);
                    startActivity(intent);
                }


            }
        });
        downAlllayout.setOnClickListener(this);
        orderAlllayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The menus close even when there is no network. The batch order then runs for the
                // whole book, with an empty second argument and "all".
                doGone();
                if (CommonUtils.isNetWorkAvailable(BaseReadBook.this)) {
                    BookShelfFragment.BatchSubscription(BaseReadBook.this, aid,
                            "", "all");
                }
            }
        });
        pinglunHudonglayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (CommonUtils.isNetWorkAvailable(BaseReadBook.this)) {
                    Intent intent = new Intent(BaseReadBook.this,
                            PinglunActivity.class);
                    intent.putExtra("articleId", aid);
                    startActivity(intent);
                }
            }
        });

        shareBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Without a network only a toast appears.
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI(BaseReadBook.this, getResources()
                            .getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    // If the info is still missing, the pending thread is interrupted and the info
                    // is fetched again on a new thread. interrupt only requests a stop, so the old
                    // thread may still finish. The new fetch stores title, cover, description and
                    // sort name, then sends 999 with no obj, which the handler turns into share
                    // type 1 with the fixed red-package message instead of a random line.
                    if (sbxxyth.sbxxy == null) {
                        if (sbxxyth.isAlive()) {
                            sbxxyth.interrupt();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Shubenxinxiye shubenxinxiye = HttpImpl
                                        .Shubenxinxiye(
                                                BaseReadBook.this,
                                                aid, null);
                                if (shubenxinxiye != null) {
                                    bookname = shubenxinxiye.getTitle();
                                    booklogo = shubenxinxiye.getBook_logo();
                                    description = shubenxinxiye
                                            .getDescription();
                                    sortname = shubenxinxiye
                                            .getSortname();
                                    handler.sendEmptyMessage(999);
                                }
                            }
                        }).start();
                    } else {
                        Intent intent = new Intent(getApplicationContext(),
                                ShareBottomActivity.class);
                        // A random index from 0 to 9 picks one of the ten shareStrings.
                        Random r = new Random();
                        int i = r.nextInt(10);
                        intent.putExtra("aid", aid);
                        intent.putExtra("message", shareStrings[i]);
                        intent.putExtra("title", sbxxyth.sbxxy.getTitle());
                        intent.putExtra("bookcover",
                                sbxxyth.sbxxy.getBook_logo());
                        intent.putExtra("type", "1");
                        startActivity(intent);
                        // The red package is hidden after either kind of share.
                        hotpackge.setVisibility(View.GONE);
                    }
                }
            }
        });

        muluBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                goBfMLActivity();
            }
        });
        help.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The help overlay that firstGuide shows is dismissed by tapping it.
                help.setVisibility(View.GONE);
            }
        });

        centerview.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any one of the three panels being open counts as open. The tap then closes all
                // of them; otherwise it opens the top and bottom menus.
                if (bottomMenuLayout.getVisibility() == View.VISIBLE
                        || topLayout.getVisibility() == View.VISIBLE
                        || readSettingsLayout.getVisibility() == View.VISIBLE) {
                    doGone();
                    readSettingsLayout.setVisibility(View.GONE);
                } else {
                    doShow();
                }
                // Hide the bookmark while the top menu slides in, show it again afterwards
                animationins.setAnimationListener(new AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation arg0) {
                        // The listener replaces any earlier one on the shared animationins, so it
                        // is set again on each tap. Only a visible icon is hidden and flagged, so
                        // an icon hidden for another reason stays hidden after the animation.
                        if (addMark.getVisibility() == View.VISIBLE) {
                            addMark.setVisibility(View.GONE);
                            admk = 1;
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation arg0) {
                    }

                    @Override
                    public void onAnimationEnd(Animation arg0) {
                        if (admk == 1) {
                            addMark.setVisibility(View.VISIBLE);
                            admk = 0;
                        }
                    }
                });
            }
        });
    }

    /**
     * Closes every reading panel and resets the night-toggle image to the current flag. It needs
     * nowly, set by initView, to be non-null.
     */
    public void doGone() {

        // isShown also requires every ancestor to be visible. A shown nowly is hidden here at once
        // without animation; the later getVisibility check catches one that is VISIBLE under a
        // hidden parent and animates it out.
        if (nowly.isShown()) {
            nowly.setVisibility(View.GONE);
        }
        if (LocalStore.getMrnt(this) == 1) {
            dayOrNightBtn.setImageResource(R.drawable.menu_read_day_button);
        } else {
            dayOrNightBtn.setImageResource(R.drawable.menu_read_night_button);
        }
        // Panels that are not showing are left as they are, so a second call changes nothing.
        if (bottomMenuLayout.isShown()) {
            bottomMenuLayout.startAnimation(animationout);
            bottomMenuLayout.setVisibility(View.GONE);
        }
        if (topLayout.isShown()) {
            topLayout.startAnimation(animationouts);
            topLayout.setVisibility(View.GONE);
        }
        if (nowly.getVisibility() == View.VISIBLE) {
            nowly.startAnimation(animationouts);
            nowly.setVisibility(View.GONE);
        }
        if (readSettingsLayout.getVisibility() == View.VISIBLE) {
            readSettingsLayout.startAnimation(animationouts);
            readSettingsLayout.setVisibility(View.GONE);
        }
        if (morelayout.getVisibility() == View.VISIBLE) {
            morelayout.startAnimation(animationoutMore);
            morelayout.setVisibility(View.GONE);
        }
    }

    /**
     * The more-panel animations fill after, so the panel keeps its final transform. fadeIn and
     * fadeOut are 50 ms alpha ramps, and fadeIn is used when the settings panel opens.
     */
    private void initAnimation() {
        animationin = AnimationUtils.loadAnimation(this, R.anim.menu_in);
        animationout = AnimationUtils.loadAnimation(this, R.anim.menu_out);
        animationins = AnimationUtils.loadAnimation(this, R.anim.menu_ins);
        animationouts = AnimationUtils.loadAnimation(this, R.anim.menu_outs);

        animationoutMore = AnimationUtils.loadAnimation(this,
                R.anim.menu_more_outs);
        animationoutMore.setFillAfter(true);

        animationinMore = AnimationUtils
                .loadAnimation(this, R.anim.menu_more_in);
        animationinMore.setFillAfter(true);
        animationslowlyins = AnimationUtils.loadAnimation(this,
                R.anim.menu_anim_slowly_ins);

        animationInShare = AnimationUtils
                .loadAnimation(this, R.anim.menu_in_share);
        animationOutShare = AnimationUtils.loadAnimation(this,
                R.anim.menu_out_share);

        setFadeIn(new AlphaAnimation(0.0f, 1.0f));
        getFadeIn().setDuration(50);

        setFadeOut(new AlphaAnimation(1.0f, 0.0f));
        getFadeOut().setDuration(50);
    }


    /**
     * Progress at the start of a text-size drag, compared on release.
     */
    private int lastseek = 0;
    private int lightseek = 0;

    /**
     * Finds the views and installs the text-range, red-package, comment and tip listeners.
     */
    private void initView() {

        smallView = (ImageView) findViewById(R.id.iv_txt_range_small);
        normallView = (ImageView) findViewById(R.id.iv_txt_range_normall);
        bigView = (ImageView) findViewById(R.id.iv_txt_range_big);
        // The range buttons store 0 for small, 1 for normal and 2 for big, then call setRange and
        // refresh. The factory exists by the time a tap arrives, because InitSetting runs later in
        // onCreate.
        smallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smallView.setImageResource(R.drawable.txt_range_small_pressl);
                normallView.setImageResource(R.drawable.txt_range_normal_normal);
                bigView.setImageResource(R.drawable.txt_range_big_normall);
                LocalStore.setTxtRange(getApplicationContext(), 0);
                getPagefactory().setRange();
                refresh();
            }
        });
        normallView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smallView.setImageResource(R.drawable.txt_range_small_normal);
                normallView.setImageResource(R.drawable.txt_range_normal_press);
                bigView.setImageResource(R.drawable.txt_range_big_normall);
                LocalStore.setTxtRange(getApplicationContext(), 1);
                getPagefactory().setRange();
                refresh();
            }
        });
        bigView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                smallView.setImageResource(R.drawable.txt_range_small_normal);
                normallView.setImageResource(R.drawable.txt_range_normal_normal);
                bigView.setImageResource(R.drawable.txt_range_big_press);
                LocalStore.setTxtRange(getApplicationContext(), 2);
                getPagefactory().setRange();
                refresh();
            }
        });

        // The starting images follow the stored range; any other value leaves the layout's own
        // images.
        switch (LocalStore.getTxtRange(getApplicationContext())) {
            case 0:
                smallView.setImageResource(R.drawable.txt_range_small_pressl);
                normallView.setImageResource(R.drawable.txt_range_normal_normal);
                bigView.setImageResource(R.drawable.txt_range_big_normall);
                break;
            case 1:
                smallView.setImageResource(R.drawable.txt_range_small_normal);
                normallView.setImageResource(R.drawable.txt_range_normal_press);
                bigView.setImageResource(R.drawable.txt_range_big_normall);
                break;
            case 2:
                smallView.setImageResource(R.drawable.txt_range_small_normal);
                normallView.setImageResource(R.drawable.txt_range_normal_normal);
                bigView.setImageResource(R.drawable.txt_range_big_press);
                break;
            default:
                break;
        }

        readjpseek = (SeekBar) findViewById(R.id.readjpseek);
        btnReadjp1 = (Button) findViewById(R.id.btn_readjp1);
        btnReadjp2 = (Button) findViewById(R.id.btn_readjp2);

        addMark = (ImageView) findViewById(R.id.addmark);
        muluBtn = (ImageView) findViewById(R.id.menu_read_mulu_btn);
        dayOrNightBtn = (ImageView) findViewById(R.id.menu_read_dayornight_btn);
        settingsBtn = (ImageView) findViewById(R.id.menu_read_settings_btn);
        pinglunBtn = (ImageView) findViewById(R.id.menu_read_pinglun_btn);
        moreBtn = (Button) findViewById(R.id.btn_more);
        dashangBtn = (ImageView) findViewById(R.id.menu_read_dashang_btn);
        rdbgRG = (RadioGroup) findViewById(R.id.rdbgRG);
        themebackgroudlayout = (LinearLayout) findViewById(R.id.do_readbg);
        morelayout = (LinearLayout) findViewById(R.id.menu_read_more_layout);
        hotpackge = (ImageView) findViewById(R.id.small_hot_pakage);
        readlightseek = (SeekBar) findViewById(R.id.readltseek);
        readTextsizeseek = (SeekBar) findViewById(R.id.readszseek);

        btnReadTextSizedecrease = (ImageView) findViewById(R.id.btn_readsize1);
        btnReadTextSizeplus = (ImageView) findViewById(R.id.btn_readsize2);



        topLayout = (RelativeLayout) findViewById(R.id.read_top);
        rdbg1 = (RadioButton) findViewById(R.id.rdbg1);
        rdbg2 = (RadioButton) findViewById(R.id.rdbg2);
        rdbg3 = (RadioButton) findViewById(R.id.rdbg3);
        rdbg4 = (RadioButton) findViewById(R.id.rdbg4);
        rdbg5 = (RadioButton) findViewById(R.id.rdbg5);


        realPageButton = (Button) findViewById(R.id.realpage);
        coverpageButton = (Button) findViewById(R.id.coverpage);
        // Page type 1 marks the real-page button red, and any other value marks the cover-page
        // button. Only the images are set here.
        if (LocalStore.getPageType(getApplicationContext()) == 1) {
            realPageButton
                    .setBackgroundResource(R.drawable.circle_ret_red_readbook);
            coverpageButton
                    .setBackgroundResource(R.drawable.circle_ret_black_readbook);
        } else {
            coverpageButton
                    .setBackgroundResource(R.drawable.circle_ret_red_readbook);
            realPageButton
                    .setBackgroundResource(R.drawable.circle_ret_black_readbook);
        }
        bookDetailedlayout = (RelativeLayout) findViewById(R.id.book_detailed_layout);
        downAlllayout = (RelativeLayout) findViewById(R.id.down_all_layout);
        orderAlllayout = (RelativeLayout) findViewById(R.id.order_all_layout);
        pinglunHudonglayout = (RelativeLayout) findViewById(R.id.pinglun_hudong_layout);
        autoOrderlayout = (RelativeLayout) findViewById(R.id.auto_order_layout);
        autoOrderImg = (ImageView) findViewById(R.id.auto_order_btn);

        hotpackge.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Stores today's calTime() under this book's id, so the code-1 handler does not
                // show the package again for this book on the same day.
                String now = CommonUtils.calTime();
                MySharedPreferences.getMySharedPreferences(getApplicationContext()).setValue(aid,
                        now);

                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI(BaseReadBook.this, getResources()
                            .getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    // Same fetch fallback as the share button, but here the message carries obj 2,
                    // so the handler sends share type 2.
                    if (sbxxyth.sbxxy == null) {
                        if (sbxxyth.isAlive()) {
                            sbxxyth.interrupt();
                        }
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Shubenxinxiye shubenxinxiye = HttpImpl
                                        .Shubenxinxiye(
                                                BaseReadBook.this,
                                                aid, null);
                                if (shubenxinxiye != null) {
                                    bookname = shubenxinxiye.getTitle();
                                    booklogo = shubenxinxiye.getBook_logo();
                                    description = shubenxinxiye
                                            .getDescription();
                                    sortname = shubenxinxiye
                                            .getSortname();
                                    Message msg = handler.obtainMessage();
                                    msg.obj = 2;
                                    msg.what = 999;
                                    handler.sendMessage(msg);
                                }
                            }
                        }).start();
                    } else {
                        Intent intent = new Intent(getApplicationContext(),
                                ShareBottomActivity.class);
                        intent.putExtra("aid", aid);
                        intent.putExtra("message",
                                "天哪，我看书的时候天上掉下5书券把我duang一下砸晕了~");
                        // Title and cover come from the loaded info, and type 2 marks this as the
                        // red-package share.
                        intent.putExtra("title", sbxxyth.sbxxy.getTitle());
                        intent.putExtra("bookcover",
                                sbxxyth.sbxxy.getBook_logo());
                        intent.putExtra("type", "2");
                        startActivity(intent);
                        hotpackge.setVisibility(View.GONE);
                    }
                }
            }
        });


        // nowly and readSettingsLayout start as the same view.
        nowly = readSettingsLayout = (LinearLayout) findViewById(R.id.do_readset);

        help = (RelativeLayout) findViewById(R.id.read_help);

        jpTex = (TextView) findViewById(R.id.readjp_txt);

        centerview = (RelativeLayout) findViewById(R.id.read_yy2);

        bottomMenuLayout = (RelativeLayout) findViewById(R.id.menu_button);
        readbookLayout = (RelativeLayout) findViewById(R.id.read_txrl);

        yy3 = (RelativeLayout) findViewById(R.id.read_yy3);

        showly1 = (RelativeLayout) findViewById(R.id.showly1);
        showly2 = (RelativeLayout) findViewById(R.id.showly2);
        showly3 = (RelativeLayout) findViewById(R.id.showly3);

        titleTx = (TextView) findViewById(R.id.title_tv);
        iv_back = (ImageButton) findViewById(R.id.iv_back);
        shareBtn = (Button) findViewById(R.id.btn_share);
        rl_dibu = (LinearLayout) findViewById(R.id.rl_dibu);
        detailBtn = (ImageView) findViewById(R.id.menu_read_detail_btn);
        dashangBtn = (ImageView) findViewById(R.id.menu_read_dashang_btn);
        bookmarkBtn = (ImageView) findViewById(R.id.menu_read_bookmark_btn);

        mBottomView = findViewById(R.id.enter_pinglun);
        // Same comment-screen launch as pinglunBtn.
        findViewById(R.id.goto_comment).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetWorkAvailable(BaseReadBook.this)) {
                    Intent intent = new Intent(BaseReadBook.this,
                            PinglunActivity.class);
                    intent.putExtra("articleId", aid);
                    startActivity(intent);
                }
            }
        });
        // Second entry to the same tip dialog flow as dashangBtn.
        findViewById(R.id.dashang).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dashangDialog = CommonUtils.dashangDialog(BaseReadBook.this,
                        "写得很棒嘛，赏TA些银子吧！", "诏告天下");
                final LinearLayout fiftyBtn = (LinearLayout) dashangDialog
                        .findViewById(R.id.fiftybtn);
                final LinearLayout hundredBtn = (LinearLayout) dashangDialog
                        .findViewById(R.id.hundredbtn);
                final LinearLayout fivehundredBtn = (LinearLayout) dashangDialog
                        .findViewById(R.id.fivehundredbtn);
                final LinearLayout thousandBtn = (LinearLayout) dashangDialog
                        .findViewById(R.id.thousandbtn);
                final TextView fiftytv = (TextView) dashangDialog.findViewById(R.id.fiftytv);
                final TextView hundredtv = (TextView) dashangDialog.findViewById(R.id.hundredtv);
                final TextView fivehundredtv = (TextView) dashangDialog.findViewById(R.id.fivehundredtv);
                final TextView thousandtv = (TextView) dashangDialog.findViewById(R.id.thousandtv);
                final EditText input = (EditText) dashangDialog.findViewById(R.id.edit);
                // Each opening restarts at 50, overwriting any amount left by the other dialog.
                money = "50";
                input.setText(String.format(DASHANG_TEXT, 50));
                fiftytv.setTextColor(getResources().getColor(
                        R.color.red_text));
                Button button = (Button) dashangDialog.findViewById(R.id.confirmbutton);

                fiftyBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        money = "50";
                        input.setText(String.format(DASHANG_TEXT, 50));
                        fiftytv.setTextColor(getResources().getColor(
                                R.color.red_text));
                        hundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fivehundredtv
                                .setTextColor(getResources().getColor(
                                        R.color.gray_text));
                        thousandtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fiftyBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                        hundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        fivehundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        thousandBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    }
                });

                hundredBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        money = "100";
                        input.setText(String.format(DASHANG_TEXT, 100));
                        hundredtv.setTextColor(getResources().getColor(
                                R.color.red_text));
                        fiftytv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fivehundredtv
                                .setTextColor(getResources().getColor(
                                        R.color.gray_text));
                        thousandtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        hundredBtn.setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                        fiftyBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        fivehundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        thousandBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);

                    }
                });

                fivehundredBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        money = "500";
                        input.setText(String.format(DASHANG_TEXT, 500));
                        fivehundredtv.setTextColor(getResources().getColor(
                                R.color.red_text));
                        hundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fiftytv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        thousandtv.setTextColor(getResources().getColor(
                                R.color.gray_text));

                        fivehundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                        fiftyBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        hundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        thousandBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    }
                });

                thousandBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        money = "1000";
                        input.setText(String.format(DASHANG_TEXT, 1000));
                        thousandtv.setTextColor(getResources().getColor(
                                R.color.red_text));
                        hundredtv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fiftytv.setTextColor(getResources().getColor(
                                R.color.gray_text));
                        fivehundredtv
                                .setTextColor(getResources().getColor(
                                        R.color.gray_text));
                        thousandBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_pressed);
                        fiftyBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        hundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                        fivehundredBtn
                                .setBackgroundResource(R.drawable.button_light_gray_shape_normal);
                    }
                });

                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (TextUtils.isEmpty(money)) {
                            Toast("请选择要打赏的金额");
                        } else {
                            dashangDialog.cancel();
                            doGone();
                            dashangRedPacket(money, aid);
                        }

                    }
                });
            }
        });


        commentView = (TextView) findViewById(R.id.commentview);
        bottomShowCommentView = (ImageView) findViewById(R.id.show_comment);
        bottomShowCommentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (NetUtils.checkNet().equals(NetType.TYPE_NONE)) {
                    ViewUtils.toastOnUI(BaseReadBook.this, getResources()
                            .getString(R.string.network_err), Toast.LENGTH_SHORT);
                } else {
                    // Toggles between INVISIBLE and VISIBLE, and on show matches the text colour
                    // to the night flag.
                    if (commentView.getVisibility() == View.INVISIBLE) {
                        if (LocalStore
                                .getMrnt(getApplicationContext()) == 1) {
                            commentView.setTextColor(Color.WHITE);
                        } else {
                            commentView.setTextColor(Color.BLACK);
                        }
                        commentView.setVisibility(View.VISIBLE);
                        bottomShowCommentView.setImageResource(R.drawable.bottom_dismiss);
                    } else {
                        commentView.setVisibility(View.INVISIBLE);
                        bottomShowCommentView.setImageResource(R.drawable.bottom_show);
                    }
                    // A comment fetch starts on every tap that has a network, whether the line is
                    // being shown or hidden; it reports through handler.
                    new CommentThread(BaseReadBook.this, handler,
                            aid, 1, 25, null, 2).start();

                }

            }
        });
    }

    /**
     * The flag is saved before the overlay is shown, so the help appears only on the first read
     * ever, not once per book.
     */
    private void firstGuide() {
        if (LocalStore.getFirstRead(this) == 0) {
            LocalStore.setFirstRead(this, 1);
            help.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The catalogue screen gets the id, the WEB flag and a marker that it came from this reader.
     */
    protected void goBfMLActivity() {
        Intent intent = new Intent(this, BfMLActivity.class);
        intent.putExtra("aid", aid);
        intent.putExtra("WEB", isFromWeb);
        intent.putExtra("isFromBaseReadbook", true);
        startActivity(intent);
    }

    /**
     * Opens the main screen on its bookshelf tab and finishes this reader. The back key uses it in
     * the single app type.
     */
    public void goback() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("id", R.id.main_bookshelf);
        startActivity(intent);
        finish();
    }


    /**
     * Applies the stored keep-screen-on choice, in onCreate and again on every resume.
     */
    protected void screenSetting() {
        if (LocalStore.getKeepScreenOn(this)) {
            CommonUtils.keepScreenOn(this, true);
        } else {
            CommonUtils.keepScreenOn(this, false);
        }
    }


    /**
     * The first_open_book preference is app-wide. On the very first open it is set to 1 and
     * brightness goes through ScreenBrightnessTool in mode 1; every later open applies the stored
     * value through Util.setBrightness.
     */
    private void screenBrightnessSetting() {
        int darkvalue = LocalStore.getMrld(this);
        MySharedPreferences msl = MySharedPreferences.getMySharedPreferences(getApplicationContext());
        String num = msl.getValue("first_open_book", "0");
        if (num.equals("1")) {
            Util.setBrightness(this, darkvalue);
        } else {
            msl.setValue("first_open_book", "1");
            screenBrightnessTool = ScreenBrightnessTool
                    .screenBrightnessToolBuilder(getApplicationContext());
            screenBrightnessTool.setMode(1);
            screenBrightnessTool.setBrightness(darkvalue);
        }
    }

    /**
     * Hook for subclasses. It receives every handler message while isRunning, before the base
     * branches run; an exception thrown here is printed and the base branch still runs.
     */
    protected void handlerMessage(Message msg) {
    }

    /**
     * The menu key toggles the panels. The back key first closes any open panel, then in the
     * single app type returns to the bookshelf, and otherwise falls through to the default
     * handling. Returns true when the key was consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKey = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (bottomMenuLayout.getVisibility() != View.VISIBLE
                    && topLayout.getVisibility() != View.VISIBLE
                    && readSettingsLayout.getVisibility() != View.VISIBLE) {
                doShow();
            } else {
                doGone();
            }

        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (bottomMenuLayout.getVisibility() == View.VISIBLE
                    || topLayout.getVisibility() == View.VISIBLE
                    || readSettingsLayout.getVisibility() == View.VISIBLE) {
                doGone();
            } else if ("single".equals(getResources().getString(R.string.apptype))) {
                goback();
            } else {
                isKey = super.onKeyDown(keyCode, event);
            }
        } else {
            isKey = super.onKeyDown(keyCode, event);
        }
        return isKey;
    }

    /**
     * Shows the top and bottom menus with their slide animations, opens the more panel if it is
     * closed, and sets the night-toggle image from the flag.
     */
    public void doShow() {

        bottomMenuLayout.setVisibility(View.VISIBLE);
        topLayout.setVisibility(View.VISIBLE);

        if (LocalStore.getMrnt(this) == 1) {
            dayOrNightBtn.setImageResource(R.drawable.menu_read_day_button);
        } else {
            dayOrNightBtn.setImageResource(R.drawable.menu_read_night_button);
        }
        if (morelayout != null && morelayout.getVisibility() != View.VISIBLE) {
            morelayout.setVisibility(View.VISIBLE);
            morelayout.startAnimation(animationinMore);
        }

        bottomMenuLayout.startAnimation(animationin);
        topLayout.startAnimation(animationins);

    }


    @Override
    protected void onDestroy() {
        // super.onDestroy runs first; clearing isRunning then stops forwarding to handlerMessage.
        super.onDestroy();
        isRunning = false;


        // The page bitmaps are recycled before the factory is destroyed, so refresh must not be
        // called after this point.
        Util.recycleBitmap(mCurPageBitmap);
        Util.recycleBitmap(mNextPageBitmap);
        Util.recycleBitmap(mBackPageBitmap);

        getPagefactory().destry();
        // Drops queued messages and delayed runnables, including a pending code-1 post and the
        // red-package hide runnable.
        handler.removeCallbacksAndMessages(null);
        CloseActivity.remove(this);
        System.gc();
    }

    /**
     * Turns keep-screen-on off while the screen is not visible; onResume applies it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.keepScreenOn(BaseReadBook.this, false);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ends the analytics page started in onResume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);

        // Slide-out transition paired with the slide-in from onCreate. Closing the panels
        // afterwards means a resumed reader shows only the page.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        doGone();
    }

    public Bitmap getmCurPageBitmap() {
        return mCurPageBitmap;
    }

    public void setmCurPageBitmap(Bitmap mCurPageBitmap) {
        this.mCurPageBitmap = mCurPageBitmap;
    }

    public Bitmap getmNextPageBitmap() {
        return mNextPageBitmap;
    }

    public void setmNextPageBitmap(Bitmap mNextPageBitmap) {
        this.mNextPageBitmap = mNextPageBitmap;
    }

    public Bitmap getmBackPageBitmap() {
        return mBackPageBitmap;
    }

    public void setmBackPageBitmap(Bitmap mBackPageBitmap) {
        this.mBackPageBitmap = mBackPageBitmap;
    }

    public Canvas getmCurPageCanvas() {
        return mCurPageCanvas;
    }

    public void setmCurPageCanvas(Canvas mCurPageCanvas) {
        this.mCurPageCanvas = mCurPageCanvas;
    }

    public Canvas getmNextPageCanvas() {
        return mNextPageCanvas;
    }

    public void setmNextPageCanvas(Canvas mNextPageCanvas) {
        this.mNextPageCanvas = mNextPageCanvas;
    }

    public Canvas getmBackPageCanvas() {
        return mBackPageCanvas;
    }

    public void setmBackPageCanvas(Canvas mBackPageCanvas) {
        this.mBackPageCanvas = mBackPageCanvas;
    }

    public PageWidget getmPageWidget() {
        return mPageWidget;
    }

    public void setmPageWidget(PageWidget mPageWidget) {
        this.mPageWidget = mPageWidget;
    }

    public Animation getFadeIn() {
        return fadeIn;
    }

    public void setFadeIn(Animation fadeIn) {
        this.fadeIn = fadeIn;
    }

    public AlphaAnimation getFadeOut() {
        return fadeOut;
    }

    public void setFadeOut(AlphaAnimation fadeOut) {
        this.fadeOut = fadeOut;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each resume rereads the logged-in user and starts a new auto-order thread for aid.
        user = BookApp.getLoginUser();
        CloseActivity.curActivity = this;
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
        // onStop turned keep-screen-on off.
        screenSetting();
        new GetAutoOrderThread(this, aid).start();
    }

    /**
     * Redraws all three pages with the current factory settings, the back page with the flag true,
     * and hands them to the widget. postInvalidate queues the widget redraw and may be called from
     * any thread.
     */
    @SuppressLint("WrongCall")
    protected void refresh() {
        getPagefactory().onDraw(getmCurPageCanvas(), false);
        getPagefactory().onDraw(getmNextPageCanvas(), false);
        getPagefactory().onDraw(getmBackPageCanvas(), true);

        mPageWidget.setBitmaps(getmCurPageBitmap(), getmNextPageBitmap(), getmBackPageBitmap());
        mPageWidget.postInvalidate();
    }

    /**
     * dashangDialog holds the tip dialog that was opened last, and the confirm listener cancels
     * that one.
     */
    private Dialog dialog, dashangDialog;

    /**
     * Shows a short toast on this activity. Because the method is named Toast, the widget class
     * must be written fully qualified inside it.
     */
    protected void Toast(String message) {
        android.widget.Toast.makeText(BaseReadBook.this, message,
                android.widget.Toast.LENGTH_SHORT).show();
    }

    private ImageView normallView;
    private ImageView bigView;

    private View mBottomView;
    private String sortname;

    /**
     * Shows the red package falling over 5 s from sh - 300 px above its place; with sh 1920 it
     * starts 1620 px up.
     */
    public void setHotBag() {
        hotpackge.setVisibility(View.VISIBLE);

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                -(sh - 300), 0);
        translateAnimation.setRepeatCount(0);
        translateAnimation.setDuration(5000);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        hotpackge.startAnimation(animationSet);
        // dismiss_time 0 leaves the package until it is tapped. Otherwise it hides (5 +
        // dismiss_time) seconds after the fall starts: a value of 10 gives 15000 ms, ten seconds
        // after landing. A package already hidden by a tap is left alone.
        if (dismiss_time != 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hotpackge.isShown()) {
                        hotpackge.setVisibility(View.GONE);
                    }
                }
            }, (5 + dismiss_time) * 1000);
        }
    }

    /**
     * Created on the thread that builds the activity, the main thread, so messages from the
     * background threads run their branches on the UI.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isRunning) {
                try {
                    handlerMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Code 1 shows the package unless the date stored under aid equals today's calTime();
            // an empty value means the package was never opened.
            if (msg.what == 1) {
                String time = MySharedPreferences.getMySharedPreferences(getApplicationContext()).getValue(aid, "");
                String day = CommonUtils.calTime();
                if (!TextUtils.isEmpty(time)) {
                    if (!time.equals(day)) {
                        setHotBag();
                    }
                } else {
                    setHotBag();
                }
            } else if (msg.what == 999) {
                // obj 2 comes from the red-package path as an autoboxed Integer. A missing or
                // other obj counts as 1.
                int flag = msg.obj instanceof Integer ? (Integer) msg.obj : 1;
                Intent intent = new Intent(getApplicationContext(),
                        ShareBottomActivity.class);
                intent.putExtra("aid", aid);
                intent.putExtra("message",
                        "天哪，我看书的时候天上掉下5书券把我duang一下砸晕了~");
                intent.putExtra("title", bookname);
                intent.putExtra("bookcover", booklogo);
                if (flag == 2) {
                    intent.putExtra("type", "2");
                } else {
                    intent.putExtra("type", "1");
                }
                startActivity(intent);
                hotpackge.setVisibility(View.GONE);
            } else if (msg.what == 555) {
                // Code 555 carries the comment list in obj. An empty list shows a fixed note at
                // once.
                final List<Shuping_maininfo> list = (List<Shuping_maininfo>) msg.obj;
                if (list.size() == 0) {
                    commentView.setText("没有评论呦~");
                } else {
                    // Builds the comment line with each author's round avatar in front of the text
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The line is built only while it still shows the loading placeholder
                            // text, so a later 555 that arrives after the text is filled does
                            // nothing.
                            if ("正在玩命加载...".equals(commentView.getText()
                                    .toString().trim())) {
                                final SpannableStringBuilder sb = new SpannableStringBuilder();
                                Bitmap bm = null;
                                for (Shuping_maininfo shuping_maininfo : list) {
                                    // Each entry becomes a leading space for the avatar, then
                                    // author:message and a trailing space. Author A with message
                                    // hi, for example, gives " A:hi ", which is 6 characters long.
                                    String text = shuping_maininfo.getAuthor()
                                            + ":"
                                            + shuping_maininfo.getMessage()
                                            + " ";
                                    SpannableStringBuilder spanText = new SpannableStringBuilder(
                                            " " + text);
                                    if (!TextUtils.isEmpty(shuping_maininfo
                                            .getLogo())) {
                                        // Avatars are downloaded on this worker thread. An empty
                                        // logo or a failed download falls back to the bundled
                                        // default icon.
                                        bm = HttpImpl
                                                .downLoadImage(shuping_maininfo
                                                        .getLogo());
                                    } else {
                                        bm = BitmapFactory.decodeResource(
                                                getResources(),
                                                R.drawable.usercentericon_nan);
                                    }
                                    if (bm == null) {
                                        bm = BitmapFactory.decodeResource(
                                                getResources(),
                                                R.drawable.usercentericon_nan);
                                    }
                                    float height = bm.getHeight();
                                    float width = bm.getWidth();
                                    // The target size is the show-comment button's height and
                                    // width less 10, passed through dip2px. The x scale uses the
                                    // height ratio and the y scale the width ratio; the two agree
                                    // when both the button and the image are square.
                                    float zoomHeight = DisplayUtil
                                            .dip2px(bottomShowCommentView
                                                    .getHeight() - 10);
                                    float zoomWidth = DisplayUtil
                                            .dip2px(bottomShowCommentView
                                                    .getWidth() - 10);
                                    Matrix matrix = new Matrix();
                                    matrix.postScale(zoomHeight / height,
                                            zoomWidth / width);
                                    bm = Bitmap.createBitmap(bm, 0, 0,
                                            (int) width, (int) height, matrix,
                                            true);
                                    // The avatar replaces character 0, and the 1.3x size covers
                                    // characters 1 to text.length(). For text "A:hi " of length 5
                                    // that is 1..6, the whole text after the avatar.
                                    spanText.setSpan(
                                            new ImageSpan(toRoundBitmap(bm), ImageSpan.ALIGN_BASELINE), 0,
                                            1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spanText.setSpan(new RelativeSizeSpan(1.3f),
                                            1, text.length() + 1,
                                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sb.append(spanText);
                                }
                                // Only the final text is set on the UI thread.
                                UIThreadHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        commentView.setText(sb);

                                    }
                                });
                            }
                        }
                    }).start();

                }
            }
        }
    };

    /**
     * Crops the centred square of side min(width, height), then paints a filled round rect whose
     * corner radius is half the side, which makes a circle. The bitmap is drawn with SRC_IN, so
     * only pixels inside the circle remain. For 120 x 80: roundPx 40, clip 20, src
     * (20,0)-(100,80), dst and output 80 x 80.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            // The integer division happens before conversion to float, so a width of 81 gives
            // radius 40.
            roundPx = width / 2;

            left = 0;
            top = 0;
            right = width;
            bottom = width;

            height = width;

            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;

            // clip is also integer division: 121 x 80 gives clip 20 and src 20..101, so 81 px are
            // scaled into the 80 px square.
            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        // Only the paint's opacity matters, because SRC_IN keeps the bitmap wherever this shape
        // was drawn.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right,
                (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top,
                (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the output to transparent, so the corners outside the circle stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    /**
     * Runs when RedPackageControllerTask finishes. With is_show "1", show_time and dismiss_time
     * are parsed as whole seconds, and non-numeric text makes parseInt throw. A non-zero show_time
     * posts code 1 after that many seconds: with 30 and 10 the package starts falling at 30 s and
     * hides at 45 s. show_time 0 shows nothing.
     */
    DataCallBack<RedPackageControllerTask.RedPackageBean> dataCallBack = new DataCallBack<RedPackageControllerTask.RedPackageBean>() {
        @Override
        public void callBack(RedPackageControllerTask.RedPackageBean bean) {
            if (bean.getIs_show().equals("1")) {
                String show = bean.getShow_time();
                int show_t = Integer.parseInt(show);
                String dismiss = bean.getDismiss_time();
                dismiss_time = Integer.parseInt(dismiss);
                if (show_t != 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }, show_t * 1000);
                }
            }

        }
    };
    /**
     * dismiss_time is read by setHotBag, where 0 means no automatic hide.
     */
    int show_time, dismiss_time;
}
