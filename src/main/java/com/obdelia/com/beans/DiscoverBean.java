/*
 * Carries one item's text, counts, image paths and poster details as plain fields with getters and
 * setters, plus two boolean flags. It is Serializable, so instances can travel in Intent extras or
 * streams as long as every field stays serializable; all fields here are Strings, String arrays or
 * booleans, and all of these are serializable.
 */
package com.obdelia.com.beans;

import java.io.Serializable;
import java.util.Arrays;

public class DiscoverBean implements Serializable{
	/**
	 * Fixed so that Java serialization keeps matching this class across compatible edits; changing
	 * it makes previously serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 64222520150413L;
	
	private String id;
	private String postdId;
	private String repCount;
	private String userlogo;
	private String username;
	private String dragCount;
	private String time;
	private String mainImage;//大图
	private String smallImage;//小图
	private String usermark;
	private String title;
	private String content;
	/**
	 * smallImages and image are separate arrays with no enforced length relation; the getters and
	 * setters pass the array reference itself, so edits made through any holder of that array show
	 * in the bean.
	 */
	private String[] smallImages;
	private String[] image;
	private String gender;// 性別
	private String userid;
	/**
	 * The boolean accessors are isHost/setHost and isLove/setLove, so bean-style introspection
	 * sees properties named host and love, while the fields keep the is prefix.
	 */
	private boolean isHost;//判断是否是房主
	private String orderNum;//房间序列号
	private String hostmax;//房间可容纳人数
	private boolean isLove;//判断是否点赞
	private String loveCount;
	private String newImage;//适配后的新图片路径
	private String description;
	public String getContent() {
		return content;
	}
	public String getDescription() {
		return description;
	}
	public String getDragCount() {
		return dragCount;
	}
	public String getGender() {
		return gender;
	}
	public String getHostmax() {
		return hostmax;
	}
	public String getId() {
		return id;
	}
	public String[] getImage() {
		return image;
	}
	public String getLoveCount() {
		return loveCount;
	}
	public String getMainImage() {
		return mainImage;
	}
	public String getNewImage() {
		return newImage;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public String getPostdId() {
		return postdId;
	}
	public String getRepCount() {
		return repCount;
	}
	public String getSmallImage() {
		return smallImage;
	}
	public String[] getSmallImages() {
		return smallImages;
	}
	public String getTime() {
		return time;
	}
	public String getTitle() {
		return title;
	}
	public String getUserid() {
		return userid;
	}
	public String getUserlogo() {
		return userlogo;
	}
	public String getUsermark() {
		return usermark;
	}
	public String getUsername() {
		return username;
	}
	public boolean isHost() {
		return isHost;
	}
	public boolean isLove() {
		return isLove;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setDragCount(String dragCount) {
		this.dragCount = dragCount;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public void setHost(boolean isHost) {
		this.isHost = isHost;
	}
	public void setHostmax(String hostmax) {
		this.hostmax = hostmax;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setImage(String[] image) {
		this.image = image;
	}
	public void setLove(boolean isLove) {
		this.isLove = isLove;
	}
	public void setLoveCount(String loveCount) {
		this.loveCount = loveCount;
	}
	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}
	public void setNewImage(String newImage) {
		this.newImage = newImage;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public void setPostdId(String postdId) {
		this.postdId = postdId;
	}
	public void setRepCount(String repCount) {
		this.repCount = repCount;
	}
	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}
	public void setSmallImages(String[] smallImages) {
		this.smallImages = smallImages;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public void setUserlogo(String userlogo) {
		this.userlogo = userlogo;
	}
	public void setUsermark(String usermark) {
		this.usermark = usermark;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	/**
	 * Lists most fields and prints arrays element by element through Arrays.toString, where a null
	 * array prints as null, but leaves out hostmax, loveCount, newImage and description.
	 */
	@Override
	public String toString() {
		return "DiscoverBean [id=" + id + ", postdId=" + postdId + ", repCount="
				+ repCount + ", userlogo=" + userlogo + ", username="
				+ username + ", dragCount=" + dragCount + ", time=" + time
				+ ", mainImage=" + mainImage + ", smallImage=" + smallImage
				+ ", usermark=" + usermark + ", title=" + title + ", content="
				+ content + ", smallImages=" + Arrays.toString(smallImages)
				+ ", image=" + Arrays.toString(image) + ", gender=" + gender
				+ ", userid=" + userid + ", isHost=" + isHost + ", orderNum="
				+ orderNum + ", isLove=" + isLove + "]";
	}
	
}
