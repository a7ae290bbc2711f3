/*
 * Checks JsonToBean's parsers on hand-written JSON replies, run under Robolectric so that org.json
 * is the Android implementation. Each test feeds one reply shape and asserts the bean fields the
 * screens read: pay amounts that depend on the reply code, chapter offsets built up from word
 * counts, an empty catalogue, and the text form of the bought-chapter set.
 */
package com.obdelia.com.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.RechargeNumBean;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.Subed_chapters_info;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parsing rules the screens rely on. */
@RunWith(RobolectricTestRunner.class)
public class JsonToBeanTest {

	/** RechargeYijieActivity shows the amounts of a code "1" reply; null (channel down) otherwise. */
	@Test
	public void payAmountsOnlyWithCodeOne() {
		// The code given as the number 1 is accepted like the string "1". Amounts are read by key:
		// "2" goes to getTwo and "20" goes to getTwenty.
		RechargeNumBean bean = JsonToBean.jsonToPayMoneyBean("{\"code\":1,\"moneyList\":{\"2\":\"1\",\"20\":\"0\"}}");
		assertEquals("1", bean.getTwo());
		assertEquals("0", bean.getTwenty());
		assertNull(JsonToBean.jsonToPayMoneyBean("{\"code\":\"0\",\"moneyList\":{\"2\":\"1\"}}"));
		// A reply with no code is treated like a refusal.
		assertNull(JsonToBean.jsonToPayMoneyBean("{\"moneyList\":{\"2\":\"1\"}}"));
	}

	/** The catalogue (HttpImpl.ShubenmuluAll) gives each chapter the word count before it. */
	@Test
	public void catalogueChaptersGetRunningWordOffsets() throws Exception {
		// org.json accepts the single quotes. The second chapter's word_count is a string, which
		// shows that it is read as a number too.
		Shubenmulu m = JsonToBean.JsonToShubenmulu(new JSONObject("{'article_info':{'title':'书','last_text_time':1700000000},"
				+ "'chapter_info':[{'id':'1','word_count':1200},{'id':'2','word_count':'800'},{'id':'3','word_count':1500}]}"), -1);
		assertEquals("书", m.getTitle());
		assertEquals(1700000000L, m.getLastuptime());
		int[] posi = new int[3];
		for (int i = 0; i < 3; i++) {
			Chapterinfo c = m.getMulist().get(i);
			assertEquals(String.valueOf(i + 1), c.getId());
			posi[i] = c.getPosi();
		}
		// Each offset is the sum of the earlier counts: 0, then 1200, then 1200 + 800 = 2000; the
		// last chapter's 1500 is never added.
		assertEquals("[0, 1200, 2000]", Arrays.toString(posi));
	}

	/** A book with no chapters yet ("chapter_info":"") gives an empty list, not a failure. */
	@Test
	public void emptyCatalogueGivesEmptyList() throws Exception {
		Shubenmulu m = JsonToBean.JsonToShubenmulu(new JSONObject("{'article_info':{'title':'书'},'chapter_info':''}"), -1);
		assertTrue(m.getMulist().isEmpty());
	}

	/** Callers store the bought-chapter set as its text and split that on "," again. */
	@Test
	public void boughtChapterSetTextSplitsBackToTheIds() throws Exception {
		// The list holds a duplicate "12" and the number 15; the set keeps a single "12" and holds
		// 15 as the string "15".
		Subed_chapters_info s = JsonToBean.JsonToSubedchaptersinfo(new JSONObject("{'info':'ok','subed_textid_list':['12',15,'12']}"));
		// Comparing as sets ignores order; the split only gives back exactly "12" and "15" if the
		// set's text has no brackets or spaces.
		assertEquals(new HashSet<String>(Arrays.asList("12", "15")),
				new HashSet<String>(Arrays.asList(s.getSubed_textid_list().toString().split(","))));
	}
}
