/*
 * Converts server JSON replies into the app's bean objects, with one static method for each reply
 * shape and no state shared between calls. Most methods take an org.json JSONObject and return
 * null when given null. They copy a key only when isNull reports it present and not JSON null, so
 * absent keys leave the bean's defaults in place. A few methods take the raw reply text and parse
 * it themselves. Failure handling differs by method: some log and return null, some return the
 * partly filled bean, some return an empty container, and a few let exceptions reach the caller.
 */
package com.obdelia.com.common;

import android.text.TextUtils;
import android.util.Log;

import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.StringUtils;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.Banbenxinxi;
import com.obdelia.com.beans.BookType;
import com.obdelia.com.beans.CallQQ;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.CloseChannelBean;
import com.obdelia.com.beans.Image;
import com.obdelia.com.beans.LikeMoreBookBean;
import com.obdelia.com.beans.Month;
import com.obdelia.com.beans.NewBook;
import com.obdelia.com.beans.NewBookList;
import com.obdelia.com.beans.NoticeCheck;
import com.obdelia.com.beans.OrderAllMsg;
import com.obdelia.com.beans.OrderMsg;
import com.obdelia.com.beans.OtherBook;
import com.obdelia.com.beans.OtherBookInfo;
import com.obdelia.com.beans.OtherFenceInfo;
import com.obdelia.com.beans.Parter;
import com.obdelia.com.beans.RDBook;
import com.obdelia.com.beans.RechargeChannelBean;
import com.obdelia.com.beans.RechargeNumBean;
import com.obdelia.com.beans.RecordContent;
import com.obdelia.com.beans.SearchResult;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.beans.Shubenxinxiye;
import com.obdelia.com.beans.Shuping_maininfo;
import com.obdelia.com.beans.Shupinginfo;
import com.obdelia.com.beans.Subed_chapters_info;
import com.obdelia.com.beans.User;
import com.obdelia.com.beans.UserCenterNewbean;
import com.obdelia.com.beans.UserCoinDetailbean;
import com.obdelia.com.beans.Version;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so each method's result depends only on its arguments. JsonToSingleRDBook is
 * the exception: it also mutates the list it is given and passes the bean to Util.write.
 */
