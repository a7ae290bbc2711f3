/*
 * Drives the pull-to-refresh layout, its pullable list and the swipe-menu list with synthetic
 * touch events, then checks which listeners fired and how the views moved. Every listener appends
 * to the shared calls list. The refresh and load listeners add the widget object itself, so count
 * can tell them apart by identity. Row and menu clicks add strings, which the tests compare
 * through the list's toString. drag and tap idle the main looper after each gesture, so animations
 * and posted callbacks finish before the assertions run.
 */
package com.obdelia.com.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.widget.listview.PullToRefreshLayout;
import com.obdelia.com.widget.listview.PullableListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The list widgets as the review, comment and message screens use them, driven by touch events. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private Activity activity;
	/**
	 * This is the event clock in ms, shared by every touch in a test. Each event moves it forward
	 * by 20 ms.
	 */
	private long time = 1000;
	private final List<Object> calls = new ArrayList<Object>();

	@Before
	public void host() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void idle(int ms) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void touch(View v, int action, float x, float y) {
		// With 20 px steps in drag, the event times make a finger speed of 1 px per ms.
		MotionEvent e = MotionEvent.obtain(time, time += 20, action, x, y, 0);
		v.dispatchTouchEvent(e);
		// The event is recycled right after dispatch, so a view must not keep the instance.
		e.recycle();
	}

	/** A finger moved from (x, y0) to (x, y1) in steps of 20 px, then lifted. */
	private void drag(View v, float x, float y0, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x, y0);
		float step = y1 > y0 ? 20 : -20;
		// The loop stops at the last 20 px step not beyond y1. From 50 to 350 that is 15 moves
		// (70..350), and from 400 to 20 it is 19 moves (380..20). The UP event is then sent at y1
		// in every case.
		for (float y = y0 + step; Math.abs(y - y0) <= Math.abs(y1 - y0); y += step) {
			touch(v, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(v, MotionEvent.ACTION_UP, x, y1);
		// A full second lets the release animations settle, such as the header closing or a fling.
		idle(1000);
	}

	private void tap(View v, float x, float y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y);
		touch(v, MotionEvent.ACTION_UP, x, y);
		idle(500);
	}

	private static ArrayList<String> rows(int n) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			list.add("行" + i);
		}
		return list;
	}

	// ---- PullToRefreshLayout + PullableListView (qualityreviewr_layout, as QualityReviewFragment sets them up)

	private PullToRefreshLayout ptrl;
	private PullableListView list;
	private ArrayAdapter<String> adapter;

	/**
	 * The rows are in the adapter before the first layout. idle(100) lets that layout and anything
	 * it triggers run, so how a short or empty list reacts is already in calls.
	 */
	private void reviewScreen(int count) {
		activity.setContentView(R.layout.qualityreviewr_layout);
		activity.findViewById(R.id.loadingLaoyut).setVisibility(View.GONE);
		ptrl = (PullToRefreshLayout) activity.findViewById(R.id.refresh_view);
		list = (PullableListView) activity.findViewById(R.id.list_view_pinglun);
		ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout l) {
				// The layout itself is recorded here, and count(ptrl) counts these entries.
				calls.add(l);
			}
		});
		list.setOnLoadListener(new PullableListView.OnLoadListener() {
			@Override
			public void onLoad(PullableListView v) {
				calls.add(v);
			}
		});
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows(count));
		list.setAdapter(adapter);
		idle(100);
	}

	/**
	 * Entries are matched by identity, so refreshes (ptrl) and loads (list) are counted apart, and
	 * string entries never match.
	 */
	private int count(Object who) {
		int n = 0;
		for (Object o : calls) {
			n += o == who ? 1 : 0;
		}
		return n;
	}

	private TextView header() {
		// Child 0 of the layout is read as the header, whose text and height show the refresh
		// state.
		return (TextView) ptrl.getChildAt(0);
	}

	/** Pulling the list down from its top past the header reaches onRefresh once; refreshFinish shows the result and closes the header, and only then does another pull refresh again. */
	@Test
	public void pullDownRefreshesOnceUntilRefreshFinish() {
		reviewScreen(30);
		// This is a 300 px pull down from y=50. The second identical pull, made while refreshing,
		// must not call onRefresh again.
		drag(ptrl, 100, 50, 350);
		assertEquals(1, count(ptrl));
		assertEquals("正在刷新...", header().getText().toString());
		// The header stays open, with a height above 0, while refreshing.
		assertTrue(header().getHeight() > 0);
		drag(ptrl, 100, 50, 350);
		assertEquals(1, count(ptrl));

		ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
		assertEquals("刷新成功", header().getText().toString());
		// Two seconds cover showing the result and the closing animation. A height of 0 means
		// fully closed.
		idle(2000);
		assertEquals(0, header().getHeight());
		drag(ptrl, 100, 50, 350);
		assertEquals(2, count(ptrl));
		// The raw code 1 is expected to show the failure text.
		ptrl.refreshFinish(1);
		assertEquals("刷新失败", header().getText().toString());
	}

	/** A short pull, a pull on a list turned off by setReresh(false) (MyCommentFragment), and a pull on a list scrolled away from its top do not refresh. */
	@Test
	public void shortDisabledOrMidListPullsDoNotRefresh() {
		reviewScreen(30);
		// A 100 px pull (5 moves) must not refresh, and the header closes again.
		drag(ptrl, 100, 50, 150);
		assertEquals(0, count(ptrl));
		assertEquals(0, header().getHeight());

		// Pushing up 380 px scrolls the 30-row list away from its top. The following downward pull
		// is expected to scroll the list back rather than refresh.
		drag(ptrl, 100, 400, 20);
		assertTrue(list.getFirstVisiblePosition() > 0);
		int first = list.getFirstVisiblePosition();
		drag(ptrl, 100, 50, 150);
		assertEquals(0, count(ptrl));
		assertTrue(list.getFirstVisiblePosition() < first);

		// setSelection(0) returns the list to its top, so only setReresh(false) can explain the
		// missing refresh.
		list.setSelection(0);
		list.setReresh(false);
		idle(100);
		drag(ptrl, 100, 50, 350);
		assertEquals(0, count(ptrl));
		assertEquals(0, header().getHeight());
	}

	/** Scrolling to the end reaches onLoad once, however often the end is reached while it loads; after the page is appended and finishLoading called, the next end loads again. */
	@Test
	public void reachingTheEndLoadsEachPage() {
		reviewScreen(30);
		assertEquals(0, count(list));
		// Repeated upward drags reach the end of the 30 rows and pass it again while loading, yet
		// only one onLoad may arrive.
		for (int i = 0; i < 6; i++) {
			drag(ptrl, 100, 400, 20);
		}
		assertEquals(1, count(list));

		// After 10 new rows and finishLoading, the count stays 1, because the end is no longer in
		// view. Only the next drags reach it and load again.
		adapter.addAll(rows(10));
		list.finishLoading();
		idle(100);
		assertEquals(1, count(list));
		for (int i = 0; i < 4; i++) {
			drag(ptrl, 100, 400, 20);
		}
		assertEquals(2, count(list));
	}

	/** An empty list does not load; a first page that fits the screen loads the next at once, finishLoading without new rows (no network) does not loop, loadfinish from the first reply (last page) stops it, and a refresh lets loading start again. */
	@Test
	public void shortPageLoadsOnceAndRefreshResetsLoading() {
		// With zero rows, no load happens even after the first layout.
		reviewScreen(0);
		assertEquals(0, count(list));
		// Three rows leave the end visible at once, so the layout alone leads to onLoad.
		adapter.addAll(rows(3));
		idle(100);
		assertEquals(1, count(list));
		// finishLoading with no new rows, followed by a relayout, must not load again. Otherwise a
		// failed page would repeat forever.
		list.finishLoading();
		list.requestLayout();
		idle(100);
		assertEquals(1, count(list));

		// After loadfinish, neither an added row nor reaching the end may load.
		list.loadfinish();
		adapter.add("x");
		idle(100);
		drag(ptrl, 100, 400, 20);
		assertEquals(1, count(list));
		// The pull reaches onRefresh but not onLoad. Only after refreshFinish and the closing
		// animation does the short list load again, which the count of 2 confirms.
		drag(ptrl, 100, 50, 350);
		assertEquals(1, count(ptrl));
		assertEquals(1, count(list));
		ptrl.refreshFinish(PullToRefreshLayout.SUCCEED);
		idle(2000);
		assertEquals(2, count(list));
	}

	// ---- SwipeMenuListView (information_fragment, with InformationFragment's delete item and one more)

	private SwipeMenuListView swipe;
	private SwipeMenu clickedMenu;

	/**
	 * Menu items 90 and 60 px wide give each row a 150 px menu, which is how far the content
	 * slides when open. The delete item is index 0 on the left of the menu, and the other is index
	 * 1 on the right.
	 */
	private void messageScreen() {
		activity.setContentView(R.layout.information_fragment);
		swipe = (SwipeMenuListView) activity.findViewById(R.id.listView);
		swipe.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				calls.add("row " + position);
			}
		});
		swipe.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem delete = new SwipeMenuItem(activity);
				delete.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				delete.setWidth(90);
				delete.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(delete);
				SwipeMenuItem other = new SwipeMenuItem(activity);
				other.setWidth(60);
				menu.addMenuItem(other);
			}
		});
		swipe.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clickedMenu = menu;
				calls.add("menu " + position + "," + index);
			}
		});
		swipe.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows(5)));
		idle(100);
	}

	private float rowY(int i) {
		View row = swipe.getChildAt(i);
		// This is the vertical centre of the i-th visible child in list coordinates, used as the
		// touch y for that row.
		return row.getTop() + row.getHeight() / 2f;
	}

	private View content(int i) {
		// Each child wraps the row content as its first child. The content's translationX shows
		// how far the menu is open.
		return ((ViewGroup) swipe.getChildAt(i)).getChildAt(0);
	}

	private void swipeLeft(int i) {
		float y = rowY(i);
		// The finger starts at x=300 and moves left 20 px per event to 40, a 260 px drag, well
		// past the 150 px menu width.
		touch(swipe, MotionEvent.ACTION_DOWN, 300, y);
		for (int x = 280; x >= 40; x -= 20) {
			touch(swipe, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(swipe, MotionEvent.ACTION_UP, 40, y);
		idle(1000);
	}

	/** Swiping a row left opens its menu without clicking the row; tapping the second menu item reports that row, its menu and index 1, and closes the row. */
	@Test
	public void menuItemTapReportsRowAndIndex() {
		messageScreen();
		swipeLeft(1);
		// The row opens by exactly the menu width, −(90 + 60), within half a pixel.
		assertEquals(-150f, content(1).getTranslationX(), 0.5f);
		assertTrue(calls.isEmpty());

		int w = swipe.getWidth();
		// w−30 falls in the rightmost 60 px, so it hits index 1. Later, w−100 falls in the 90 px
		// item spanning w−150 to w−60, so it hits index 0.
		tap(swipe, w - 30, rowY(1));
		assertEquals("[menu 1,1]", calls.toString());
		assertEquals(2, clickedMenu.getMenuItems().size());
		assertEquals(0f, content(1).getTranslationX(), 0.5f);

		swipeLeft(3);
		tap(swipe, w - 100, rowY(3));
		// Entries accumulate across taps, so this check still includes the first menu tap.
		assertEquals("[menu 1,1, menu 3,0]", calls.toString());
	}

	/** A tap on a row reaches onItemClick with its position; a mostly vertical drag opens no menu; with a menu open, a tap elsewhere only closes it. */
	@Test
	public void rowTapClicksAndOpenMenuSwallowsTapElsewhere() {
		messageScreen();
		tap(swipe, 100, rowY(2));
		assertEquals("[row 2]", calls.toString());

		float y = rowY(0);
		touch(swipe, MotionEvent.ACTION_DOWN, 200, y);
		for (int i = 1; i <= 25; i++) {
			// 25 moves of −4 px in x and +10 px in y make 100 px sideways against 250 px down,
			// mostly vertical, so no menu may open.
			touch(swipe, MotionEvent.ACTION_MOVE, 200 - 4 * i, y + 10 * i);
		}
		touch(swipe, MotionEvent.ACTION_UP, 100, y + 250);
		idle(500);
		assertEquals(0f, content(0).getTranslationX(), 0.5f);

		swipeLeft(0);
		assertFalse(content(0).getTranslationX() == 0f);
		// While a menu is open, this tap only closes it and is not reported. The next tap, on row
		// 4, reaches onItemClick.
		tap(swipe, 100, rowY(2));
		assertEquals("[row 2]", calls.toString());
		assertEquals(0f, content(0).getTranslationX(), 0.5f);
		tap(swipe, 100, rowY(4));
		assertEquals("[row 2, row 4]", calls.toString());
	}
}
