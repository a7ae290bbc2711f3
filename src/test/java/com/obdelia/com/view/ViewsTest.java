/*
 * Draws the custom views into bitmaps under Robolectric's native graphics and checks their pixels:
 * the round avatar inside its list-item layout, a badge attached to a plain ImageView, and the
 * order of MyListView's children. place gives a view a fixed 100×100 size by hand, so render has a
 * nonzero size to draw. render draws only the view passed to it, so the badge test expects the
 * badge to appear when just its target is drawn. Solid fills are checked by exact colour, and
 * antialiased text by loose channel tests.
 */
package com.obdelia.com.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelia.com.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The round avatar and the unread badge, drawn as the screens draw them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {

	private static Bitmap render(View v) {
		// createBitmap throws on a zero width or height, so v must already be laid out. ARGB_8888
		// keeps the alpha channel that the corner checks read.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	private static void place(Activity a, View v) {
		FrameLayout root = new FrameLayout(a);
		root.addView(v, new FrameLayout.LayoutParams(100, 100));
		a.setContentView(root);
		// Measuring and laying out directly at exactly 100×100 sizes the view at once, with no
		// wait for a layout pass from the looper. setContentView still attaches it to the window.
		v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 100, 100);
	}

	/** A small wide image given to an avatar of the user list item (as ImageLoader sets it) fills its circle, centre cropped, and nothing outside the circle is drawn. */
	@Test
	public void circleImageViewFillsTheCircleOnly() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		a.setContentView(R.layout.dragsuer_list_item);
		CircleImageView avatar = (CircleImageView) a.findViewById(R.id.userlogo);
		// The 20×10 source is smaller than the avatar both ways and twice as wide as tall, so a
		// centre crop must scale it up and cut its sides. A solid blue source makes every covered
		// pixel exactly Color.BLUE.
		Bitmap img = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		img.eraseColor(Color.BLUE);
		avatar.setImageBitmap(img);
		// Runs posted work such as layout, so the avatar has its final size before it is drawn.
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		Bitmap out = render(avatar);
		int w = out.getWidth(), h = out.getHeight();
		// The avatar is square and wider than the source, so the image must have been scaled up.
		assertTrue(w > 20 && w == h);
		assertEquals(Color.BLUE, out.getPixel(w / 2, h / 2));
		// These points are 2 px in from the middle of the top and left edges, inside the circle. A
		// fit that left empty bands above or beside the image would fail here.
		assertEquals(Color.BLUE, out.getPixel(w / 2, 2));
		assertEquals(Color.BLUE, out.getPixel(2, h / 2));
		// The corners 2 px in lie outside the inscribed circle. For w = 100, (2,2) is about 68 px
		// from the centre (50,50), beyond the 50 px radius, so it must stay fully transparent.
		assertEquals(0, Color.alpha(out.getPixel(2, 2)));
		assertEquals(0, Color.alpha(out.getPixel(w - 3, h - 3)));
	}

	private static boolean hasRed(Bitmap b) {
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				// Only fully opaque red counts, so blended edge pixels are ignored and one solid
				// pixel of the disc is enough.
				if (b.getPixel(x, y) == Color.RED) {
					return true;
				}
			}
		}
		return false;
	}

	/** A red disc with (antialiased) white text on it inside the given box. */
	private static boolean hasRedAndWhite(Bitmap b, int x0, int y0, int x1, int y1) {
		boolean red = false, white = false;
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				int p = b.getPixel(x, y);
				red |= p == Color.RED;
				// White blended over red changes only green and blue, so a text pixel keeps red at
				// 255 with green equal to blue. Requiring green above 0x60 separates it from the
				// red fill, whose green is 0.
				white |= Color.alpha(p) == 255 && Color.red(p) == 255 && Color.green(p) > 0x60 && Color.green(p) == Color.blue(p);
			}
		}
		return red && white;
	}

	/** As DiscoverMainFragment sets it: the count shows in the target's top right corner once visible, and not when hidden or zero. */
	@Test
	public void badgeShowsTheCountOnItsTarget() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageView logo = new ImageView(a);
		place(a, logo);
		BadgeView badge = new BadgeView(a);
		badge.setTargetView(logo);
		badge.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
		// The badge is hidden before any count is set, so the target alone must draw no red.
		badge.setVisibility(View.GONE);
		assertFalse(hasRed(render(logo)));

		badge.setVisibility(View.VISIBLE);
		badge.setBadgeCount(7);
		Bitmap shown = render(logo);
		// The box 76..100 × 0..24 is the top-right 24 px square of the 100 px target, matching the
		// RIGHT|TOP gravity.
		assertTrue(hasRedAndWhite(shown, 76, 0, 100, 24));
		// The crop covers rows 30 to 100 across the full width and must hold no red, so the badge
		// stays in the top rows.
		assertFalse(hasRed(Bitmap.createBitmap(shown, 0, 30, 100, 70)));

		// A zero count, and later a nonzero count while GONE, must both leave the target without a
		// badge.
		badge.setBadgeCount(0);
		assertFalse(hasRed(render(logo)));
		badge.setBadgeCount(3);
		badge.setVisibility(View.GONE);
		assertFalse(hasRed(render(logo)));
	}

	/** MyListView with a header and a footer: the header, then every row in order, the footer last. */
	@Test
	public void myListViewPutsTheFooterAfterTheRows() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// No layout is run on this list, yet the checks below expect its children to exist right
		// after setAdapter.
		MyListView list = new MyListView(a);
		View head = new View(a), foot = new View(a);
		list.addHeaderView(head);
		list.addFooterView(foot);
		list.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] { "一", "二" }));
		// The 4 children are the header, two rows and the footer. Index 2 is the second row, read
		// as the TextView that simple_list_item_1 inflates.
		assertEquals(4, list.getChildCount());
		assertEquals(head, list.getChildAt(0));
		assertEquals(foot, list.getChildAt(3));
		assertEquals("二", ((TextView) list.getChildAt(2)).getText().toString());
	}
}
