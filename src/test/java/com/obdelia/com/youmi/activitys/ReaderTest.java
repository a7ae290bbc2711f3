/*
 * Robolectric tests that drive the reader screens (Readbook, ReadbookDown and the BfMLActivity
 * contents list) on book 1 served by ServerTestSupport. open() builds an activity and settle()
 * waits until its loading layer yy3 is gone. The text of a page is read by replaying the page
 * factory's onDraw into a Canvas that records each drawText call. Page turns are synthesized touch
 * events on mPageWidget. Preferences stored through LocalStore are checked again after the
 * activity is destroyed and a fresh one is opened. setUp waits for the server and clears the user,
 * and tearDown deletes the book's download directory.
 */
package com.obdelia.com.youmi.activitys;

import static com.obdelia.com.youmi.activitys.LoadingActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.db.DBAdapter;
import com.obdelia.com.http.HttpImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The reader: Readbook, ReadbookDown and the contents (BfMLActivity) on book 1 of the stand-in server (101-103 free, 104-105 VIP). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest {

	/**
	 * LocalStore is read and written through this context, so a preference set here before open()
	 * is the one the new activity lays out with.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Chapters are fetched over HTTP when the reader opens, so the server must be answering
		// before any activity is built.
		ServerTestSupport.awaitServer();
		// Every test starts as a guest; the login redirect at the last free page depends on that.
		BookApp.cleanUser();
	}

	/** Constants.OBDELIA_BOOK is fixed at its first use in the JVM, so a downloaded book would outlive this test. */
	@After
	public void tearDown() {
		// listFiles returns null when the directory does not exist, hence the guard; the files go
		// first because File.delete does not remove a non-empty directory.
		File dir = new File(Constants.OBDELIA_BOOK, "1");
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		dir.delete();
	}

	/** Waits until the reader shows a page (its loading layer is gone). */
	private static void settle(final BaseReadBook r) throws Exception {
		// Idling the looper runs posted main-thread work first; await then polls, because the
		// chapter may still be loading off the main thread.
		ShadowLooper.idleMainLooper();
		await("the page", new Callable<Boolean>() {
			public Boolean call() {
				return r.yy3.getVisibility() == View.GONE;
			}
		});
	}

	/** The strings the current page draws, in order: its lines, then the header's chapter title and progress. */
	private static List<String> page(BaseReadBook r) {
		return drawn(r, null);
	}

	/**
	 * Fills out with the text of each drawText call (and, when ys is non-null, its baseline y)
	 * instead of pixels, so a page can be compared as strings. The bitmap is sw by sh, the
	 * reader's own page size.
	 */
	private static List<String> drawn(BaseReadBook r, final List<Float> ys) {
		final List<String> out = new ArrayList<String>();
		Canvas c = new Canvas(Bitmap.createBitmap(r.sw, r.sh, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				out.add(text);
				if (ys != null) {
					ys.add(y);
				}
			}
		};
		r.getPagefactory().onDraw(c, false);
		return out;
	}

	/** The page's text: its lines joined. */
	private static String text(List<String> page) {
		StringBuilder sb = new StringBuilder();
		// Drops the last two entries, the header's chapter title and progress. For example
		// ["a","b",title,progress] gives "ab". The page must draw at least two strings.
		for (String line : page.subList(0, page.size() - 2)) {
			sb.append(line);
		}
		return sb.toString();
	}

	private static String firstLine(BaseReadBook r) {
		return page(r).get(0);
	}

	private static String header(BaseReadBook r) {
		List<String> p = page(r);
		// Second from last is the chapter title, because the progress text is drawn after it.
		return p.get(p.size() - 2);
	}

	/** A tap near the right (forward) or left (back) edge of the page, as the finger gives it to the page widget. */
	private static void tap(BaseReadBook r, boolean forward) throws Exception {
		// A tap at 90% of the width turns forward and one at 10% turns back, both at mid height;
		// with sw = 480 that is x = 432 or x = 48.
		float x = forward ? r.sw * 0.9f : r.sw * 0.1f, y = r.sh / 2f;
		long t = SystemClock.uptimeMillis();
		r.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down and up at the same point 50 ms apart make a tap rather than a drag; settle then
		// waits for the new page to finish loading.
		r.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle(r);
	}

	/** Taps forward until the header names another chapter; returns the number of pages passed. */
	private static int pagesToNextChapter(BaseReadBook r) throws Exception {
		String chapter = header(r);
		// Counts the tap that changes the chapter, so a chapter three pages long returns 3. After
		// 39 taps without a change it fails instead of looping.
		for (int n = 1; n < 40; n++) {
			tap(r, true);
			if (!header(r).equals(chapter)) {
				return n;
			}
		}
		throw new AssertionError("never left " + chapter);
	}

	/** The extras NovelDetailedActivity.read passes for a book read for the first time. */
	private Intent fromDetail(String textid) {
		// No beg extra is set, so the reader starts at the chapter's beginning; a null textid is
		// passed on as is, which the bookmark test uses.
		Intent i = new Intent(app, Readbook.class);
		i.putExtra("aid", "1");
		i.putExtra("imgUrl", "http://appcdn.example/img/cover/1.png");
		i.putExtra("title", "雾港灯塔");
		i.putExtra("textid", textid);
		i.putExtra("isVip", 0);
		return i;
	}

	private static <T extends BaseReadBook> ActivityController<T> open(Class<T> c, Intent i) throws Exception {
		// setup() runs create, start, resume and makes the view visible; settle then waits for the
		// first page.
		ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
		settle(ac.get());
		return ac;
	}

	private static Intent started(final Activity a) throws Exception {
		await("a started activity", new Callable<Boolean>() {
			public Boolean call() {
				// peek does not consume the intent, so the polling can repeat;
				// getNextStartedActivity then takes it off the queue.
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(a).getNextStartedActivity();
	}

	private static boolean near(int pixel, int color) {
		// Compares red, green and blue within 0x11 each and ignores alpha, so drawing and
		// antialiasing drift still match; 0xff202122 is near 0xff1f1f1f.
		return Math.abs(Color.red(pixel) - Color.red(color)) <= 0x11 && Math.abs(Color.green(pixel) - Color.green(color)) <= 0x11
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) <= 0x11;
	}

	/** The page background as the reader last drew it (a margin pixel of the current page). */
	private static int background(BaseReadBook r) {
		// Bottom-left margin pixel of the current page bitmap, where no text is drawn, so it shows
		// only the background.
		return r.getmCurPageBitmap().getPixel(1, r.sh - 2);
	}

	@Test
	public void aFreeChapterReadsPageByPageIntoTheNext() throws Exception {
		// Font size 6 is set before opening; the boundary text asserted below depends on how this
		// size splits the chapter into pages.
		LocalStore.setFontsize(app, 6);
		Readbook r = open(Readbook.class, fromDetail("101")).get();
		assertEquals("第一章 无名信", header(r));
		assertTrue(firstLine(r), firstLine(r).startsWith("　　雾港的早晨"));
		List<String> last = null;
		int pages = 1;
		while (header(r).equals("第一章 无名信")) {
			// The page before the tap is kept so that, on the tap that leaves the chapter, last
			// holds the chapter's final page.
			List<String> before = page(r);
			tap(r, true);
			if (header(r).equals("第一章 无名信")) {
				// A forward tap that stays in the chapter must show a different first line, which
				// proves the page really moved.
				assertNotEquals(before.get(0), firstLine(r));
				pages++;
			} else {
				last = before;
			}
		}
		assertTrue("pages " + pages, pages >= 2);
		assertTrue(last.toString(), text(last).endsWith("重了一些。"));
		assertEquals("第二章 礁石上的脚印", header(r));
		assertTrue(firstLine(r), firstLine(r).startsWith("　　退潮以后"));
	}

	@Test
	public void backFromAChaptersFirstPageShowsThePreviousChaptersLastPage() throws Exception {
		LocalStore.setFontsize(app, 6);
		Readbook r = open(Readbook.class, fromDetail("102")).get();
		// Back from the first page of 102 crosses into 101 and lands on its last page, not its
		// first; a second back goes one page earlier.
		tap(r, false);
		assertEquals("第一章 无名信", header(r));
		assertTrue(page(r).toString(), text(page(r)).endsWith("重了一些。"));
		tap(r, false);
		assertEquals("第一章 无名信", header(r));
		assertFalse(text(page(r)).endsWith("重了一些。"));
	}

	@Test
	public void aGuestAtTheLastFreePageIsSentToLogIn() throws Exception {
		Readbook r = open(Readbook.class, fromDetail("103")).get();
		// Turns until the page factory reports the last page of free chapter 103, at most 40 taps;
		// for a guest the next step is the login screen.
		for (int n = 0; n < 40 && !r.getPagefactory().islastPage(); n++) {
			tap(r, true);
		}
		Intent login = started(r);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The Tag extra tells the login screen that the reader sent it; the reader itself stays on
		// chapter 103.
		assertEquals("Readbook", login.getStringExtra("Tag"));
		assertEquals("第三章 海鸥蜡印", header(r));
	}

	@Test
	public void aTapInTheMiddleOpensAndClosesTheMenus() throws Exception {
		ActivityController<Readbook> c = open(Readbook.class, fromDetail("101"));
		Readbook r = c.get();
		r.centerview.performClick();
		assertEquals(View.VISIBLE, r.topLayout.getVisibility());
		assertEquals(View.VISIBLE, r.bottomMenuLayout.getVisibility());
		r.centerview.performClick();
		assertEquals(View.GONE, r.topLayout.getVisibility());
		assertEquals(View.GONE, r.bottomMenuLayout.getVisibility());
		// The menu key opens only the bottom menu.
		r.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, r.bottomMenuLayout.getVisibility());
		// With the menu open, back closes the menu instead of finishing the reader.
		r.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, r.bottomMenuLayout.getVisibility());
		assertFalse(r.isFinishing());
	}

	@Test
	public void nightModeIsDrawnAndSurvivesARestart() throws Exception {
		ActivityController<Readbook> c = open(Readbook.class, fromDetail("101"));
		Readbook r = c.get();
		// Before any change the page is drawn in the default day background.
		assertTrue(near(background(r), 0xffdbe7ee));
		r.centerview.performClick();
		r.findViewById(R.id.menu_read_dayornight_btn).performClick();
		// The day/night button stores 1 for night; the next assertion checks that the page was
		// redrawn dark.
		assertEquals(1, LocalStore.getMrnt(app));
		assertTrue(Integer.toHexString(background(r)), near(background(r), 0xff1f1f1f));
		c.pause().stop().destroy();

		// A fresh activity reads the stored mode and draws dark from its first page; the button
		// now toggles back and stores 0.
		r = open(Readbook.class, fromDetail("101")).get();
		assertTrue(Integer.toHexString(background(r)), near(background(r), 0xff1f1f1f));
		r.findViewById(R.id.menu_read_dayornight_btn).performClick();
		assertEquals(0, LocalStore.getMrnt(app));
		assertTrue(near(background(r), 0xffdbe7ee));
	}

	@Test
	public void aBackgroundPickedInTheSettingsIsDrawnAndKept() throws Exception {
		ActivityController<Readbook> c = open(Readbook.class, fromDetail("101"));
		Readbook r = c.get();
		r.findViewById(R.id.menu_read_settings_btn).performClick();
		assertEquals(View.VISIBLE, r.findViewById(R.id.do_readbg).getVisibility());
		// The first background swatch stores index 0 and redraws the page in that colour; the
		// reopened reader uses the stored index.
		r.rdbg1.performClick();
		assertEquals(0, LocalStore.getMrbg(app));
		assertTrue(Integer.toHexString(background(r)), near(background(r), 0xfffaf6ec));
		c.pause().stop().destroy();

		r = open(Readbook.class, fromDetail("101")).get();
		assertTrue(near(background(r), 0xfffaf6ec));
	}

	@Test
	public void aLargerFontGivesMorePagesAndIsKept() throws Exception {
		ActivityController<Readbook> c = open(Readbook.class, fromDetail("101"));
		Readbook r = c.get();
		int small = pagesToNextChapter(r);
		// Goes back to the very start of chapter 1 (first chapter title and buffer offset 0) so
		// that both counts cover the same text.
		for (int n = 0; n < 40 && !(header(r).equals("第一章 无名信") && r.getPagefactory().m_mbBufBegin == 0); n++) {
			tap(r, false);
		}
		for (int k = 0; k < 6; k++) {
			// Six clicks on the larger-size button are expected to leave the stored size at 7.
			r.findViewById(R.id.btn_readsize2).performClick();
		}
		assertEquals(7, LocalStore.getFontsize(app));
		int large = pagesToNextChapter(r);
		assertTrue(small + " -> " + large, large > small);
		c.pause().stop().destroy();

		r = open(Readbook.class, fromDetail("101")).get();
		// The size bar shows the stored size, and the reopened layout gives the same page count as
		// before it was closed.
		assertEquals(7, r.getReadszseek().getProgress());
		assertEquals(large, pagesToNextChapter(r));
	}

	@Test
	public void theBrightnessBarSetsTheWindowAndIsKept() throws Exception {
		ActivityController<Readbook> c = open(Readbook.class, fromDetail("101"));
		SeekBar bar = c.get().getReadltseek();
		bar.setProgress(100);
		// setProgress alone does not call onStopTrackingTouch, where the reader applies and stores
		// the value, so the test calls the listener itself.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Window brightness is progress / 255, so 100 gives about 0.392.
		assertEquals(100 / 255f, c.get().getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(100, LocalStore.getMrld(app));
		c.pause().stop().destroy();

		Readbook r = open(Readbook.class, fromDetail("101")).get();
		bar = r.getReadltseek();
		assertEquals(100, bar.getProgress());
		assertEquals(100 / 255f, r.getWindow().getAttributes().screenBrightness, 0.001f);
		bar.setProgress(0);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Progress 0 is stored as 5 and gives brightness 5 / 255 (about 0.0196), so the bar cannot
		// black out the screen.
		assertEquals(5, LocalStore.getMrld(app));
		assertEquals(5 / 255f, r.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void lineSpacingWidensTheLinesAndIsKept() throws Exception {
		ActivityController<Readbook> c = open(Readbook.class, fromDetail("101"));
		// Measured with the default spacing, before either spacing button is used.
		float normal = pitch(c.get());
		c.get().findViewById(R.id.iv_txt_range_big).performClick();
		// The wide-spacing button stores 2 and the narrow one stores 0; the default pitch must lie
		// strictly between their pitches.
		assertEquals(2, LocalStore.getTxtRange(app));
		float big = pitch(c.get());
		c.pause().stop().destroy();

		Readbook r = open(Readbook.class, fromDetail("101")).get();
		assertEquals(big, pitch(r), 0.01f);
		r.findViewById(R.id.iv_txt_range_small).performClick();
		assertEquals(0, LocalStore.getTxtRange(app));
		float small = pitch(r);
		assertTrue(small + " " + normal + " " + big, small < normal && normal < big);
	}

	private static float pitch(BaseReadBook r) {
		List<Float> ys = new ArrayList<Float>();
		drawn(r, ys);
		// Distance between the first two baselines, which is line height plus spacing; the page
		// needs at least two lines.
		return ys.get(1) - ys.get(0);
	}

	@Test
	public void aBookmarkShowsWheneverItsPageComesBack() throws Exception {
		LocalStore.setFontsize(app, 6);
		ActivityController<Readbook> c = open(Readbook.class, fromDetail("101"));
		Readbook r = c.get();
		// The bookmark goes on the second page, so coming back to it through a back tap is a real
		// page change.
		tap(r, true);
		String marked = firstLine(r);
		assertEquals(View.GONE, r.addMark.getVisibility());
		r.centerview.performClick();
		r.findViewById(R.id.menu_read_bookmark_btn).performClick();
		assertEquals("书签添加成功", ShadowToast.getTextOfLatestToast());
		// The addMark indicator follows the page: shown on the marked page, hidden after a forward
		// tap, shown again after the back tap.
		assertEquals(View.VISIBLE, r.addMark.getVisibility());
		tap(r, true);
		assertEquals(View.GONE, r.addMark.getVisibility());
		tap(r, false);
		assertEquals(marked, firstLine(r));
		assertEquals(View.VISIBLE, r.addMark.getVisibility());
		c.pause().stop().destroy();

		// the detail page opens a book with a reading record without a chapter: the reader goes back to the saved page
		Intent again = fromDetail(null);
		// With no textid and no isVip, the reader restores the page from its reading record.
		again.removeExtra("isVip");
		r = open(Readbook.class, again).get();
		assertEquals(marked, firstLine(r));
		assertEquals(View.VISIBLE, r.addMark.getVisibility());
		// Clicking the indicator deletes the bookmark and hides the indicator.
		r.addMark.performClick();
		assertEquals("书签已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, r.addMark.getVisibility());
	}

	@Test
	public void theContentsListEveryChapterAndATapOpensIt() throws Exception {
		Readbook r = open(Readbook.class, fromDetail("101")).get();
		r.findViewById(R.id.menu_read_mulu_btn).performClick();
		Intent toContents = started(r);
		assertEquals(BfMLActivity.class.getName(), toContents.getComponent().getClassName());
		// This extra marks the contents list as opened from the reader.
		assertTrue(toContents.getBooleanExtra("isFromBaseReadbook", false));

		final BfMLActivity m = Robolectric.buildActivity(BfMLActivity.class, toContents).setup().get();
		final ListView list = (ListView) m.findViewById(R.id.mulu_listview);
		await("the chapter list", new Callable<Boolean>() {
			public Boolean call() {
				// The chapter list fills in asynchronously, so the test waits for all five rows of
				// book 1.
				return list.getAdapter().getCount() == 5;
			}
		});
		String[] titles = { "第一章 无名信", "第二章 礁石上的脚印", "第三章 海鸥蜡印", "第四章 灯下的名字", "第五章 起雾的夜" };
		String[] marks = { "", "", "", "VIP", "VIP" };
		for (int i = 0; i < 5; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.mulu_item_title)).getText().toString());
			assertEquals(marks[i], ((TextView) row.findViewById(R.id.mulu_item_mark)).getText().toString());
		}
		// Row 2 is the third chapter; the click starts the reader on textid 103 and finishes both
		// the contents list and the reader that opened it.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent chapter = started(m);
		assertEquals(Readbook.class.getName(), chapter.getComponent().getClassName());
		assertEquals("103", chapter.getStringExtra("textid"));
		assertTrue(m.isFinishing());
		assertTrue(r.isFinishing());

		Readbook r3 = open(Readbook.class, chapter).get();
		assertEquals("第三章 海鸥蜡印", header(r3));
		assertTrue(firstLine(r3).startsWith("　　回到镇上"));
	}

	@Test
	public void aDownloadedBookOpensInReadbookDownAtTheSavedPlaceAndReadsOffline() throws Exception {
		LocalStore.setFontsize(app, 6);
		Readbook r = open(Readbook.class, fromDetail("102")).get();
		tap(r, true);
		List<String> saved = page(r);
		r.centerview.performClick();
		// The download button starts ReadbookDown and also puts the book on the shelf of the last
		// logged uid, which the database query checks.
		r.findViewById(R.id.down_all_layout).performClick();
		Intent down = started(r);
		assertEquals(ReadbookDown.class.getName(), down.getComponent().getClassName());
		DBAdapter db = new DBAdapter(app).open();
		List<String> shelf = new ArrayList<String>();
		for (BFBook b : db.queryMyBFData(new ArrayList<BFBook>(), LocalStore.getLastUid(app))) {
			shelf.add(b.getArticleid());
		}
		db.close();
		assertTrue(shelf.toString(), shelf.contains("1"));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, ReadbookDown must read the book from the downloaded files.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<ReadbookDown> dc = open(ReadbookDown.class, down);
		ReadbookDown d = dc.get();
		// ReadbookDown opens on the very page Readbook last showed, so the reading position is
		// shared between the two readers.
		assertEquals(saved, page(d));
		pagesToNextChapter(d);
		assertEquals("第三章 海鸥蜡印", header(d));
		assertTrue(firstLine(d), firstLine(d).startsWith("　　回到镇上"));
		tap(d, true);
		saved = page(d);
		dc.pause().stop().destroy();

		// the shelf opens a downloaded book with its aid, title and cover only
		Intent fromShelf = new Intent(app, ReadbookDown.class);
		fromShelf.putExtra("aid", "1");
		fromShelf.putExtra("title", "雾港灯塔");
		fromShelf.putExtra("imgFile", (String) null);
		// Opened from the shelf with only aid, title and a null imgFile, it returns to the page
		// saved when the previous ReadbookDown closed.
		assertEquals(saved, page(open(ReadbookDown.class, fromShelf).get()));
	}

	/** The comment strip shows the book's comments; keep-screen-on (on by default) is back when the reader returns from another screen. */
	@Test
	public void theCommentStripShowsTheBooksComments() throws Exception {
		ActivityController<Readbook> c = open(Readbook.class, fromDetail("101"));
		Readbook r = c.get();
		final TextView strip = (TextView) r.findViewById(R.id.commentview);
		r.findViewById(R.id.show_comment).performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());
		// The test fetches book 1's comments itself to know which author:message pairs the strip
		// must contain.
		final List<Shuping_maininfo> comments = HttpImpl.Shupinginfo(r, "1", 1, 25, 2).getSPlist();
		assertFalse(comments.isEmpty());
		await("the comments", new Callable<Boolean>() {
			public Boolean call() {
				// The strip starts with a loading text and is replaced once the comments arrive.
				return !"正在玩命加载...".equals(strip.getText().toString());
			}
		});
		for (Shuping_maininfo s : comments) {
			assertTrue(strip.getText().toString(), strip.getText().toString().contains(s.getAuthor() + ":" + s.getMessage()));
		}
		r.findViewById(R.id.show_comment).performClick();
		// Hidden with INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, strip.getVisibility());
		// After a full stop and restart the window must carry FLAG_KEEP_SCREEN_ON again.
		c.pause().stop().restart().start().resume();
		assertTrue((r.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}

	@Test
	public void backLeavesTheReaderForTheShelf() throws Exception {
		Intent fromShelf = new Intent(app, Readbook.class);
		fromShelf.putExtra("aid", "1");
		fromShelf.putExtra("title", "雾港灯塔");
		fromShelf.putExtra("textid", "101");
		// Opened from the shelf with a beg offset and no Tag, back simply finishes the reader.
		fromShelf.putExtra("beg", "0");
		Readbook r = open(Readbook.class, fromShelf).get();
		r.iv_back.performClick();
		assertTrue(r.isFinishing());

		// opened after a purchase (RechargeActivity passes its Tag): back goes to the shelf tab
		Intent bought = fromDetail("101");
		// With this Tag, back starts MainActivity on the bookshelf tab before finishing.
		bought.putExtra("Tag", "NovelDetailedActivity");
		r = open(Readbook.class, bought).get();
		r.iv_back.performClick();
		Intent main = started(r);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(R.id.main_bookshelf, main.getIntExtra("id", 0));
		assertTrue(r.isFinishing());
	}
}
