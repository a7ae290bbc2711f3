/*
 * Hosts the app's main screen: four pages in a pager that cannot be swiped, chosen through a
 * bottom RadioGroup, plus a sliding drawer behind the content. onCreate wires the views, tab
 * listeners, drawer and fragments, then picks the opening tab from the launching intent's "id" or
 * "position" extras; onNewIntent repeats that choice for a running instance. The goTo methods use
 * performClick, so a switch they start lands in onCheckedChanged, which moves the pager, records
 * an analytics event and recolors icons and text. The drawer's fragment is attached lazily on its
 * first open, and the database adapter opened in onCreate is closed in onDestroy.
 */
package com.obdelia.com.youmi.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.PhoneUtils;
import com.obdelia.com.R;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.fragment.BookCityFragment;
import com.obdelia.com.fragment.BookShelfFragment;
import com.obdelia.com.fragment.DiscoverMainFragment;
import com.obdelia.com.fragment.LoginFragment;
import com.obdelia.com.fragment.MainSlidingMenu;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.ForbidSlideViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainActivity extends SlidingFragmentActivity implements CompoundButton.OnCheckedChangeListener, SlidingMenu.OnOpenedListener,SlidingMenu.OnClosedListener{
	/**
	 * Pager positions; getItem maps each to its fragment, and the goTo methods click the
	 * RadioGroup child with the same index, so the layout's tab order must stay city, shelf,
	 * discover, user.
	 */
	public static final int TAB_CITY=0;		//书城
	public static final int TAB_SHELF=1;		//书架
	public static final int TAB_DISCOVER=2;	//发现
	public static final int TAB_USER=3;		//用户
	public static final int TAB_COUNT=4;	//总共的fragment count
	
	private RadioButton rb_bookshelf;
	private RadioButton rb_bookcity;
	private RadioButton rb_usercenter;
	private RadioButton rb_discover;
	public LinearLayout bottom_menu_layout;
	
	private BookShelfFragment bookShelfFragment;
	private BookCityFragment bookCityFragment;
	private DiscoverMainFragment discoverMainFragment;
	private MainSlidingMenu mainSlidingMenu;
	
	private LoginFragment loginFragment;
	private Fragment curFragment;
	public RadioGroup tabs;
	private SlidingMenu sm;
	private DBAdapter dbAdapter;
	//当前所选中item的id
	private int index;
	private String tag;
	private ForbidSlideViewPager viewPager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * ARGB color for the checked tab's text, set by setFontColor; it keeps its previous value (0
	 * before any assignment) when the stored color code is neither 1 nor 2.
	 */
	private int fontColor;
	private String uid;
	private String position;
	private boolean isfromScript=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		// Registered here and removed in onDestroy, so the two calls stay paired.
		CloseActivity.add(this);
		setBehindContentView(R.layout.main_sliding_menu);
		setTheme(R.style.Theme_Sherlock);
		setFontColor();
		dbAdapter = new DBAdapter(this);
		// Stays open for the activity's whole lifetime; onDestroy closes it.
		dbAdapter.open();
		sm = getSlidingMenu();
		initView();
		
		initTabs();
		
		initDrawerMenu();
		
		initFragments();
		try {
			// Defaults to -1 so a missing extra is told apart from a layout id; initTabs reads the
			// same extra with default 0 instead.
			index = getIntent().getIntExtra("id", -1);
			position=getIntent().getStringExtra("position");
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	
		
		// Swipe paging is off, so only a tab selection changes the page.
		viewPager.setScrollable(false);
		// With four pages, a limit of 4 keeps every other page's fragment alive instead of
		// recreating it when it leaves the range.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setAdapter(new MyFragmentPageAdapter(getSupportFragmentManager(), fragments));
		// A non-empty position extra opens the book city whatever the id extra says.
		if(!TextUtils.isEmpty(position)){
			viewPager.setCurrentItem(TAB_CITY);
			goToBookCity();
		}else{
			// -1 means no id extra, so the shelf is the default tab; an id matching no tab falls
			// to the last branch and opens the book city.
			if(index==-1||index==R.id.main_bookshelf){
				curFragment = bookShelfFragment;
				goToBookShelf();
				viewPager.setCurrentItem(TAB_SHELF);
			}else if(index==R.id.main_bookcity){
				curFragment = bookCityFragment;
				goToBookCity();
				viewPager.setCurrentItem(TAB_CITY);
			}else if(index==R.id.main_discover){
				curFragment = discoverMainFragment;
				goToDiscover();
				viewPager.setCurrentItem(TAB_DISCOVER);
			}else if(index==R.id.main_usercenter){
				curFragment = loginFragment;
				goToUserCenter();
				viewPager.setCurrentItem(TAB_USER);
			}else{
				curFragment = bookCityFragment;
				goToBookCity();
				viewPager.setCurrentItem(TAB_CITY);
			}
		}
	
	}
	private void initDrawerMenu() {
		// customize the SlidingMenu
		sm.setBehindOffset((int) (PhoneUtils.getScreenPix(this)[0] * 0.15));
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// Swiping on the content cannot open the drawer; it opens through toggle() in
		// openSlidingMenu. onCheckedChanged re-applies this mode on every tab selection.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		sm.setOnOpenedListener(this);
		sm.setOnClosedListener(this);
	}
	private void initFragments() {
		bookShelfFragment = new BookShelfFragment();
        bookCityFragment = new BookCityFragment();
        discoverMainFragment=new DiscoverMainFragment();
        loginFragment = new LoginFragment();
        fragments.add(bookShelfFragment);
        fragments.add(bookCityFragment);
        fragments.add(discoverMainFragment);
        fragments.add(loginFragment);
	}
	
	private void initTabs() {
		// Every child of the group is cast to RadioButton, so the layout must hold only radio
		// buttons there.
		for (int i = 0; i < tabs.getChildCount(); i++) {
			RadioButton rb = (RadioButton) tabs.getChildAt(i);
			rb.setOnCheckedChangeListener(this);
		}
		// A missing extra gives 0, which matches no resource id, so nothing is selected here and
		// onCreate makes the choice.
		int id = getIntent().getIntExtra("id", 0);
		if (R.id.main_bookcity == id) {
			goToBookCity();
		} else if (R.id.main_usercenter == id) {
			goToUserCenter();
		} else if (R.id.main_bookshelf == id) {
			goToBookShelf();
		}else if (R.id.main_discover == id) {
			goToDiscover();
		}
	}
	
	private void initView() {
		bottom_menu_layout = (LinearLayout) findViewById(R.id.grouplayout);
		tabs = (RadioGroup) findViewById(R.id.main_tools);
		rb_bookshelf = (RadioButton)findViewById(R.id.main_bookshelf);
		rb_bookcity = (RadioButton)findViewById(R.id.main_bookcity);
		rb_usercenter = (RadioButton)findViewById(R.id.main_usercenter);
		rb_discover=(RadioButton)findViewById(R.id.main_discover);
		viewPager = (ForbidSlideViewPager) findViewById(R.id.mainViewPager);
	}
	
	private void loadSecondData() {
		// Created on the first drawer open; later calls reuse the same instance.
		if (mainSlidingMenu == null) {
			mainSlidingMenu = new MainSlidingMenu();
		}

		// Added into the drawer container only once; if already added but hidden it is shown, and
		// a visible one is left untouched.
		if (!mainSlidingMenu.isAdded()) {
			LogUtils.info("loadSecondData|add");
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_sliding_menu_content, mainSlidingMenu)
					.commit();
		} else if (!mainSlidingMenu.isVisible()) {
			LogUtils.info("loadSecondData|show");
			getSupportFragmentManager().beginTransaction()
					.show(mainSlidingMenu).commit();
		}
	}
	public void goToBookCity() {
		// performClick checks the button and the RadioGroup unchecks the previous one, so
		// onCheckedChanged fires for both and does the actual switch.
		tabs.getChildAt(0).performClick();
	}
	public void goToBookShelf() {
		tabs.getChildAt(1).performClick();
	}
	 public void goToDiscover(){
		 tabs.getChildAt(2).performClick();
	 }
	public void goToUserCenter() {
		tabs.getChildAt(3).performClick();
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only with the drawer closed does it exit the app.
		if(getSlidingMenu().isMenuShowing())
			getSlidingMenu().showContent();
		else
		BookApp.exitApp(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// All four branches follow one pattern; only the drawables and the analytics event name
		// differ.
		int id = buttonView.getId();
		if(id == R.id.main_bookshelf){
			if (isChecked) {
				MobclickAgent.onEvent(this, "bookshelf");
				 curFragment = bookShelfFragment;
				 viewPager.setCurrentItem(TAB_SHELF);
			// Icon tint rule, shared with setFontColor: while getFristInstall2 returns 0 the user
			// sex decides (1 gives green, any other value red); otherwise the stored top
			// background code decides (1 green, 2 red) and any other code leaves the icon as it
			// was.
			if(LocalStore.getFristInstall2(getApplicationContext())==0){
				if(LocalStore.getUserSex(getApplicationContext())==1){
					buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookshelf_new_green, 0, 0);
				}else{
					buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookshelf_new_g_red, 0, 0);
				}
				
			}else{
				if(LocalStore.getMianTopBackgroundColor(this)==1){
					buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookshelf_new_green, 0, 0);
				}else if(LocalStore.getMianTopBackgroundColor(this)==2){
					buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookshelf_new_g_red, 0, 0);
				}
			}
			
				// The checked tab's text gets fontColor and the other three the neutral
				// usercenter_text color.
				rb_bookshelf.setTextColor(fontColor);
				rb_bookcity.setTextColor(getResources().getColor(R.color.usercenter_text));
				rb_discover.setTextColor(getResources().getColor(R.color.usercenter_text));
				rb_usercenter.setTextColor(getResources().getColor(R.color.usercenter_text));
				 // Keeps the drawer closed to swipes whichever tab is showing.
				 sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}else{
				// An unchecked button returns to its untinted icon.
				buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookshelf_new, 0, 0);
			}
		}else if(id == R.id.main_bookcity){
			if (isChecked) {
				MobclickAgent.onEvent(this, "bookcity");
				curFragment = bookCityFragment;
				viewPager.setCurrentItem(TAB_CITY);
				if(LocalStore.getFristInstall2(getApplicationContext())==0){
					if(LocalStore.getUserSex(getApplicationContext())==1){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookcity_new_green, 0, 0);
					}else{
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookcity_new_red, 0, 0);
					}
					
				}else{
					if(LocalStore.getMianTopBackgroundColor(this)==1){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookcity_new_green, 0, 0);
					}else if(LocalStore.getMianTopBackgroundColor(this)==2){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookcity_new_red, 0, 0);
					}
				}
				
				rb_bookcity.setTextColor(fontColor);
				rb_bookshelf.setTextColor(getResources().getColor(R.color.usercenter_text));
				rb_usercenter.setTextColor(getResources().getColor(R.color.usercenter_text));
				rb_discover.setTextColor(getResources().getColor(R.color.usercenter_text));
				 sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}else{
				buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_bookcity_new, 0, 0);
			}
		}else if(id == R.id.main_usercenter){
			if (isChecked) {
				MobclickAgent.onEvent(this, "usercenter");
				curFragment = loginFragment;
				viewPager.setCurrentItem(TAB_USER);
				if(LocalStore.getFristInstall2(getApplicationContext())==0){
					if(LocalStore.getUserSex(getApplicationContext())==1){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newbookshelf_zhanghu_new_green, 0, 0);
					}else{
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newbookshelf_zhanghu_new_red, 0, 0);
					}
					
				}else{
					if(LocalStore.getMianTopBackgroundColor(this)==1){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newbookshelf_zhanghu_new_green, 0, 0);
					}else if(LocalStore.getMianTopBackgroundColor(this)==2){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newbookshelf_zhanghu_new_red, 0, 0);
					}
				}
				
				rb_usercenter.setTextColor(fontColor);
				rb_bookcity.setTextColor(getResources().getColor(R.color.usercenter_text));
				rb_bookshelf.setTextColor(getResources().getColor(R.color.usercenter_text));
				rb_discover.setTextColor(getResources().getColor(R.color.usercenter_text));
				 sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}else{
				buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.newbookshelf_zhanghu_new, 0, 0);
			}
		}else if(id ==R.id.main_discover){
			if (isChecked) {
				MobclickAgent.onEvent(this, "discovery");
						curFragment=discoverMainFragment;
						viewPager.setCurrentItem(TAB_DISCOVER);
				if(LocalStore.getFristInstall2(getApplicationContext())==0){
					if(LocalStore.getUserSex(getApplicationContext())==1){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_discover_green, 0, 0);
					}else{
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_discover_red, 0, 0);
					}
					
				}else{
					if(LocalStore.getMianTopBackgroundColor(this)==1){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_discover_green, 0, 0);
					}else if(LocalStore.getMianTopBackgroundColor(this)==2){
						buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_discover_red, 0, 0);
					}
				}
				
				rb_discover.setTextColor(fontColor);
				rb_bookcity.setTextColor(getResources().getColor(R.color.usercenter_text));
				rb_bookshelf.setTextColor(getResources().getColor(R.color.usercenter_text));
				rb_usercenter.setTextColor(getResources().getColor(R.color.usercenter_text));
				 sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}else{
				buttonView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.main_navigation_discover, 0, 0);
			}
		}
		
	}

	

	@Override
	protected void onPause() {
		// Paired with MobclickAgent.onResume so the analytics session covers only the time the
		// screen is in front.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// The bottom bar background follows the day or night setting each time the screen returns.
		CommonUtils.setBackgroundByDayOrNightWithDrawable(this,
				bottom_menu_layout);
		// Refreshes fontColor, but the tab text only takes the new color on the next tab change.
		setFontColor();
		super.onResume();
	}

	
	@Override
	public void onOpened() {
		// Drawer content is loaded only once the drawer has actually opened.
		loadSecondData();
	}
	@Override
	public void onClosed() {
		
	}

	/**
	 * Its View parameter fits the signature of a layout onClick handler; toggle opens a closed
	 * drawer or closes an open one.
	 */
	public void openSlidingMenu(View view) {
		toggle();
	}

