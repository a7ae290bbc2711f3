/*
 * Holds the detail of one book: identity and text fields, pricing strings, int counts and flags, a
 * list of OtherFenceInfo, and the latest chapter's fields. Every value is stored through its
 * setter and read back unchanged, with nothing derived or checked. Unlike Shubenmulu it does not
 * implement Serializable, so writing it with ObjectOutputStream throws NotSerializableException.
 */
package com.obdelia.com.beans;

import java.util.ArrayList;

// Book detail; textid..update_str describe the latest chapter, update_time in ms.
public class Shubenxinxiye {
	/**
	 * articleid and authorid are strings, and no check ties authorid to author.
	 */
	private String articleid;
	private String title;
	private String author;
	private String authorid;
	private String sortname;
	private String book_logo;
	private String description;
	/**
	 * laiyuan, is_ykj and zhekou are kept as strings, so numeric use needs parsing first, which
	 * throws NumberFormatException on null or non-numeric text.
	 */
	private String laiyuan;
	private String is_ykj;
	private String zhekou;
	/**
	 * first_chapter_id is a String id, while first_vip_chapter_displayorder below is an int
	 * position, so the two are not interchangeable.
	 */
	private String first_chapter_id;
	/**
	 * fence_price is a String, though OtherFenceInfo keeps its price as an int; converting needs
	 * Integer.parseInt, which rejects fractions such as "1.5".
	 */
	private String fence_price;
	private String zongce_articleid;
	/**
	 * is_zongce and is_fence are ints that default to 0, while zongce_articleid stays null until
	 * set; nothing requires the id when a flag is nonzero.
	 */
	private int is_zongce;
	private int is_fence;
	private int baoyueStatue;
	/**
	 * Counts such as wordtotal, totalviews and voters are ints, so each holds at most 2147483647.
	 */
	private int wordtotal;
	private int dashang;
	private int totalfavor;
	private int totalviews;
	private int hasfavor;
	private int hasrecommend;
	private int finishflag;
	private int voters;
	/**
	 * textcount and free_textcount are independent; 120 and 20 differ by 100, but nothing here
	 * enforces free_textcount <= textcount.
	 */
	private int textcount;
	private int free_textcount;
	private int first_vip_chapter_displayorder;
	private int first_chapter_is_vip;
	/**
	 * is_buy is an int flag that defaults to 0 when never set.
	 */
	private int is_buy;
	/**
	 * setOther_fence_info keeps the caller's list, which may be null or empty, and later edits to
	 * it show through the getter.
	 */
	private ArrayList<OtherFenceInfo> other_fence_info;
	private String textid;
	private int is_vip;
	/**
	 * order is a String here but an int in RDBook, so matching the latest chapter against an
	 * RDBook needs Integer.parseInt on this side.
	 */
	private String order;
	private String chapter_title;
	/**
	 * Being a string, update_time must be parsed before use; Long.parseLong("1000") gives 1000,
	 * while Integer.parseInt throws above 2147483647, which a millisecond count passes after about
	 * 24.8 days.
	 */
	private String update_time;
	/**
	 * update_str is a separate string, not derived from update_time, so the two can disagree.
	 */
	private String update_str;

	public String getArticleid() {
		return articleid;
	}