public class JsonToBean {
	/**
	 * 最热书籍--- 转换为NewBook
	 * 
	 * @param jobj
	 * @return
	 */
	public static ArrayList<NewBook> JsonToNewBookList(JSONObject jobj) {
		// Stays null until the input is known to be non-null. Every failing path sets it back to
		// null, so callers get either a complete list or null, never a partial one.
		ArrayList<NewBook> alist = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				alist = new ArrayList<NewBook>();
			}
			// An absent or JSON-null root yields null, while an empty root array yields an empty
			// list, so callers can tell no data from zero books.
			if (!jobj.isNull("root")) {
				JSONArray items = jobj.getJSONArray("root");
				for (int i = 0; i < items.length(); i++) {
					// The cast needs each element to be an object. A non-object or JSON-null
					// element throws ClassCastException, and the outer catch turns that into a
					// null result for the whole list, discarding the books already parsed.
					JSONObject job = (JSONObject) items.opt(i);
					NewBook pbook = new NewBook();
					if (!job.isNull("totalviews")) {
						// getString also accepts numbers and returns their text, so totalviews and
						// the other fields may arrive as JSON numbers or strings.
						pbook.setTotalviews(job.getString("totalviews"));
					}
					if (!job.isNull("articleid")) {
						pbook.setArticleid(job.getString("articleid"));
					}
					if (!job.isNull("title")) {
						pbook.setTitle(job.getString("title"));
					}
					if (!job.isNull("author")) {
						pbook.setAuthor(job.getString("author"));
					}
					if (!job.isNull("finishflag")) {
						pbook.setFinishflag(job.getString("finishflag"));
					}
					if (!job.isNull("sortname")) {
						pbook.setSortname(job.getString("sortname"));
					}
					if (!job.isNull("imagefname")) {
						pbook.setImgURL(job.getString("imagefname"));
					}
					alist.add(pbook);
				}
			} else {
				alist = null;
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			alist = null;
		}
		return alist;
	}

	/**
	 * 书籍排序--- 转换为NewBookList
	 * 
	 * @param jobj
	 * @return
	 */
	public static NewBookList JsonToBKList(JSONObject jobj) {
		NewBookList alist = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				alist = new NewBookList();
			}
			// The book list is built even when info is absent, so a successful result always
			// carries a non-null list, empty when the server sent no books.
			ArrayList<NewBook> newbklist = new ArrayList<NewBook>();
			if (!jobj.isNull("info")) {
				JSONArray items = jobj.getJSONArray("info");
				for (int i = 0; i < items.length(); i++) {
					JSONObject job = (JSONObject) items.opt(i);
					NewBook pbook = new NewBook();
					if (!job.isNull("totalviews")) {
						pbook.setTotalviews(job.getString("totalviews"));
					}
					if (!job.isNull("articleid")) {
						pbook.setArticleid(job.getString("articleid"));
					}
					if (!job.isNull("title")) {
						pbook.setTitle(job.getString("title"));
					}
					if (!job.isNull("author")) {
						pbook.setAuthor(job.getString("author"));
					}
					if (!job.isNull("finishflag")) {
						pbook.setFinishflag(job.getString("finishflag"));
					}
					if (!job.isNull("sortname")) {
						pbook.setSortname(job.getString("sortname"));
					}
					if (!job.isNull("imagefname")) {
						pbook.setImgURL(job.getString("imagefname"));
					}
					newbklist.add(pbook);
				}
			}
			alist.setBklist(newbklist);
			// The counts are read after the books. A total_number or cur_page_num that getInt
			// cannot read as a number throws and discards the whole result, books included.
			if (!jobj.isNull("total_number")) {
				alist.setBkcount(jobj.getInt("total_number"));
			}
			if (!jobj.isNull("cur_page_num")) {
				alist.setCurpage(jobj.getInt("cur_page_num"));
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			alist = null;
		}
		return alist;
	}

	/**
	 * 封面图片--- 转换为Image
	 * 
	 * @param jobj
	 * @return
	 */
	public static ArrayList<Image> JsonToImageList(JSONObject jobj) {
		ArrayList<Image> alist = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				alist = new ArrayList<Image>();
			}
			// Unlike the root-based methods, a missing img key gives an empty list rather than
			// null. Each element carries its own img key holding the picture's location.
			if (!jobj.isNull("img")) {
				JSONArray items = jobj.getJSONArray("img");
				for (int i = 0; i < items.length(); i++) {
					JSONObject job = (JSONObject) items.opt(i);
					Image image = new Image();
					if (!job.isNull("img")) {
						image.setImageURL(job.getString("img"));
					}
					if (!job.isNull("order")) {
						// getInt accepts a number or a numeric string. Any other value throws, and
						// the whole list becomes null.
						image.setOrder(job.getInt("order"));
					}

					alist.add(image);
				}
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			alist = null;
		}
		return alist;
	}

	/**
	 * 分类列表--- 转换为ArrayList<BookType>
	 * 
	 * @param jobj
	 * @return
	 */
	public static ArrayList<BookType> JsonToFenleiList(JSONObject jobj) {
		ArrayList<BookType> alist = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				alist = new ArrayList<BookType>();
			}
			// Same contract as JsonToNewBookList: a missing root gives null, an empty array gives
			// an empty list, and a non-object element nulls the result.
			if (!jobj.isNull("root")) {
				JSONArray items = jobj.getJSONArray("root");
				for (int i = 0; i < items.length(); i++) {
					JSONObject job = (JSONObject) items.opt(i);
					BookType bookType = new BookType();
					if (!job.isNull("sort_id")) {
						bookType.setSortId(job.getString("sort_id"));
					}
					if (!job.isNull("title")) {
						bookType.setTitle(job.getString("title"));
					}

					alist.add(bookType);
				}
			} else {
				alist = null;
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			alist = null;
		}
		return alist;
	}

	/**
	 * 版本信息--- 转换为Version
	 * 
	 * @param jobj
	 * @return
	 */
	public static Version JsonToVersion(JSONObject jobj) {
		Version version = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				version = new Version();
			}
			// The version is kept as the server's text and is not parsed into a number here.
			if (!jobj.isNull("version")) {
				version.setVersionCode(jobj.getString("version"));
			}
			if (!jobj.isNull("subver")) {
				version.setSubver(jobj.getString("subver"));
			}
			if (!jobj.isNull("appname")) {
				version.setAppname(jobj.getString("appname"));
			}
			if (!jobj.isNull("appurl")) {
				version.setAppurl(jobj.getString("appurl"));
			}

		} catch (Exception e) {
			// The catch does not reset version, so a malformed field returns a Version holding the
			// keys read before it instead of null.
			LogUtils.error(e.getMessage(), e);
		}
		return version;
	}

	/**
	 * 版本信息--- 转换为Banbenxinxi
	 * 
	 * @param jobj
	 * @return
	 */
	public static Banbenxinxi JsonToBanbenxinxi(JSONObject jobj) {
		Banbenxinxi versionInfo = null;
		// The null check sits outside the try because only JSONException is caught below. With a
		// non-null input, the method never returns null.
		if (jobj == null) {
			return null;
		} else {
			versionInfo = new Banbenxinxi();
		}
		try {
			// optString turns the flag into text, so both the number 1 and the string "1" enable
			// this branch. A set flag without a url does not.
			if (!jobj.isNull("is_exist_newversion")
					&& jobj.optString("is_exist_newversion").equals("1")
					&& !jobj.isNull("url")) {
				versionInfo.setAppurl(jobj.optString("url"));
				versionInfo.setVersion(null);
				// While the new-version flag is set the bean carries the largest int as its
				// version code. This block runs first on purpose:
				// the "versionCode", "update_time", "appurl" and "new_features" keys below
				// overwrite these defaults whenever the server sends them.
				versionInfo.setVersionCode(Integer.MAX_VALUE);
				versionInfo.setFeatures(new String[] { "发现新版本" });
				versionInfo.setUpdatetime(null);
				versionInfo.setWrongversion(null);
			}
			// A version key replaces the null set in the branch above, so the default only
			// survives when the server omits it.
			if (!jobj.isNull("version")) {
				versionInfo.setVersion(jobj.getString("version"));
			}
			if (!jobj.isNull("versionCode")) {
				versionInfo.setVersionCode(jobj.getInt("versionCode"));
			}
			if (!jobj.isNull("update_time")) {
				versionInfo.setUpdatetime(jobj.getString("update_time"));
			}
			if (!jobj.isNull("appurl")) {
				versionInfo.setAppurl(jobj.getString("appurl"));
			}
			if (!jobj.isNull("new_features")) {
				JSONArray items = jobj.getJSONArray("new_features");
				// The features array gets one slot per server entry, each holding that entry's
				// toString. A one-element array therefore replaces the single default message, and
				// an empty array leaves an empty features array.
				String[] features = new String[items.length()];
				for (int i = 0; i < items.length(); i++) {
					features[i] = items.get(i).toString();
				}
				versionInfo.setFeatures(features);
			}

			if (!jobj.isNull("isforce")) {
				// getBoolean takes a JSON boolean or the text true or false. Anything else throws,
				// leaving wrongversion unread.
				versionInfo.setIsforce(jobj.getBoolean("isforce"));
			}

			if (!jobj.isNull("wrongversion")) {
				JSONArray items = jobj.getJSONArray("wrongversion");
				int[] wrong = new int[items.length()];
				for (int i = 0; i < items.length(); i++) {
					// A non-integer entry throws JSONException. The catch logs it and returns the
					// bean with the fields set before it.
					wrong[i] = items.getInt(i);
				}
				versionInfo.setWrongversion(wrong);
			}

		} catch (JSONException e) {
			LogUtils.error(e.getMessage(), e);
		}
		return versionInfo;
	}

	/**
	 * 设置广播等--- 转换为Object[]
	 * 
	 * @param jstr
	 * @return
	 */
	public static Object[] JsonToBusiness(String jstr) {
		// Both lists exist before parsing, so the returned array always has two non-null entries,
		// even when the text is not valid JSON.
		ArrayList<String> submsg = new ArrayList<String>();
		ArrayList<String> guangbo = new ArrayList<String>();
		try {
			// The reply is a top-level array. Element 0 holds the strings for submsg and element 1
			// those for guangbo. If element 1 is missing or malformed, submsg keeps its entries
			// and guangbo stays empty.
			JSONArray items = new JSONArray(jstr);
			JSONArray itemsub = items.getJSONArray(0);
			for (int i = 0; i < itemsub.length(); i++) {
				submsg.add(itemsub.getString(i));
			}
			itemsub = items.getJSONArray(1);
			for (int i = 0; i < itemsub.length(); i++) {
				guangbo.add(itemsub.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Callers must cast each slot back to ArrayList<String>: index 0 is submsg and index 1 is
		// guangbo.
		return new Object[] { submsg, guangbo };
	}

	/**
	 * 章节内容----转换为RDBook
	 * 
	 * @param jobj
	 * @return
	 */
	public static RDBook JsonToRDBook(JSONObject jobj) {
		// The catch below logs without clearing rdbook, so a malformed field returns the bean
		// filled up to that point rather than null.
		RDBook rdbook = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				rdbook = new RDBook();
			}
			// A code key marks a reply without order details. Only when code is absent is an
			// OrderMsg built from the purchase keys of the same object and attached.
			if (!jobj.isNull("code")) {
				rdbook.setCode(jobj.getString("code"));
			} else {
				OrderMsg orderMsg = new OrderMsg();
				if (!jobj.isNull("remain")) {
					orderMsg.setRemain(jobj.getString("remain"));
				}
				if (!jobj.isNull("cal_price")) {
					orderMsg.setCalPrice(jobj.getString("cal_price"));
				}
				if (!jobj.isNull("word_count")) {
					orderMsg.setWordCount(jobj.getString("word_count"));
				}
				if (!jobj.isNull("price")) {
					orderMsg.setPrice(jobj.getString("price"));
				}
				if (!jobj.isNull("vip_text_for_sub")) {
					orderMsg.setText(jobj.getString("vip_text_for_sub"));
				}
				if (!jobj.isNull("time")) {
					// time and expireTime are read as longs and stored unchanged. No unit
					// conversion happens here, unlike JsonToMonth.
					orderMsg.setCurtime(jobj.getLong("time"));
				}
				if (!jobj.isNull("expireTime")) {
					orderMsg.setOvertime(jobj.getLong("expireTime"));
				}
				if (!jobj.isNull("discount")) {
					orderMsg.setDiscount(jobj.getInt("discount"));
					// The discount is stored on both the OrderMsg and the RDBook, read twice from
					// the same key.
					rdbook.setDiscount(jobj.getInt("discount"));
				}
				rdbook.setOrderMsg(orderMsg);
			}
			if (!jobj.isNull("is_discount_book")) {
				rdbook.setIs_discount_book(jobj.getInt("is_discount_book"));
			}
			if (!jobj.isNull("totalprice")) {
				rdbook.setTotalprice(jobj.getDouble("totalprice"));
			}
			if (!jobj.isNull("is_vip")) {
				rdbook.setIsVip(jobj.getInt("is_vip"));
			}
			if (!jobj.isNull("displayorder")) {
				rdbook.setOrder(jobj.getInt("displayorder"));
			}
			if (!jobj.isNull("text_id")) {
				rdbook.setTextId(jobj.getString("text_id"));
			}
			if (!jobj.isNull("text_title")) {
				rdbook.setTextTitle(jobj.getString("text_title"));
			}
			// word_count is read again as an int for the RDBook. In the OrderMsg branch, the same
			// key was stored as text.
			if (!jobj.isNull("word_count")) {
				rdbook.setWordCount(jobj.getInt("word_count"));
			}
			if (!jobj.isNull("article_id")) {
				rdbook.setArticleId(jobj.getString("article_id"));
			}
			if (!jobj.isNull("finishflag")) {
				rdbook.setFinishflag(jobj.getInt("finishflag"));
			}
			if (!jobj.isNull("text")) {
				rdbook.setText(jobj.getString("text"));
			}
			// A pre value whose text is empty is skipped and leaves the previous-chapter fields
			// unset. Any other non-object value makes getJSONObject throw, which ends parsing
			// before next is read.
			if (!jobj.isNull("pre")) {
				Object obj = jobj.get("pre");
				if (obj != null && !"".equals(obj.toString())) {
					JSONObject json = jobj.getJSONObject("pre");
					if (!json.isNull("id")) {
						rdbook.setPreId(json.getString("id"));
					}
					if (!json.isNull("is_vip")) {
						rdbook.setPreVip(json.getInt("is_vip"));
					}
				}
			}
			// Handled the same way as pre, for the following chapter.
			if (!jobj.isNull("next")) {
				Object obj = jobj.get("next");
				if (obj != null && !"".equals(obj.toString())) {
					JSONObject json = jobj.getJSONObject("next");
					if (!json.isNull("id")) {
						rdbook.setNextId(json.getString("id"));
					}
					if (!json.isNull("is_vip")) {
						rdbook.setNextVip(json.getInt("is_vip"));
					}
				}
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
		}
		return rdbook;
	}

	/**
	 * 多个章节----逐个转换为RDBook并加入list
	 * 
	 * @param jobj
	 * @param list
	 * @return
	 */
	public static List<RDBook> JsonToRDBooks(JSONObject jobj, List<RDBook> list) {
		try {
			// The caller's list is mutated in place and the same list is returned. A null input or
			// an absent info key leaves it unchanged.
			if (jobj != null && !jobj.isNull("info")) {
				JSONArray items = jobj.getJSONArray("info");
				for (int i = 0; i < items.length(); i++) {
					// A bad field inside one item is caught in JsonToSingleRDBook and the loop
					// continues. A non-object element makes getJSONObject throw here instead,
					// which ends the loop while keeping the entries already added.
					JsonToSingleRDBook(items.getJSONObject(i), list);
				}
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
		}
		return list;
	}

	/**
	 * 单个章节----转换为RDBook并加入list
	 * 
	 * @param jobj
	 * @param list
	 * @return
	 */
	public static List<RDBook> JsonToSingleRDBook(JSONObject jobj, List<RDBook> list) {
		// A null input returns the list untouched. The list belongs to the caller. A null list
		// makes add throw, and the catch logs that, so nothing is added.
		if (jobj != null) {
			try {
				RDBook rdbook = new RDBook();
				// Every chapter built here gets the same fixed code before any key is read, since
				// this method never reads a code key from the reply.
				rdbook.setCode("2");
				if (!jobj.isNull("is_vip")) {
					rdbook.setIsVip(jobj.getInt("is_vip"));
				}
				if (!jobj.isNull("displayorder")) {
					rdbook.setOrder(jobj.getInt("displayorder"));
				}
				if (!jobj.isNull("text_id")) {
					rdbook.setTextId(jobj.getString("text_id"));
				}
				if (!jobj.isNull("text_title")) {
					rdbook.setTextTitle(jobj.getString("text_title"));
				}
				if (!jobj.isNull("word_count")) {
					rdbook.setWordCount(jobj.getInt("word_count"));
				}
				if (!jobj.isNull("article_id")) {
					rdbook.setArticleId(jobj.getString("article_id"));
				}
				if (!jobj.isNull("finishflag")) {
					rdbook.setFinishflag(jobj.getInt("finishflag"));
				}
				if (!jobj.isNull("text")) {
					rdbook.setText(jobj.getString("text"));
				}
				// Same neighbour handling as JsonToRDBook: an empty text value is skipped, and a
				// non-object value throws before the book is added.
				if (!jobj.isNull("pre")) {
					Object obj = jobj.get("pre");
					if (obj != null && !"".equals(obj.toString())) {
						JSONObject json = jobj.getJSONObject("pre");
						if (!json.isNull("id")) {
							rdbook.setPreId(json.getString("id"));
						}
						if (!json.isNull("is_vip")) {
							rdbook.setPreVip(json.getInt("is_vip"));
						}
					}
				}
				if (!jobj.isNull("next")) {
					Object obj = jobj.get("next");
					if (obj != null && !"".equals(obj.toString())) {
						JSONObject json = jobj.getJSONObject("next");
						if (!json.isNull("id")) {
							rdbook.setNextId(json.getString("id"));
						}
						if (!json.isNull("is_vip")) {
							rdbook.setNextVip(json.getInt("is_vip"));
						}
					}
				}
				// The bean is added before Util.write runs, so if the write throws, the chapter
				// stays in the list and the catch only logs. An exception before this point leaves
				// the list without this chapter.
				list.add(rdbook);
				Util.write(rdbook.getArticleId(), rdbook.getTextId(), rdbook);
			} catch (Exception e) {
				LogUtils.error(e.getMessage(), e);
			}
		}
		return list;
	}

	/**
	 * 包月状态----转换为Month
	 * 
	 * @param jobj
	 * @return
	 */
	public static Month JsonToMonth(JSONObject jobj) {
		Month rdbook = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				rdbook = new Month();
			}
			if (!jobj.isNull("code")) {
				rdbook.setCode(jobj.getString("code"));
			}

			if (!jobj.isNull("month_status")) {
				rdbook.setMonth_status(jobj.getString("month_status"));
			}

			if (!jobj.isNull("date")) {

				// date holds seconds, and multiplying by 1000 gives the milliseconds java.sql.Date
				// takes: 86400 becomes 86400000. getLong returns a long, so the product is
				// computed in long arithmetic.
				rdbook.setDate(new Date(jobj.getLong("date") * 1000));
			}

		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			rdbook = null;
		}
		return rdbook;
	}

	/**
	 * 订阅信息----转换为OrderAllMsg
	 * 
	 * @param jobj
	 * @return
	 */
	public static OrderAllMsg JsonToOrderAll(JSONObject jobj) {
		// Unlike JsonToRDBook, any failure here returns null rather than a partial bean.
		OrderAllMsg rdbook = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				rdbook = new OrderAllMsg();
			}
			if (!jobj.isNull("remain")) {
				rdbook.setRemain(jobj.getString("remain"));
			}
			if (!jobj.isNull("price")) {
				rdbook.setPrice(jobj.getString("price"));
			}
			if (!jobj.isNull("chapter_info")) {
				// chapter_info must be an object. Any other value throws, and the whole result
				// becomes null.
				JSONObject chapter_info = jobj.getJSONObject("chapter_info");
				if (!chapter_info.isNull("total_price")) {
					rdbook.setTotal_price(chapter_info.getString("total_price"));
				}
				if (!chapter_info.isNull("total_vip_word")) {
					rdbook.setTotal_vip_word(chapter_info
							.getString("total_vip_word"));
				}
				if (!chapter_info.isNull("total_chapter")) {
					rdbook.setTotal_chapter(chapter_info
							.getString("total_chapter"));
				}
				if (!chapter_info.isNull("need_sub_chapter_id_list")) {
					JSONArray arry = chapter_info
							.getJSONArray("need_sub_chapter_id_list");
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < arry.length(); i++) {
						// optString turns each id into text, so numeric and string ids end up
						// alike. Their order follows the server array.
						list.add(arry.optString(i));
					}
					rdbook.setChapterList(list);
				}
			}

			if (!jobj.isNull("time")) {
				rdbook.setCurtime(jobj.getLong("time"));
			}
			if (!jobj.isNull("expireTime")) {
				rdbook.setOvertime(jobj.getLong("expireTime"));
			}

		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			rdbook = null;
		}
		return rdbook;
	}

	/**
	 * 折扣订阅信息----转换为OrderAllMsg
	 * 
	 * @param jobj
	 * @return
	 */
	public static OrderAllMsg JsonToOrderDiscountAll(JSONObject jobj) {
		// Same shape as JsonToOrderAll, except that the price comes from totalprice and a discount
		// count is read as an int.
		OrderAllMsg rdbook = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				rdbook = new OrderAllMsg();
			}
			if (!jobj.isNull("remain")) {
				rdbook.setRemain(jobj.getString("remain"));
			}
			if (!jobj.isNull("totalprice")) {
				// This reads totalprice into the same price field that JsonToOrderAll fills from
				// price, so callers see one field for both reply shapes.
				rdbook.setPrice(jobj.getString("totalprice"));
			}
			if (!jobj.isNull("discount")) {
				rdbook.setDiscountCount(jobj.getInt("discount"));
			}
			if (!jobj.isNull("expireTime")) {
				rdbook.setOvertime(jobj.getLong("expireTime"));
			}
			if (!jobj.isNull("expireTime")) {
				rdbook.setOvertime(jobj.getLong("expireTime"));
			}
			if (!jobj.isNull("chapter_info")) {
				JSONObject chapter_info = jobj.getJSONObject("chapter_info");
				if (!chapter_info.isNull("total_price")) {
					rdbook.setTotal_price(chapter_info.getString("total_price"));
				}
				if (!chapter_info.isNull("total_vip_word")) {
					rdbook.setTotal_vip_word(chapter_info
							.getString("total_vip_word"));
				}
				if (!chapter_info.isNull("total_chapter")) {
					rdbook.setTotal_chapter(chapter_info
							.getString("total_chapter"));
				}
				if (!chapter_info.isNull("need_sub_chapter_id_list")) {
					JSONArray arry = chapter_info
							.getJSONArray("need_sub_chapter_id_list");
					ArrayList<String> list = new ArrayList<String>();
					for (int i = 0; i < arry.length(); i++) {
						list.add(arry.optString(i));
					}
					rdbook.setChapterList(list);
				}
			}

			if (!jobj.isNull("time")) {
				rdbook.setCurtime(jobj.getLong("time"));
			}
			if (!jobj.isNull("expireTime")) {
				rdbook.setOvertime(jobj.getLong("expireTime"));
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			rdbook = null;
		}
		return rdbook;
	}

	/**
	 * 热点标签--- 转换为ArrayList<String>
	 * 
	 * @param jobj
	 * @return
	 */
	public static ArrayList<String> JsonToTagList(JSONObject jobj) {
		ArrayList<String> alist = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				alist = new ArrayList<String>();
			}
			if (!jobj.isNull("root")) {
				JSONArray items = jobj.getJSONArray("root");
				for (int i = 0; i < items.length(); i++) {
					// Each element is stored as its toString: numbers become their text, a JSON
					// null becomes the text null, and nested objects become their JSON text.
					alist.add(items.opt(i).toString());
				}
			} else {
				alist = null;
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			alist = null;
		}
		return alist;
	}

	/**
	 * 搜索结果--- 转换为SearchResult
	 * 
	 * @param jobj
	 * @return
	 */
	public static SearchResult JsonToSearch(JSONObject jobj) {
		SearchResult result = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				result = new SearchResult();
			}
			// A missing list key leaves bookList unset on the result. A list key present but not
			// an array makes the method return null at once, without reading pages.
			ArrayList<NewBook> alist = new ArrayList<NewBook>();
			if (!jobj.isNull("list")) {
				if (jobj.optJSONArray("list") != null) {
					JSONArray items = jobj.getJSONArray("list");
					for (int i = 0; i < items.length(); i++) {
						JSONObject job = (JSONObject) items.opt(i);
						NewBook tmp_book = new NewBook();
						if (!job.isNull("totalviews")) {
							tmp_book.setTotalviews(job.getString("totalviews"));
						}
						if (!job.isNull("articleid")) {
							tmp_book.setArticleid(job.getString("articleid"));
						}
						if (!job.isNull("title")) {
							tmp_book.setTitle(job.getString("title"));
						}
						if (!job.isNull("author")) {
							tmp_book.setAuthor(job.getString("author"));
						}
						if (!job.isNull("finishflag")) {
							tmp_book.setFinishflag(job.getString("finishflag"));
						}
						if (!job.isNull("sortname")) {
							tmp_book.setSortname(job.getString("sortname"));
						}
						if (!job.isNull("imagefname")) {
							tmp_book.setImgURL(job.getString("imagefname"));
						}
						// Search rows add source, description and the two int flags to the fields
						// the other NewBook parsers read. A non-numeric flag throws and nulls the
						// whole result.
						if (!job.isNull("source")) {
							tmp_book.setSource(job.getString("source"));
						}
						if (!job.isNull("description")) {
							tmp_book.setDescription(job.getString("description"));
						}
						if (!job.isNull("is_fence")) {
							tmp_book.setIs_fence(job.getInt("is_fence"));
						}
						if (!job.isNull("is_zongce")) {
							tmp_book.setIs_zongce(job.getInt("is_zongce"));
						}

						alist.add(tmp_book);
					}
					result.setBookList(alist);
				} else {
					return null;
				}
			}
			if (!jobj.isNull("pages")) {
				// optJSONObject returns null for a non-object pages value. The isNull call on it
				// then throws, and the catch returns null.
				JSONObject job = jobj.optJSONObject("pages");
				if (!job.isNull("count")) {
					result.setBkcount(job.getInt("count"));
				}
				if (!job.isNull("page")) {
					result.setCurpage(job.getInt("page"));
				}
				if (!job.isNull("page_count")) {
					result.setPageCount(job.getInt("page_count"));
				}
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			result = null;
		}
		return result;
	}

	/**
	 * 个人中心----转换为UserCenterNewbean
	 * 
	 * @param jobj
	 * @return
	 */
	public static UserCenterNewbean JsonToUserCenterNewBean(JSONObject jobj) {
		// Only JSONException is caught, and unb is not reset, so a malformed field returns a bean
		// filled up to that key.
		UserCenterNewbean unb = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				unb = new UserCenterNewbean();
			}
			if (!jobj.isNull("code")) {
				unb.setCode(jobj.getString("code"));
			}
			if (!jobj.isNull("yuedubi_count")) {
				unb.setYuedubi_count(jobj.getString("yuedubi_count"));
			}
			if (!jobj.isNull("shuquan_count")) {
				unb.setShuquan_count(jobj.getString("shuquan_count"));
			}
			if (!jobj.isNull("show_assignment")) {
				unb.setShow_assignment(jobj.getString("show_assignment"));
			}
			if (!jobj.isNull("yuepiao_count")) {
				unb.setYuepiao_count(jobj.getString("yuepiao_count"));
			}
			if (!jobj.isNull("tuijianpiao")) {
				unb.setTuijianpiao_count(jobj.getString("tuijianpiao"));
			}
			if (!jobj.isNull("mobile")) {
				unb.setMobile(jobj.getString("mobile"));
			}
			if (!jobj.isNull("logo")) {
				unb.setLogoUrl(jobj.getString("logo"));
			}
			if (!jobj.isNull("is_offers_show")) {
				unb.setShow_offers(jobj.getString("is_offers_show"));
			}
			// From here on, keys are tested with has rather than isNull, so a key present with a
			// JSON null value is still copied, in the form optString gives for it.
			if (jobj.has("sex")) {
				unb.setGender(jobj.optString("sex"));
			}
			if (jobj.has("nickname")) {
				unb.setNickname(jobj.optString("nickname"));
			}
			if (jobj.has("username")) {
				unb.setUsername(jobj.optString("username"));
			}
			if (jobj.has("mark")) {
				unb.setMark(jobj.optString("mark"));
			}
			if (jobj.has("sign")) {
				unb.setSign(jobj.optString("sign"));
			}
			if (jobj.has("email")) {
				unb.setEmail(jobj.optString("email"));
			}
			if (jobj.has("star")) {
				unb.setStar(jobj.optString("star"));
			}
			if (jobj.has("age")) {
				unb.setAge(jobj.optString("age"));
			}
			if (jobj.has("birth_year")) {
				unb.setBirth_year(jobj.optString("birth_year"));
			}
			if (jobj.has("birth_month")) {
				unb.setBirth_month(jobj.optString("birth_month"));
			}
			if (jobj.has("birth_day")) {
				unb.setBirth_day(jobj.optString("birth_day"));
			}

		} catch (JSONException e) {
			LogUtils.error(e.getMessage(), e);
		}
		return unb;
	}

	/**
	 * 充值记录----转换为UserCoinDetailbean
	 * 
	 * @param jobj
	 * @return
	 */
	public static UserCoinDetailbean JsonToUserCoinDetail(JSONObject jobj) {
		UserCoinDetailbean ucd = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				ucd = new UserCoinDetailbean();
			}
			// The record list is always attached, empty when the key is absent, so a successful
			// result never has a null list.
			ArrayList<RecordContent> alist = new ArrayList<RecordContent>();
			if (!jobj.isNull("code")) {
				ucd.setCode(jobj.getString("code"));
			}
			if (!jobj.isNull("yuedubi_count")) {
				ucd.setYuedubi_count(jobj.getString("yuedubi_count"));
			}
			if (!jobj.isNull("zengbi_count")) {
				ucd.setZengbi_count(jobj.getString("zengbi_count"));
			}
			if (!jobj.isNull("youxiaoqi")) {
				ucd.setYouxiaoqi(jobj.getString("youxiaoqi"));
			}
			if (!jobj.isNull("record")) {
				// Each record must be an object. A non-object element throws ClassCastException,
				// and the whole result becomes null.
				JSONArray jsy = jobj.getJSONArray("record");
				for (int i = 0; i < jsy.length(); i++) {
					JSONObject jo = (JSONObject) jsy.opt(i);
					RecordContent rc = new RecordContent();
					if (!jo.isNull("record_content")) {
						rc.setRecord_content(jo.getString("record_content"));
					}
					if (!jo.isNull("time")) {
						rc.setTime(jo.getString("time"));
					}
					alist.add(rc);
				}
			}
			ucd.setRc(alist);
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			ucd = null;
		}
		return ucd;
	}

	/**
	 * 书籍的分卷目录--- 转换为Shubenmulu
	 * 
	 * @param jobj
	 * @return
	 */
	public static Shubenmulu JsonToShubenmulu(JSONObject jobj, int type) {
		Shubenmulu shubenmulu = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				shubenmulu = new Shubenmulu();
			}
			ArrayList<Chapterinfo> items = new ArrayList<Chapterinfo>();
			if (!jobj.isNull("article_info")) {
				// getString turns a nested object into its JSON text, and the constructor parses
				// that text again. So article_info is accepted either as an object or as a string
				// holding JSON.
				JSONObject articleInfo = new JSONObject(
						jobj.getString("article_info"));

				if (!articleInfo.isNull("title")) {
					shubenmulu.setTitle(articleInfo.getString("title"));
				}
				if (!articleInfo.isNull("author")) {
					shubenmulu.setAuthor(articleInfo.getString("author"));
				}
				if (!articleInfo.isNull("finishflag")) {
					shubenmulu.setFinishflag(articleInfo.getInt("finishflag"));
				}
				if (!articleInfo.isNull("last_text_time")) {
					// last_text_time is stored as read, without the seconds-to-milliseconds
					// scaling used for lastUpdateInfo.
					shubenmulu.setLastuptime(articleInfo.getLong("last_text_time"));
				}
				if (!articleInfo.isNull("first_vip_chapter_displayorder")) {
					shubenmulu.setFcvip(articleInfo
							.getInt("first_vip_chapter_displayorder"));
				}
			}
			if (!jobj.isNull("current_page_number")) {
				shubenmulu.setCurrent_page_number(jobj
						.getInt("current_page_number"));
			}
			if (!jobj.isNull("total_page_number")) {
				shubenmulu.setTotal_page_number(jobj
						.getInt("total_page_number"));
			}
			// A chapter_info whose text is empty is treated like an absent one and leaves an empty
			// chapter list. A non-array value makes getJSONArray throw, and the result becomes
			// null.
			if (!jobj.isNull("chapter_info")
					&& !"".equals(jobj.get("chapter_info").toString())) {

				JSONArray items_arr = jobj.getJSONArray("chapter_info");

				int nowSum = 0;// 当前的字数的总和
				for (int i = 0; i < items_arr.length(); i++) {

					JSONObject tmp_json = (JSONObject) items_arr.opt(i);
					Chapterinfo tmp_info = new Chapterinfo();

					if (!tmp_json.isNull("id")) {
						tmp_info.setId(tmp_json.getString("id"));
					}
					if (!tmp_json.isNull("subhead")) {
						tmp_info.setSubhead(tmp_json.getString("subhead"));
					}
					if (!tmp_json.isNull("is_vip")) {
						tmp_info.setIs_vip(tmp_json.getInt("is_vip"));
					}
					if (!tmp_json.isNull("word_count")) {
						tmp_info.setWord_count(tmp_json.getInt("word_count"));
						// posi is the number of words before this chapter. With word counts 1200,
						// 800 and 1500, the three chapters get 0, 1200 and 2000. A chapter without
						// word_count gets no posi and does not advance the sum.
						tmp_info.setPosi(nowSum);
						nowSum += tmp_json.getInt("word_count");
					}
					if (!tmp_json.isNull("create_time")) {
						tmp_info.setCreate_time(tmp_json
								.getString("create_time"));
					}
					if (!tmp_json.isNull("update_time")) {
						tmp_info.setUpdate_time(tmp_json
								.getString("update_time"));
					}
					if (!tmp_json.isNull("status")) {
						tmp_info.setStatus(tmp_json.getInt("status"));
					}
					if (!tmp_json.isNull("displayorder")) {
						tmp_info.setDisplayorder(tmp_json
								.getInt("displayorder"));
					}
					items.add(tmp_info);
				}
			}
			// The chapter list is attached even when empty, so a successful result always carries
			// a list.
			shubenmulu.setMulist(items);
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			shubenmulu = null;
		}
		return shubenmulu;
	}

	/**
	 * 书籍的信息页 Shubenxinxiye
	 * 
	 * @param jobj
	 * @return
	 */
	public static Shubenxinxiye JsonToShubenxinxiye(JSONObject jobj) {
		// The catch logs without clearing sloo, so a malformed field returns the fields read
		// before it. The result is null only for a null input.
		Shubenxinxiye sloo = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				sloo = new Shubenxinxiye();
			}
			ArrayList<OtherFenceInfo> ofsList = new ArrayList<OtherFenceInfo>();
			if (!jobj.isNull("source")) {
				sloo.setLaiyuan(jobj.getString("source"));
			}
			if (!jobj.isNull("is_zongce")) {
				sloo.setIs_zongce(jobj.getInt("is_zongce"));
			}
			if (!jobj.isNull("is_fence")) {
				sloo.setIs_fence(jobj.getInt("is_fence"));
			}
			if (!jobj.isNull("is_ykj")) {
				sloo.setIs_ykj(jobj.getString("is_ykj"));
			}
			if (!jobj.isNull("discount")) {
				sloo.setZhekou(jobj.getString("discount"));
			} else {
				// The discount is written even when absent, as null, so callers see null rather
				// than whatever value the bean starts with.
				sloo.setZhekou(null);
			}
			if (!jobj.isNull("month_status")) {
				sloo.setBaoyueStatue(jobj.getInt("month_status"));
			}
			if (!jobj.isNull("authorid")) {
				sloo.setAuthorid(jobj.getString("authorid"));
			}
			if (!jobj.isNull("author")) {
				sloo.setAuthor(jobj.getString("author"));
			}
			if (!jobj.isNull("sortname")) {
				sloo.setSortname(jobj.getString("sortname"));
			}
			if (!jobj.isNull("wordtotal")) {
				sloo.setWordtotal(jobj.getInt("wordtotal"));
			}
			if (!jobj.isNull("receiveTotal")) {
				// optInt gives 0 instead of throwing when receiveTotal is not numeric, so this key
				// cannot end parsing.
				sloo.setDashang(jobj.optInt("receiveTotal"));
			}
			if (!jobj.isNull("totalfavor")) {
				sloo.setTotalfavor(jobj.getInt("totalfavor"));
			}
			if (!jobj.isNull("totalviews")) {
				sloo.setTotalviews(jobj.getInt("totalviews"));
			}
			if (!jobj.isNull("hasfavor")) {
				sloo.setHasfavor(jobj.getInt("hasfavor"));
			}
			if (!jobj.isNull("hasrecommend")) {
				sloo.setHasrecommend(jobj.getInt("hasrecommend"));
			}
			if (!jobj.isNull("finishflag")) {
				sloo.setFinishflag(jobj.getInt("finishflag"));
			}
			if (!jobj.isNull("book_logo")) {
				sloo.setBook_logo(jobj.getString("book_logo"));
			}
			if (!jobj.isNull("title")) {
				sloo.setTitle(jobj.getString("title"));
			}
			if (!jobj.isNull("voters")) {
				sloo.setVoters(jobj.getInt("voters"));
			}
			if (!jobj.isNull("description")) {
				sloo.setDescription(jobj.getString("description"));
			}
			if (!jobj.isNull("textcount")) {
				sloo.setTextcount(jobj.getInt("textcount"));
			}
			if (!jobj.isNull("free_textcount")) {
				sloo.setFree_textcount(jobj.getInt("free_textcount"));
			}
			if (!jobj.isNull("first_vip_chapter_displayorder")) {
				sloo.setFirst_vip_chapter_displayorder(jobj
						.getInt("first_vip_chapter_displayorder"));
			}
			if (!jobj.isNull("first_chapter_is_vip")) {
				sloo.setFirst_chapter_is_vip(jobj
						.getInt("first_chapter_is_vip"));
			}
			if (!jobj.isNull("first_chapter_id")) {
				sloo.setFirst_chapter_id(jobj.getString("first_chapter_id"));
			}

			if (!jobj.isNull("articleid")) {
				sloo.setArticleid(jobj.getString("articleid"));
			}
			if (!jobj.isNull("fence_price")) {
				sloo.setFence_price(jobj.getString("fence_price"));
			}
			if (!jobj.isNull("zongce_articleid")) {
				sloo.setZongce_articleid(jobj.getString("zongce_articleid"));
			}
			if (!jobj.isNull("is_buy")) {
				sloo.setIs_buy(jobj.getInt("is_buy"));
			}
			if (!jobj.isNull("other_fence_info")) {
				JSONArray items = jobj.getJSONArray("other_fence_info");
				for (int i = 0; i < items.length(); i++) {
					// A non-object element throws out of the loop. The catch then leaves the fence
					// list unset on sloo, along with every key read after it.
					JSONObject job = (JSONObject) items.opt(i);
					OtherFenceInfo ofi = new OtherFenceInfo();
					if (!job.isNull("fence_articleid")) {
						ofi.setFence_articleid((job
								.getString("fence_articleid")));
					}
					if (!job.isNull("fence_title")) {
						ofi.setFence_title((job.getString("fence_title")));
					}
					if (!job.isNull("fence_num")) {
						ofi.setFence_num((job.getInt("fence_num")));
					}
					if (!job.isNull("price")) {
						ofi.setPrice((job.getInt("price")));
					}
					if (!job.isNull("is_buy")) {
						ofi.setIs_buy((job.getInt("is_buy")));
					}
					ofsList.add(ofi);
				}
			}
			sloo.setOther_fence_info(ofsList);

			if (!jobj.isNull("lastUpdateInfo")) {
				// Parsed from the value's text, so lastUpdateInfo may be a nested object or a
				// string holding JSON.
				JSONObject pjobj = new JSONObject(jobj.getString("lastUpdateInfo"));
				if (!pjobj.isNull("textid")) {
					sloo.setTextid(pjobj.getString("textid"));
				}
				if (!pjobj.isNull("is_vip")) {
					sloo.setIs_vip(pjobj.getInt("is_vip"));
				}
				if (!pjobj.isNull("order")) {
					sloo.setOrder(pjobj.getString("order"));
				}
				if (!pjobj.isNull("chapter_title")) {
					sloo.setChapter_title(pjobj.getString("chapter_title"));
				}
				if (!pjobj.isNull("update_time")) {
					// update_time arrives in seconds and is stored as a millisecond string: 90
					// becomes "90000".
					sloo.setUpdate_time(1000 * pjobj.getLong("update_time")
							+ "");
				}
				if (!pjobj.isNull("datestr")) {
					sloo.setUpdate_str(pjobj.getString("datestr"));
				}
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
		}
		return sloo;
	}

	/**
	 * 书评列表
	 * 
	 * @param jobj
	 * @return
	 */
	public static Shupinginfo JsonToShupinginfo(JSONObject jobj) {
		// Any failure returns null, including a malformed meta_info. The review list is attached
		// only after every element has parsed.
		Shupinginfo si = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				si = new Shupinginfo();
			}
			ArrayList<Shuping_maininfo> pArrayList = new ArrayList<Shuping_maininfo>();
			if (!jobj.isNull("meta_info")) {
				// meta_info is parsed from its text, so a nested object or a string holding JSON
				// both work.
				JSONObject pobj = new JSONObject(jobj.getString("meta_info"));
				if (!pobj.isNull("total_number")) {
					si.setTotal_number(pobj.getInt("total_number"));
				}
				if (!pobj.isNull("total_page_number")) {
					si.setTotal_page_number(pobj.getInt("total_page_number"));
				}
				if (!pobj.isNull("cur_page_number")) {
					si.setCur_page_number(pobj.getInt("cur_page_number"));
				}
			}
			if (!jobj.isNull("main_info")) {
				JSONArray items = jobj.getJSONArray("main_info");
				for (int i = 0; i < items.length(); i++) {
					JSONObject job = (JSONObject) items.opt(i);
					Shuping_maininfo pShuping_maininfo = new Shuping_maininfo();

					if (!job.isNull("tid")) {
						pShuping_maininfo.setTid((job.getInt("tid")));
					}
					if (!job.isNull("fid")) {
						pShuping_maininfo.setFid((job.getInt("fid")));
					}
					if (!job.isNull("iconid")) {
						pShuping_maininfo.setIconid((job.getInt("iconid")));
					}
					if (!job.isNull("typeid")) {
						pShuping_maininfo.setTypeid((job.getInt("typeid")));
					}
					if (!job.isNull("readperm")) {
						pShuping_maininfo.setReadperm((job.getInt("readperm")));
					}
					if (!job.isNull("price")) {
						pShuping_maininfo.setPrice((job.getInt("price")));
					}
					if (!job.isNull("author")) {
						pShuping_maininfo.setAuthor((job.getString("author")));
					} else {
						pShuping_maininfo.setAuthor("二层楼书院书友"); // 没有作者时使用默认名称
					}
					if (!job.isNull("authorid")) {
						pShuping_maininfo.setAuthorid(job.getInt("authorid"));
					}
					if (!job.isNull("subject")) {
						pShuping_maininfo.setSubject(job.getString("subject"));
					}
					if (!job.isNull("dateline")) {
						// Seconds become a millisecond string, so 60 becomes "60000". lastpost
						// below is handled the same way.
						pShuping_maininfo.setDateline(1000
								* (job.getLong("dateline")) + "");
					}
					if (!job.isNull("lastpost")) {

						pShuping_maininfo.setLastpost(1000
								* (job.getLong("lastpost")) + "");
					}
					if (!job.isNull("lastposter")) {
						pShuping_maininfo.setLastposter((job
								.getString("lastposter")));
					}
					if (!job.isNull("views")) {
						pShuping_maininfo.setViews((job.getInt("views")));
					}
					if (!job.isNull("replies")) {
						pShuping_maininfo.setReplies((job.getInt("replies")));
					}
					if (!job.isNull("displayorder")) {
						pShuping_maininfo.setDisplayorder((job
								.getInt("displayorder")));
					}
					if (!job.isNull("highlight")) {
						pShuping_maininfo.setHighlight((job.getInt("highlight")));
					}
					if (!job.isNull("digest")) {
						pShuping_maininfo.setDigest((job.getInt("digest")));
					}
					if (!job.isNull("userid")) {
						// userid uses optString, so a number or a string is taken as text without
						// a type check.
						pShuping_maininfo.setUserid((job.optString("userid")));
					}
					if (!job.isNull("rate")) {
						pShuping_maininfo.setRate((job.getInt("rate")));
					}
					if (!job.isNull("blog")) {
						pShuping_maininfo.setBlog((job.getInt("blog")));
					}
					if (!job.isNull("special")) {
						pShuping_maininfo.setSpecial((job.getInt("special")));
					}
					if (!job.isNull("attachment")) {
						pShuping_maininfo.setAttachment((job
								.getInt("attachment")));
					}
					if (!job.isNull("subscribed")) {
						pShuping_maininfo.setSubscribed((job
								.getInt("subscribed")));
					}
					if (!job.isNull("moderated")) {
						pShuping_maininfo.setModerated((job.getInt("moderated")));
					}
					if (!job.isNull("closed")) {
						pShuping_maininfo.setClosed((job.getInt("closed")));
					}
					if (!job.isNull("itemid")) {
						pShuping_maininfo.setItemid((job.getInt("itemid")));
					}
					if (!job.isNull("supe_pushstatus")) {
						pShuping_maininfo.setSupe_pushstatus((job
								.getInt("supe_pushstatus")));
					}
					if (!job.isNull("author_replied")) {
						pShuping_maininfo.setAuthor_replied((job
								.getInt("author_replied")));
					}
					if (!job.isNull("pid")) {
						pShuping_maininfo.setPid((job.getInt("pid")));
					}
					if (!job.isNull("message")) {
						pShuping_maininfo.setMessage((job.getString("message")));
					}
					if (!job.isNull("vip_level")) {
						pShuping_maininfo.setVip_level((job
								.getString("vip_level")));
					}
					if (!job.isNull("lastposterid")) {
						pShuping_maininfo.setLastposterid((job
								.getString("lastposterid")));
					}
					if (!job.isNull("logo")) {
						pShuping_maininfo.setLogo(job.optString("logo"));
					}
					if (!job.isNull("up")) {
						// optInt gives 0 for a non-numeric up value instead of throwing.
						pShuping_maininfo.setUpcount(job.optInt("up"));
					}
					if (!job.isNull("v")) {
						pShuping_maininfo.setUsermark(job.optString("v"));
					}

					pArrayList.add(pShuping_maininfo);
				}
			}
			si.setSPlist(pArrayList);
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			si = null;
		}
		return si;
	}

	/**
	 * 已订阅章节信息
	 * 
	 * @param jobj
	 * @return
	 */
	public static Subed_chapters_info JsonToSubedchaptersinfo(JSONObject jobj) {
		// Only JSONException is caught, and sci is not reset, so a malformed field returns the
		// fields set before it.
		Subed_chapters_info sci = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				sci = new Subed_chapters_info();
			}

			if (!jobj.isNull("info")) {
				sci.setInfo(jobj.getString("info"));
			}
			if (!jobj.isNull("subed_textid_list")) {
				JSONArray arry = jobj.getJSONArray("subed_textid_list");
				// The anonymous subclass overrides toString to join the ids with commas and no
				// trailing comma. Ids 11 and 12 give 11,12 in the set's iteration order, not the
				// server's. An empty set gives an empty string, and duplicate ids collapse to one
				// entry.
				HashSet<String> set = new HashSet<String>() {
					public java.lang.String toString() {
						StringBuffer buffer = new StringBuffer();
						for (String string : this) {
							buffer.append(string).append(",");
						}

						// deleteCharAt drops the last separator. The endsWith test keeps an empty
						// buffer from reaching deleteCharAt with index -1, which would throw.
						return buffer.toString().endsWith(",") ? buffer
								.deleteCharAt(buffer.length() - 1).toString()
								: buffer.toString();
					}
				};
				for (int i = 0; i < arry.length(); i++) {
					set.add(arry.optString(i));
				}
				sci.setSubed_textid_list(set);
			}
			if (!jobj.isNull("subed_last_textid")) {
				sci.setSubed_last_textid(jobj.optString("subed_last_textid"));
			}

		} catch (JSONException e) {
			LogUtils.error(e.getMessage(), e);
		}

		return sci;
	}

	/**
	 * Joins each of the tel and qq arrays into one display string. Entries are separated by the 、
	 * mark, and the last entry is followed by a space, so [a, b] becomes "a、b " and an empty array
	 * gives an empty string. A failure logs and returns the bean with whatever was set.
	 */
	public static CallQQ JsonToAboutme(JSONObject jobj) {
		CallQQ callqq = null;
		try {
			if (jobj == null) {
				return null;
			} else {
				callqq = new CallQQ();
			}

			if (!jobj.isNull("tel")) {
				JSONArray arry = jobj.getJSONArray("tel");
				StringBuffer sb = new StringBuffer();
				String ss = "、";
				for (int i = 0; i < arry.length(); i++) {
					// The separator changes only at the last index, so a single entry gets just
					// the trailing space.
					if (i == arry.length() - 1) {
						ss = " ";
					}
					sb.append(arry.get(i).toString() + ss);
				}
				callqq.setCall(sb.toString());
			}

			if (!jobj.isNull("qq")) {
				JSONArray arry = jobj.getJSONArray("qq");
				String ss = "、";
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < arry.length(); i++) {
					if (i == arry.length() - 1) {
						ss = " ";
					}
					sb.append(arry.get(i).toString() + ss);
				}
				callqq.setQq(sb.toString());
			}

		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
		}
		return callqq;
	}

	/**
	 * 用户的登录信息
	 * 
	 * @param jobj
	 * @return
	 */
	public static User JsonToUser(JSONObject jobj) {
		User user = null;
		// Only JSONException is caught, and user is not reset, so a malformed field returns a
		// partial User.
		try {
			if (jobj == null) {
				return null;
			} else {
				user = new User();
			}

			if (!jobj.isNull("code")) {
				user.setCode((jobj.getString("code")));
			}
			if (!jobj.isNull("uid")) {
				user.setUid(jobj.getString("uid"));
			}
			if (!jobj.isNull("token")) {
				user.setToken((jobj.getString("token")));
			}
			if (!jobj.isNull("msg")) {
				user.setMessage((jobj.getString("msg")));
			}
			if (!jobj.isNull("expireTime")) {
				// expireTime uses optString, so a numeric value is kept as its text rather than
				// read as a long.
				user.setExpire_time((jobj.optString("expireTime")));
			}
			if (!jobj.isNull("username")) {
				user.setUsername((jobj.getString("username")));
			}
			if (!jobj.isNull("nickname")) {
				user.setNickname((jobj.getString("nickname")));
			}
			if (!jobj.isNull("email")) {
				user.setEmail((jobj.getString("email")));
			}
			if (!jobj.isNull("logo")) {
				user.setLogo((jobj.getString("logo")));
			}
			if (!jobj.isNull("remain")) {
				user.setRemain((jobj.getString("remain")));
			}
			if (!jobj.isNull("tel")) {
				user.setTel((jobj.getString("tel")));
			}
			if (!jobj.isNull("vip_level")) {
				// An empty vip_level becomes 0. A non-numeric one makes Integer.parseInt throw
				// NumberFormatException, which the JSONException catch does not handle, so it
				// propagates to the caller.
				if (!TextUtils.isEmpty(jobj.optString("vip_level")))
					user.setVipLevel(Integer.parseInt(jobj
							.getString("vip_level")));
				else
					user.setVipLevel(0);
			}
			if (!jobj.isNull("is_baoyue")) {
				// Any value other than the text 0 sets baoYue to true, so 1 and 2 both give true.
				user.setBaoYue(!"0".equals(jobj.getString("is_baoyue")));
			}

			// 手机号存入btel
			if (!jobj.isNull("mobile")) {
				user.setBtel((jobj.getString("mobile")));
			}

			if (!jobj.isNull("password")) {
				user.setPassword((jobj.getString("password")));
			}

		} catch (JSONException e) {
			LogUtils.error(e.getMessage(), e);
		}
		return user;
	}

	/**
	 * Has no try block. A null input gives null, while a code other than 1, a missing info or a
	 * non-array info gives an empty list.
	 */
	public static ArrayList<LikeMoreBookBean> jsonToLikemoreBook(JSONObject jobj) {
		ArrayList<LikeMoreBookBean> list = null;
		if (jobj == null) {
			return null;
		} else {
			list = new ArrayList<LikeMoreBookBean>();
		}
		String code = "";
		if (!jobj.isNull("code")) {
			code = jobj.optString("code");
			// optString does not return null, so equals can be called on code directly.
			if (code.equals("1")) {
				if (!jobj.isNull("info")) {
					JSONArray jarray = jobj.optJSONArray("info");
					if (jarray != null) {
						for (int i = 0; i < jarray.length(); i++) {
							LikeMoreBookBean bean = new LikeMoreBookBean();
							// optJSONObject returns null for a non-object element. The isNull call
							// on it then throws out of the method, since nothing here catches.
							JSONObject jjson = jarray.optJSONObject(i);
							if (!jjson.isNull("articleid")) {
								bean.setAid(jjson.optString("articleid"));
							}
							if (!jjson.isNull("title")) {
								bean.setTitle(jjson.optString("title"));
							}
							if (!jjson.isNull("totalviews")) {
								bean.setTotalviews(jjson
										.optString("totalviews"));
							}
							if (!jjson.isNull("imagefname")) {
								bean.setImagefnameUrl(jjson
										.optString("imagefname"));
							}
							if (!jjson.isNull("author")) {
								bean.setAuthor(jjson.optString("author"));
							}
							if (!jjson.isNull("sort_title")) {
								bean.setSort(jjson.optString("sort_title"));
							}
							if (!jjson.isNull("finishflag")) {
								bean.setIs_vip(jjson.optString("finishflag"));
							}
							list.add(bean);
						}
					}
				}
			}
		}
		return list;
	}

	/**
	 * Uses only isNull and optString, which do not throw for a present key, so no try block is
	 * needed. Absent keys leave the bean's defaults.
	 */
	public static NoticeCheck jsonToNoticeCheck(JSONObject jobj) {
		NoticeCheck check = null;
		if (jobj == null) {
			return null;
		} else {
			check = new NoticeCheck();
		}
		if (!jobj.isNull("articleid")) {
			check.setAid(jobj.optString("articleid"));
		}
		if (!jobj.isNull("sign")) {
			check.setSign(jobj.optString("sign"));
		}
		if (!jobj.isNull("url")) {
			check.setUrl(jobj.optString("url"));
		}
		if (!jobj.isNull("title")) {
			check.setTitle(jobj.optString("title"));
		}
		if (!jobj.isNull("is_sign")) {
			check.setIs_sign(jobj.optString("is_sign"));
		}
		return check;
	}

	/**
	 * Reads the paging fields as text and always attaches a book list, which is empty when info is
	 * missing or not an array.
	 */
	public static OtherBookInfo jsonToOtherbook(JSONObject jobj) {
		OtherBookInfo info = null;
		if (jobj == null) {
			return null;
		} else {
			info = new OtherBookInfo();
		}
		String code = "";
		if (!jobj.isNull("code")) {
			code = jobj.optString("code");
			info.setCode(code);
		}
		if (!jobj.isNull("page")) {
			info.setPage(jobj.optString("page"));
		}
		if (!jobj.isNull("max_page")) {
			info.setMaxPage(jobj.optString("max_page"));
		}
		if (!jobj.isNull("total")) {
			info.setTotal(jobj.optString("total"));
		}
		ArrayList<OtherBook> listbook = new ArrayList<OtherBook>();
		if (!jobj.isNull("info")) {
			JSONArray jarray = jobj.optJSONArray("info");
			if (jarray != null) {
				for (int i = 0; i < jarray.length(); i++) {
					OtherBook bean = new OtherBook();
					// As in jsonToLikemoreBook, a non-object element yields null here, and the
					// next isNull call throws out of the method.
					JSONObject jjson = jarray.optJSONObject(i);
					if (!jjson.isNull("articleid")) {
						bean.setAid(jjson.optString("articleid"));
					}
					if (!jjson.isNull("title")) {
						bean.setTitle(jjson.optString("title"));
					}
					if (!jjson.isNull("author")) {
						bean.setAuthor(jjson.optString("author"));
					}
					if (!jjson.isNull("imagefname")) {
						bean.setImagefileurl(jjson.optString("imagefname"));
					}
					if (!jjson.isNull("description")) {
						bean.setDescription(jjson.optString("description"));
					}
					if (!jjson.isNull("finishflag")) {
						bean.setFinishflag(jjson.optString("finishflag"));
					}
					if (!jjson.isNull("is_vip")) {
						bean.setIsvip(jjson.optString("is_vip"));
					}
					if (!jjson.isNull("totalviews")) {
						bean.setTotalview(jjson.optString("totalviews"));
					}
					if (!jjson.isNull("wordtotal")) {
						bean.setTotalwords(jjson.optString("wordtotal"));
					}
					listbook.add(bean);
				}
			}
		}
		info.setAllbookList(listbook);
		return info;
	}

	public static Parter JsonToParter(JSONObject jobj) {
		// The bean is created before the try, so this never returns null. A null input makes the
		// first isNull throw, and the empty catch drops it, giving a Parter with no fields set.
		Parter p = new Parter();

		try {

			if (!jobj.isNull("PARTNER")) {
				p.setPARTNER(jobj.getString("PARTNER"));
				Log.i("msg", jobj.getString("PARTNER"));
			}

			if (!jobj.isNull("SELLER")) {
				p.setSELLER(jobj.getString("SELLER"));
				Log.i("msg", jobj.getString("SELLER"));
			}

			if (!jobj.isNull("RSA_ALIPAY_PUBLIC")) {
				p.setRSA_ALIPAY_PUBLIC(jobj.getString("RSA_ALIPAY_PUBLIC"));
				Log.i("msg", jobj.getString("RSA_ALIPAY_PUBLIC"));
			}

			// 私钥不写入日志
			if (!jobj.isNull("RSA_PRIVATE")) {
				p.setRSA_PRIVATE(jobj.getString("RSA_PRIVATE"));
			}

		} catch (Exception e) {

		}
		return p;
	}

	/**
	 * Returns null unless the text parses, its code is 1, and it holds a moneyList object.
	 */
	public static RechargeNumBean jsonToPayMoneyBean(String jsonResult) {
		RechargeNumBean bean = new RechargeNumBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			if (jsonObject.has("code")) {
				String code = jsonObject.optString("code");
				if (code.equals("1")) {// 获取数据成功
					JSONObject jObject = jsonObject.optJSONObject("moneyList");
					if (jObject != null) {
						// Each value is looked up under a numeric string key. optString returns
						// its empty default for a missing key, so these fields are never null.
						bean.setTwo(jObject.optString("2"));
						bean.setSix(jObject.optString("6"));
						bean.setTen(jObject.optString("10"));
						bean.setSixteen(jObject.optString("16"));
						bean.setTwenty(jObject.optString("20"));
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	/**
	 * Same contract as jsonToPayMoneyBean: null unless the text parses, its code is 1, and a
	 * closeList object is present.
	 */
	public static CloseChannelBean jsonToCloseChannelBean(String jsonResult) {
		CloseChannelBean bean = new CloseChannelBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			if (jsonObject.has("code")) {
				String code = jsonObject.optString("code");
				if (code.equals("1")) {// 获取数据成功
					JSONObject jObject = jsonObject.optJSONObject("closeList");
					if (jObject != null) {
						// Each channel is looked up under its own numeric string key, and a
						// missing key gives optString's empty default rather than null.
						bean.setYijie(jObject.optString("72"));
						bean.setAlipay(jObject.optString("38"));
						bean.setLiantong(jObject.optString("58"));
						bean.setRdo(jObject.optString("74"));
						bean.setTianyi(jObject.optString("59"));
						bean.setWangyin(jObject.optString("61"));
						bean.setWechat(jObject.optString("60"));
						bean.setYdmm(jObject.optString("56"));
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}

	public static RechargeChannelBean jsonToRechargeChannel(String jsonResult) {
		// Unlike the two methods above, this never returns null. A parse failure or a non-object
		// alipay or sms value is logged, and the bean is returned with the fields set before it.
		RechargeChannelBean bean = new RechargeChannelBean();
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			if (!jsonObject.isNull("alipay")) {
				JSONObject jObject = jsonObject.getJSONObject("alipay");
				if (!jObject.isNull("title")) {
					bean.setAlipay(jObject.optString("title"));
				}
			}
			if (!jsonObject.isNull("sms")) {
				JSONObject jObject = jsonObject.getJSONObject("sms");
				if (!jObject.isNull("title")) {
					bean.setSms(jObject.optString("title"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return bean;
	}

	/**
	 * A missing root or any failure, such as a non-object element, returns null. An empty root
	 * array returns an empty Vector.
	 */
	public static Vector<BFBook> jsonToBFBook(JSONObject jobj) {
		Vector<BFBook> bookList = null;
		if (jobj == null) {
			return null;
		} else {
			bookList = new Vector<BFBook>();
		}

		try {

			if (!jobj.isNull("root")) {
				JSONArray items = jobj.getJSONArray("root");
				for (int i = 0; i < items.length(); i++) {
					JSONObject job = (JSONObject) items.opt(i);
					BFBook book = new BFBook();
					if (!job.isNull("articleid")) {
						book.setArticleid(job.getString("articleid"));
					}
					if (!job.isNull("wordtotal")) {
						book.setWordtotal(job.getString("wordtotal"));
					}
					if (!job.isNull("title")) {
						book.setTitle(job.getString("title"));
					}
					if (!job.isNull("finishflag")) {
						// finishflag is read as an int here, while the NewBook parsers keep it as
						// text. A non-numeric value nulls the whole result.
						book.setFinishFlag(job.getInt("finishflag"));
					}
					if (!job.isNull("imagefname")) {
						book.setImagefname(job.getString("imagefname"));
					}
					if (!job.isNull("author")) {
						book.setAuthor(job.getString("author"));
					}
					if (!job.isNull("source")) {
						book.setSource(job.getString("source"));
					}
					if (!job.isNull("is_fence")) {
						book.setIs_fence(job.getInt("is_fence"));
					}

					bookList.add(book);
				}
			} else {
				bookList = null;
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			bookList = null;
		}
		return bookList;
	}

	public static Vector<BFBook> jsonToVip(JSONObject jobj) {
		Vector<BFBook> bookList = null;
		if (jobj == null) {
			return null;
		} else {
			bookList = new Vector<BFBook>();
		}
		try {
			// getString gives the root value's text, so root also yields null when
			// StringUtils.isBlank accepts that text, before getJSONArray is tried.
			if (!jobj.isNull("root")
					&& !StringUtils.isBlank(jobj.getString("root"))) {
				JSONArray items = jobj.getJSONArray("root");

				for (int i = 0; i < items.length(); i++) {
					BFBook book = new BFBook();

					// A non-object element throws ClassCastException before the book is added, and
					// the catch then returns null for the whole Vector.
					JSONObject job = (JSONObject) items.opt(i);
					if (!job.isNull("wordtotal")) {
						book.setWordtotal(job.getString("wordtotal"));
					}
					if (!job.isNull("last_text_time")) {
						// last_text_time is kept as the server's text and is not scaled or parsed
						// here.
						book.setLast_text_time((job.getString("last_text_time")));
					}
					if (!job.isNull("totalviews")) {
						book.setTotalviews(job.getString("totalviews"));
					}
					if (!job.isNull("articleid")) {
						book.setArticleid(job.getString("articleid"));
					}
					if (!job.isNull("title")) {
						book.setTitle(job.getString("title"));
					}
					if (!job.isNull("author")) {
						book.setAuthor(job.getString("author"));
					}
					if (!job.isNull("imagefname")) {
						book.setImagefname(job.getString("imagefname"));
					}

					if (!job.isNull("finishflag")) {
						book.setFinishFlag(job.getInt("finishflag"));
					}

					if (!job.isNull("sortname")) {
						book.setSortname(job.getString("sortname"));
					}

					bookList.add(book);
				}
			} else {
				bookList = null;
			}
		} catch (Exception e) {
			LogUtils.error(e.getMessage(), e);
			bookList = null;
		}
		return bookList;
	}

}
