/*
 * Opens MainActivity on the book city tab, then checks the first URL its WebView loads and the
 * JavaScript bridge registered under "obdelia". The app's start is run first through
 * LoadingActivityTest.launch, and MainActivity is then built directly with the tab id as an extra.
 * The bridge's openBook call must start NovelDetailedActivity with the book id in a "newbook"
 * bundle. That screen must then show the book's title from the server.
 */
package com.obdelia.com.fragment;

import static com.obdelia.com.youmi.activitys.LoadingActivityTest.awaitShown;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.launch;
import static com.obdelia.com.youmi.activitys.LoadingActivityTest.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obdelia.com.R;
import com.obdelia.com.ServerTestSupport;
import com.obdelia.com.common.JavaScript;
import com.obdelia.com.common.LocalStore;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.MainActivity;
import com.obdelia.com.youmi.activitys.NovelDetailedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The book city tab: the store page it loads and the page's window.obdelia bridge. */
@RunWith(RobolectricTestRunner.class)
public class BookCityFragmentTest {

	@Before
	public void setUp() throws Exception {
		ServerTestSupport.awaitServer();
		BookApp.cleanUser();
	}

	/**
	 * Depth-first search that returns the first WebView in the view tree, or null if there is
	 * none.
	 */
	private static WebView webView(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = webView(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** After the start has asked the server whether the city is open, the tab loads the store page; openBook opens the detail page. */
	@Test
	public void loadsStorePageAndBridgeOpensBookDetail() throws Exception {
		LocalStore.setFirstInstall(RuntimeEnvironment.getApplication(), 1);
		// The started intent itself is discarded; only waiting for it matters.
		nextStarted(launch());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("id", R.id.main_bookcity)).setup().get();
		WebView web = webView(main.findViewById(R.id.container));
		assertNotNull(web);
		// The loaded URL is also the failure message, so a mismatch shows the actual address.
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("http://app.bookapi.example/store-index?type=client&night=0"));

		((JavaScript) shadowOf(web).getJavascriptInterface("obdelia")).openBook("2", "http://appcdn.example/img/cover/2.png");
		Intent detail = nextStarted(main);
		assertEquals(NovelDetailedActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("2", detail.getBundleExtra("newbook").getString("Articleid"));
		// awaitShown blocks until the title text, fetched from the server, appears on the detail
		// screen.
		awaitShown(Robolectric.buildActivity(NovelDetailedActivity.class, detail).setup().get(), "青瓦巷的夏天");
	}
}