	public void setArticleid(String articleid) {
		this.articleid = articleid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getSortname() {
		return sortname;
	}

	public void setSortname(String sortname) {
		this.sortname = sortname;
	}

	public String getBook_logo() {
		return book_logo;
	}

	public void setBook_logo(String book_logo) {
		this.book_logo = book_logo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLaiyuan() {
		return laiyuan;
	}

	public void setLaiyuan(String laiyuan) {
		this.laiyuan = laiyuan;
	}

	public String getIs_ykj() {
		return is_ykj;
	}

	public void setIs_ykj(String is_ykj) {
		this.is_ykj = is_ykj;
	}

	public String getZhekou() {
		return zhekou;
	}

	public void setZhekou(String zhekou) {
		this.zhekou = zhekou;
	}

	public String getFirst_chapter_id() {
		return first_chapter_id;
	}

	public void setFirst_chapter_id(String first_chapter_id) {
		this.first_chapter_id = first_chapter_id;
	}

	public String getFence_price() {
		return fence_price;
	}

	public void setFence_price(String fence_price) {
		this.fence_price = fence_price;
	}

	public String getZongce_articleid() {
		return zongce_articleid;
	}

	public void setZongce_articleid(String zongce_articleid) {
		this.zongce_articleid = zongce_articleid;
	}

	public int getIs_zongce() {
		return is_zongce;
	}

	public void setIs_zongce(int is_zongce) {
		this.is_zongce = is_zongce;
	}

	public int getIs_fence() {
		return is_fence;
	}

	public void setIs_fence(int is_fence) {
		this.is_fence = is_fence;
	}

	public int getBaoyueStatue() {
		return baoyueStatue;
	}

	public void setBaoyueStatue(int baoyueStatue) {
		this.baoyueStatue = baoyueStatue;
	}

	public int getWordtotal() {
		return wordtotal;
	}

	public void setWordtotal(int wordtotal) {
		this.wordtotal = wordtotal;
	}

	public int getDashang() {
		return dashang;
	}

	public void setDashang(int dashang) {
		this.dashang = dashang;
	}

	public int getTotalfavor() {
		return totalfavor;
	}

	public void setTotalfavor(int totalfavor) {
		this.totalfavor = totalfavor;
	}

	public int getTotalviews() {
		return totalviews;
	}

	public void setTotalviews(int totalviews) {
		this.totalviews = totalviews;
	}

	public int getHasfavor() {
		return hasfavor;
	}

	public void setHasfavor(int hasfavor) {
		this.hasfavor = hasfavor;
	}

	public int getHasrecommend() {
		return hasrecommend;
	}

	public void setHasrecommend(int hasrecommend) {
		this.hasrecommend = hasrecommend;
	}

	public int getFinishflag() {
		return finishflag;
	}

	public void setFinishflag(int finishflag) {
		this.finishflag = finishflag;
	}

	public int getVoters() {
		return voters;
	}

	public void setVoters(int voters) {
		this.voters = voters;
	}

	public int getTextcount() {
		return textcount;
	}

	public void setTextcount(int textcount) {
		this.textcount = textcount;
	}

	public int getFree_textcount() {
		return free_textcount;
	}

	public void setFree_textcount(int free_textcount) {
		this.free_textcount = free_textcount;
	}

	public int getFirst_vip_chapter_displayorder() {
		return first_vip_chapter_displayorder;
	}

	public void setFirst_vip_chapter_displayorder(int first_vip_chapter_displayorder) {
		this.first_vip_chapter_displayorder = first_vip_chapter_displayorder;
	}

	public int getFirst_chapter_is_vip() {
		return first_chapter_is_vip;
	}

	public void setFirst_chapter_is_vip(int first_chapter_is_vip) {
		this.first_chapter_is_vip = first_chapter_is_vip;
	}

	public int getIs_buy() {
		return is_buy;
	}

	public void setIs_buy(int is_buy) {
		this.is_buy = is_buy;
	}

	public ArrayList<OtherFenceInfo> getOther_fence_info() {
		return other_fence_info;
	}

	public void setOther_fence_info(ArrayList<OtherFenceInfo> other_fence_info) {
		this.other_fence_info = other_fence_info;
	}

	public String getTextid() {
		return textid;
	}

	public void setTextid(String textid) {
		this.textid = textid;
	}

	public int getIs_vip() {
		return is_vip;
	}

	public void setIs_vip(int is_vip) {
		this.is_vip = is_vip;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getChapter_title() {
		return chapter_title;
	}

	public void setChapter_title(String chapter_title) {
		this.chapter_title = chapter_title;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUpdate_str() {
		return update_str;
	}

	public void setUpdate_str(String update_str) {
		this.update_str = update_str;
	}
}