// fragment适配器
private class MyFragmentPageAdapter extends FragmentPagerAdapter {
    /**
     * Keeps the list only for positions outside 0..3; getItem takes the four tab fragments from
     * the activity's fields by TAB constant, so the list's order, with the shelf first, does not
     * decide which page is which.
     */
    public MyFragmentPageAdapter(FragmentManager fm,
                                 ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    private ArrayList<Fragment> fragments;

    @Override
    public int getCount() {
        // Fixed at four pages, so getItem's default branch is not reached with this count.
        return TAB_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch(position)
        {
            case TAB_CITY: fragment = bookCityFragment;
                    break;
            case TAB_SHELF: fragment = bookShelfFragment;
                    break;
            case TAB_DISCOVER: fragment = discoverMainFragment;
            		break;
            case TAB_USER: fragment = loginFragment;
                    break;
            default:fragment = fragments.get(position);
                    break;
        }
        return fragment;
    }
}
@Override
protected void onDestroy() {
	// Undoes the registration and the database open done in onCreate.
	CloseActivity.remove(this);
	dbAdapter.close();
	super.onDestroy();
}

@Override
protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	// Same routing as initTabs: a missing extra gives 0, matches no tab and keeps the current
	// page.
	int id = intent.getIntExtra("id", 0);
	if (R.id.main_bookcity == id) {
		goToBookCity();
	} else if (R.id.main_usercenter == id) {		
		goToUserCenter();
	} else if (R.id.main_bookshelf == id) {
		goToBookShelf();
	}else if (R.id.main_discover == id) {
		goToDiscover();
	}
}

public void setFontColor(){
	// Same branch rule as the tab icons in onCheckedChanged: with the flag at 0, sex 1 gives the
	// first color and any other value the second.
	if(LocalStore.getFristInstall2(getApplicationContext())==0){
		if(LocalStore.getUserSex(getApplicationContext())==1){
			fontColor=0xFF3BB296;
		}else{
			fontColor=0xFFE8718C;
		}
		
	}else{
		// Codes 1 and 2 map to the same two colors; any other code leaves fontColor unchanged.
		int num=LocalStore.getMianTopBackgroundColor(getApplicationContext());
		if(num==1){
			fontColor=0xFF3BB296;
		}else if(num==2){
			fontColor=0xFFE8718C;
		}
	}
}


	
}
