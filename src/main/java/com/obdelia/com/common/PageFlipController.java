/*
 * Drives page turning for the ReadbookDown reader. initPage opens the current chapter's slice of
 * the book file in the BookPageFactory and paints the three page canvases. handler installs a
 * touch listener that, on each finger-down, moves the factory one page back or forward and then
 * passes the event to the PageWidget's own animation. At a chapter edge, doPrePage and doNextPage
 * find the neighbouring chapter in the context's txMap and reopen the file at that chapter's
 * position and length. A forward move into a VIP chapter goes instead to login or to a
 * VipChapterOrder.
 */
package com.obdelia.com.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdelia.base.util.LogUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.db.RecodeHistoryTable;
import com.obdelia.com.http.HttpComm;
import com.obdelia.com.utils.CommonUtils;
import com.obdelia.com.view.BookPageFactory;
import com.obdelia.com.view.PageWidget;
import com.obdelia.com.view.VipChapterOrder;
import com.obdelia.com.youmi.activitys.BookApp;
import com.obdelia.com.youmi.activitys.Readbook;
import com.obdelia.com.youmi.activitys.ReadbookDown;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 系统阅读控制器。
 */
@SuppressLint("WrongCall")
public class PageFlipController {
	
	/**
	 * 单例对象
	 */
	private static PageFlipController instance = new PageFlipController();
	
	/**
	 * Set from the logged-in user when a VIP order is started, and read later as the referer key
	 * when nobody is logged in; the single shared instance carries it across screens.
	 */
	private String uid;
	
	private PageFlipController() {
		super();
	}
	
	/**
	 * 获取一个PageFlipController对象来进行阅读操作。
	 */
	public static PageFlipController getInstance() {
		// Returns the eagerly created object, so every reader screen shares the same uid field.
		return instance;
	}
	
	/**
	 * 初始化阅读界面
	 * 打开书籍文件、设置标题、绘制页面
	 * @param touchPageFlipContext
	 * @throws IOException
	 */
	public void initPage(ReadbookDown touchPageFlipContext)throws IOException{
		
		final BookPageFactory pagefactory = touchPageFlipContext.getPagefactory();
		Chapterinfo chapterinfo = touchPageFlipContext.getCurChapterinfo();
		File file = touchPageFlipContext.getFile();
		Canvas mNextPageCanvas = touchPageFlipContext.getmNextPageCanvas();
		Canvas mCurPageCanvas = touchPageFlipContext.getmCurPageCanvas();
		Canvas mBackPageCanvas = touchPageFlipContext.getmBackPageCanvas();
		
		
		// The factory pages only the byte range given by the chapter's posi and len, starting at
		// the context's saved begin offset.
		pagefactory.openbook(file,touchPageFlipContext.getBeg(),chapterinfo.getPosi(),chapterinfo.getLen());
		pagefactory.setTitle(chapterinfo.getSubhead());
		// All three canvases are painted before any touch arrives; the back page is the only one
		// drawn with the second argument true.
		pagefactory.onDraw(mCurPageCanvas,false);
		pagefactory.onDraw(mNextPageCanvas,false);
		pagefactory.onDraw(mBackPageCanvas,true);
	}

	/**
	 * 判断是否有书签
	 * @param chapterInfo
	 * @param pagefactory
	 * @param addimg
	 * @param fadeIn
	 * @param fadeOut
	 * @param sqmap
	 */
	private void hasBookMark(Chapterinfo chapterInfo,BookPageFactory pagefactory,ImageView addimg,Animation fadeIn,AlphaAnimation fadeOut,HashMap<String,Long> sqmap) {
		// The bookmark key is the chapter id joined to the current buffer start, e.g. chapter "12"
		// at offset 3400 gives "123400".
		if(chapterInfo!=null && sqmap.containsKey(String.valueOf(chapterInfo.getId())+pagefactory.m_mbBufBegin)){
			addimg.setVisibility(View.VISIBLE);
			addimg.startAnimation(fadeIn);
		}else{
			// The fade-out runs only when the marker is visible, so successive unmarked pages
			// don't restart the animation.
			if(addimg.getVisibility() == View.VISIBLE){
				addimg.setVisibility(View.GONE);
				addimg.startAnimation(fadeOut);
			}
		}
	}
	
	/**
	 * 处理页面跟随手指移动前和松开手指复原的事件
	 * @param touchPageFlipContext
	 */
	public void handler(final ReadbookDown touchPageFlipContext) {
		//手指触摸事件监听
		final PageWidget mPageWidget = touchPageFlipContext.getmPageWidget();
		final BookPageFactory pagefactory = touchPageFlipContext.getPagefactory();
		final Canvas mCurPageCanvas = touchPageFlipContext.getmCurPageCanvas();
		Bitmap mCurPageBitmap = touchPageFlipContext.getmCurPageBitmap();
		Bitmap mNextPageBitmap = touchPageFlipContext.getmNextPageBitmap();
		Bitmap mBackPageBitmap = touchPageFlipContext.getmBackPageBitmap();
		Canvas mNextPageCanvas = touchPageFlipContext.getmNextPageCanvas();
		Canvas mBackPageCanvas = touchPageFlipContext.getmBackPageCanvas();
		final Shubenmulu mul = touchPageFlipContext.getMul();
		mPageWidget.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v == mPageWidget) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// The corner is computed from the down point before isDragToRight is
						// queried.
						mPageWidget.calcCornerXY(event.getX(), event.getY());
						// The current page is repainted before the factory moves, so the current
						// bitmap still shows the page being left.
						pagefactory.onDraw(mCurPageCanvas, false);
						pagefactory.onDraw(mBackPageCanvas,true);
						if(mPageWidget.isDragToRight()){
							// A true result means there is no earlier chapter; returning false
							// here keeps the widget from receiving the event, so no curl starts.
							if(doPrePage(touchPageFlipContext)) return false;
						}else{
							// The page is last once the buffer end reaches the buffer length, e.g.
							// end 5000 with length 5000.
							if (pagefactory.m_mbBufEnd >= pagefactory.m_mbBufLen) {
								pagefactory.m_islastPage = true;
							}else {
								pagefactory.m_islastPage = false;
							}
							Chapterinfo curChapterinfo = touchPageFlipContext.getCurChapterinfo();
							
							if(BookApp.getLoginUser()==null){
									// Only for the aid literal "201999" on a last page is the next
									// chapter's VIP flag checked in the catalog from Util.read
									// before turning.
									if (pagefactory.m_islastPage == true&& "201999".equals(touchPageFlipContext.getAid())) {
										try {
											Shubenmulu gmu = Util.read(touchPageFlipContext.getAid());//0//当前的
											List<Chapterinfo> list = gmu.getMulist();  
											for (Chapterinfo cI : list) {
												if (cI.getId().equals(curChapterinfo.getNextid())&& cI.getIs_vip()==1) {
													RecodeHistoryTable m_DH = new RecodeHistoryTable(touchPageFlipContext);
													m_DH.open();
													String row = m_DH.queryRecordHistroy("0",touchPageFlipContext.getAid());
													m_DH.close();
													// The record is a comma-separated id list; if the
													// next id is absent, the login screen opens and true
													// consumes the touch; if present, break falls
													// through to the normal page turn.
													if (!Arrays.asList(row.split(",")).contains(cI.getId())){
														showDL(touchPageFlipContext,cI.getId());
														return true;
												  }
												  break;
												}
									     	}
									    } catch (Exception e) {
											e.printStackTrace();
										}
									}
								}else{
									if (pagefactory.m_islastPage == true&& "201999".equals(touchPageFlipContext.getAid())) {
										try {
											Shubenmulu gmu = Util.read(touchPageFlipContext.getAid());//0//当前的
											List<Chapterinfo> list = gmu.getMulist();
											for (Chapterinfo cI : list) {
												if (cI.getId().equals(curChapterinfo.getNextid())&& cI.getIs_vip()==1) {
														// A logged-in user starts a VipChapterOrder for the
														// next chapter, and the page does not turn.
														new VipChapterOrder(BookApp.getLoginUser().getUid(), touchPageFlipContext.getAid(),cI.getId(),cI.getIs_vip(),touchPageFlipContext, new Handler());
														return true;
											      }
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							if(doNextPage(touchPageFlipContext)) return false;
						}
						//绘制阅读页面
						pagefactory.onDraw(mNextPageCanvas,false);
						// After the factory has moved, the next page is painted and all three
						// bitmaps go to the widget so the curl shows the old page over the new
						// one.
						mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap,mBackPageBitmap);
						//保存阅读纪录
						touchPageFlipContext.saveLastRead();
						Chapterinfo chapter = touchPageFlipContext.getCurChapterinfo();
						if (mul!=null&&chapter!=null&&mul.getFcvip()!=0&&chapter.getDisplayorder()!=0&&chapter.getDisplayorder()>=mul.getFcvip()&&BookApp.getLoginUser()!=null) {
							if (!"".equals(BookApp.getLoginUser().getUid())) {
								
							}
						}
					} 
					// Any running animation is stopped on every event before the widget handles
					// the new one.
					mPageWidget.abortAnimation();
					return mPageWidget.doTouchEvent(event);
				}
				return false;
			}
		});
	}

	/**
	 * Returns true when the turn must stop (VIP gate, end of book, or an entry in txMap that is
	 * null), otherwise false after refreshing the bookmark marker.
	 */
	private boolean doNextPage(ReadbookDown touchPageFlipContext) {
		final BookPageFactory pagefactory = touchPageFlipContext.getPagefactory();
		HashMap<String,Chapterinfo> txMap = touchPageFlipContext.getTxMap();
		ImageView addimg = touchPageFlipContext.getAddMark();
		AlphaAnimation fadeOut = touchPageFlipContext.getFadeOut();
		Animation fadeIn = touchPageFlipContext.getFadeIn();
		File file = touchPageFlipContext.getFile();
		String aid = touchPageFlipContext.getAid();
		int flag = touchPageFlipContext.getFinishFlag();
		
		try {
			pagefactory.nextPage();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A chapter switch is attempted only once the factory reports its last page.
		if (pagefactory.islastPage()) {
			//尾部换章节
			Chapterinfo tempinfo = touchPageFlipContext.getCurChapterinfo();
			// For a guest, the next chapter's id is checked against the payment record string, as
			// in the touch handler.
			if(tempinfo != null && tempinfo.getNextvip() ==1){
				if(BookApp.getLoginUser() ==null){
						RecodeHistoryTable m_DH=new RecodeHistoryTable(touchPageFlipContext);
						 m_DH.open();
						  String row = m_DH.queryRecordHistroy("0",touchPageFlipContext.getAid());
						 m_DH.close();
					//检测是否付费过
					if(!Arrays.asList(row.split(",")).contains(tempinfo.getNextid())){
						showDL(touchPageFlipContext,tempinfo.getNextid());//展示登陆的dialog
					}else{
						// An already recorded chapter reopens Readbook with CLEAR_TOP and finishes
						// this activity.
						Intent intent = new Intent(touchPageFlipContext,Readbook.class);
						intent.putExtra("textid", tempinfo.getNextid());
						intent.putExtra("isVip", 1);
						intent.putExtra("aid", touchPageFlipContext.getAid());
						intent.putExtra("title", Util.read(touchPageFlipContext.getAid()).getTitle());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						touchPageFlipContext.startActivity(intent);
						touchPageFlipContext.finish();
					}
					// Both guest outcomes stop the current turn.
					return true;
				}else{
					// The uid kept here is the fallback referer key at the httpreferer call below.
					uid = BookApp.getLoginUser().getUid();
					new VipChapterOrder(uid,touchPageFlipContext.getAid(),tempinfo.getNextid(),tempinfo.getNextvip(),touchPageFlipContext,new Handler());
					return true;
				}
			}
			// With no current chapter or no next id, end-of-book handling runs with the finish
			// flag and a toast is shown.
			if( tempinfo == null || tempinfo.getNextid() ==null){
				CommonUtils.doReadLastPage(touchPageFlipContext,flag,aid,tempinfo == null ? null : tempinfo.getSubhead());
				ViewUtils.toastOnUI(touchPageFlipContext, "亲，已经是最后一章啦~", Toast.LENGTH_SHORT);
				return true;
			}
			// If the next id is not in txMap, no switch happens and the method still returns
			// false.
			if(txMap.containsKey(tempinfo.getNextid())){
				Chapterinfo nextinfo = txMap.get(tempinfo.getNextid());
				if(nextinfo == null){
					CommonUtils.doReadLastPage(touchPageFlipContext,flag,aid,tempinfo.getSubhead());
					return true;
				}
				touchPageFlipContext.setCurChapterinfo(nextinfo);
				pagefactory.setTitle(nextinfo.getSubhead());
				try {
					// The next chapter opens at offset 0, i.e. its first page.
					pagefactory.openbook(file, 0, nextinfo.getPosi(), nextinfo.getLen());
				} catch (IOException e) {
					e.printStackTrace();
				}
				String key=BookApp.getLoginUser()!=null?BookApp.getLoginUser().getUid():uid;
				// The chapter move is reported with a "pauserid=" parameter carrying the user or
				// stored uid.
				HttpComm.httpreferer(aid, tempinfo.getNextid(), "pauserid="+key);
			}
		}
		hasBookMark(touchPageFlipContext.getCurChapterinfo(),pagefactory, addimg, fadeIn, fadeOut, touchPageFlipContext.getSqmap());
		return false;
	}

	private void showDL(ReadbookDown touchPageFlipContext, String id) {
		 // Sends the user to login, passing "ReadbookDown" as the calling screen's name.
		 CommonUtils.goToLogin(touchPageFlipContext,"ReadbookDown");
	}

	/**
	 * Mirrors doNextPage backwards, without any VIP checks; returns true only when there is no
	 * previous chapter.
	 */
	public boolean doPrePage(ReadbookDown touchPageFlipContext) {
		
		final BookPageFactory pagefactory = touchPageFlipContext.getPagefactory();
		HashMap<String,Chapterinfo> txMap = touchPageFlipContext.getTxMap();
		ImageView addimg = touchPageFlipContext.getAddMark();
		AlphaAnimation fadeOut = touchPageFlipContext.getFadeOut();
		Animation fadeIn = touchPageFlipContext.getFadeIn();
		File file = touchPageFlipContext.getFile();
		try {
			pagefactory.prePage();
		} catch (IOException e) {
			// A failed page read is logged and the first-page check still runs on the factory's
			// current state.
			LogUtils.error(e.getMessage(),e);
		}
		if(pagefactory.isfirstPage()){
			Chapterinfo tempinfo = touchPageFlipContext.getCurChapterinfo();
			if(tempinfo == null || tempinfo.getPreid() ==null){
				return true;
			}
			// A missing key or null entry leaves the current chapter open.
			if(txMap.containsKey(tempinfo.getPreid())){
				Chapterinfo preinfo = txMap.get(tempinfo.getPreid());
				if(preinfo != null){
					touchPageFlipContext.setCurChapterinfo(preinfo);
					pagefactory.setTitle(preinfo.getSubhead());
					try {
						pagefactory.openbook(file, 0, preinfo.getPosi(), preinfo.getLen());
						// last() after opening places the reader at the end of the previous
						// chapter rather than its start.
						pagefactory.last();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The marker reflects whichever chapter and offset are current after any switch.
		hasBookMark(touchPageFlipContext.getCurChapterinfo(),pagefactory, addimg, fadeIn, fadeOut, touchPageFlipContext.getSqmap());
		return false;
		
	}
	
	/**
	 * Controller等待翻页动画结束回调监听
	 */
	public interface TouchPageFlipListener{
		public boolean nextPage();
		public boolean prePage();
	}
	
}
