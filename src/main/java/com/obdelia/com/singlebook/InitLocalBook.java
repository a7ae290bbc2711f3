/*
 * Copies built-in books from the app's assets into a folder on external storage and records them
 * on the bookshelf through DBAdapter. For each book it copies the catalogue, the text and the
 * cover, then inserts the book row, an update row keyed by the id and "0", and the text path with
 * its last update time. The three public init methods share one static adapter and serialise on
 * lock, creating, opening and clearing it once per book. The two methods that take a callback
 * invoke it with null in finally, so callers get it on early return and on failure alike.
 * converIdTo maps 1-based chapter positions to chapter ids.
 */
package com.obdelia.com.singlebook;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obdelia.com.R;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.beans.Chapterinfo;
import com.obdelia.com.beans.Shubenmulu;
import com.obdelia.com.common.Util;
import com.obdelia.com.db.DBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class InitLocalBook {
	
	/**
	 * Shared by all three init methods; each holds lock while using it.
	 */
	private static DBAdapter dbAdapter;
	private static Object lock = new Object();
	
	/**
	 * 初始化客户端书籍：把逗号分隔的书籍id写入书架并复制封面
	 */
	public static void initClientBook(Context context, String bookids_str) {
		synchronized (lock) {
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/2cloo";
			// An empty string or the single value "0" means no books; otherwise "12,34" splits
			// into ids 12 and 34, handled in that order.
			if(!TextUtils.isEmpty(bookids_str) && !"0".equals(bookids_str)){
				String[] bookids = bookids_str.split(",");
				for (String bookid : bookids) {
					dbAdapter = new DBAdapter(context);
					dbAdapter.open();
					BFBook book = new BFBook();
					book.setImgFile(rootPath + "/imgCache/insertBookIcon"+bookid);
					book.setArticleid(bookid);
					book.setFinishFlag(0);
					// Ids for which exitBookBF returns true are skipped entirely, so neither the
					// shelf row nor the cover file is written for them.
					if(!dbAdapter.exitBookBF(bookid)){
						dbAdapter.insertBook(book);
						// The update row for this id and "0" is inserted only when exitBookGx does
						// not already report it.
						if(!dbAdapter.exitBookGx(bookid, "0")){					
							dbAdapter.insertGx(bookid, "0", 0);
						}
						dbAdapter.close();
						dbAdapter = null;
						try {
							// The cover is copied only after the adapter is closed; a failed copy
							// is only logged, and the inserted book row stays.
							copy(context, "insertBookIcon"+bookid, rootPath + "/imgCache/insertBookIcon"+bookid);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			
			}
		}
	}
	
	/**
	 * 初始化内置书籍：从assets复制目录、正文和封面，并写入书架
	 */
	public static void initLocalBook(Context context, DataCallBack callback) {
		// Serialises this method with initiClientBooksWithDatas and initClientBook, so they never
		// write the shared adapter or files at once.
		synchronized (lock) {
			try {
				// One built-in book id comes from a string resource; empty or "0" returns at once,
				// but finally still fires the callback.
				String bookid_str = context.getResources().getString(R.string.insertbookid);
				if(TextUtils.isEmpty(bookid_str) || "0".equals(bookid_str)){
					return;
				}
				String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/2cloo";
					// All three files are copied before any row is written, so a failed copy
					// throws into the catch and no book row is inserted.
					copy(context, "dlml", rootPath+"/dlmulu/dlml"+bookid_str);
					copy(context, "book_text.txt", rootPath+"/downBook/"+bookid_str+"/book_text_"+bookid_str+".txt");
					copy(context, "insertBookIcon"+bookid_str, rootPath+"/imgCache/insertBookIcon"+bookid_str);
					
					BFBook book = new BFBook();
					book.setImgFile(rootPath+"/imgCache/insertBookIcon"+bookid_str);
					book.setTitle(context.getResources().getString(R.string.insertbookname));
					book.setArticleid(context.getResources().getString(R.string.insertbookid));
					book.setFinishFlag(0);
					
					dbAdapter = new DBAdapter(context);
					dbAdapter.open();
					
					Shubenmulu bookml = Util.read(bookid_str);
					book.setAuthor(bookml.getAuthor());
					
					dbAdapter.insertBook(book);
					if(!dbAdapter.exitBookGx(context.getResources().getString(R.string.insertbookid), "0")){					
						dbAdapter.insertGx(context.getResources().getString(R.string.insertbookid), "0", 0);
					}
					// Stores the path of the copied text file for this id, together with the last
					// update time taken from the catalogue.
					dbAdapter.updateSetBookFile(Environment.getExternalStorageDirectory()+"/2cloo"
							+ "/downBook/"+context.getResources().getString(R.string.insertbookid)
							+ "/book_text_"+context.getResources().getString(R.string.insertbookid)+".txt", 
							context.getResources().getString(R.string.insertbookid), bookml.getLastuptime()
							);
					dbAdapter.close();
					dbAdapter = null;
					
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// Runs on every exit path, including the early return and any exception, and
				// always passes null.
				callback.callBack(null);
			}
		
		}
		
	}
	
	public static void initiClientBooksWithDatas(Context context, DataCallBack callback) {
		synchronized (lock) {
			String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/2cloo";
			// Several comma-separated ids come from a different resource than initLocalBook uses,
			// and each asset name carries the id, so id 7 reads dlml_7, book_text_7.txt and
			// insertBookIcon7.
			String bookid_str = context.getResources().getString(R.string.insertbookids);
			try {
				if(TextUtils.isEmpty(bookid_str) || "0".equals(bookid_str)){
					return;
				}
				String[] bookidList = bookid_str.split(",");
				// An exception on one id leaves the loop, so later ids are not initialised; the
				// callback still fires.
				for (String bookid : bookidList) {
					copy(context, "dlml_"+bookid, rootPath+"/dlmulu/dlml"+bookid);
					copy(context, "book_text_"+bookid+".txt", rootPath+"/downBook/"+bookid+"/book_text_"+bookid+".txt");
					copy(context, "insertBookIcon"+bookid, rootPath+"/imgCache/insertBookIcon"+bookid);
					
					BFBook book = new BFBook();
					book.setImgFile(rootPath+"/imgCache/insertBookIcon"+bookid);
					book.setTitle(context.getResources().getString(R.string.insertbookname));
					book.setArticleid(bookid);
					book.setFinishFlag(0);
					
					dbAdapter = new DBAdapter(context);
					dbAdapter.open();
					
					Shubenmulu bookml = Util.read(bookid);
					book.setAuthor(bookml.getAuthor());
					// Replaces the title taken from the resource above with the catalogue's own
					// title.
					book.setTitle(bookml.getTitle());
					
					dbAdapter.insertBook(book);
					if(!dbAdapter.exitBookGx(bookid, "0")){					
						dbAdapter.insertGx(bookid, "0", 0);
					}
					dbAdapter.updateSetBookFile(Environment.getExternalStorageDirectory()+"/2cloo"
							+ "/downBook/"+bookid
							+ "/book_text_"+bookid+".txt", 
							bookid, bookml.getLastuptime()
							);
					dbAdapter.close();
					dbAdapter = null;
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				callback.callBack(null);
			}
		
		}
	
	}
	

	/**
	 * Streams the asset named sourceName to destPath in 4 KB chunks after creating the parent
	 * folders; FileOutputStream truncates any existing file, so it is overwritten.
	 */
	private static void copy(Context context, String sourceName, String destPath) throws IOException {
		File file = new File(destPath);
		file.getParentFile().mkdirs();
		file.createNewFile();
		FileOutputStream output = new FileOutputStream(file);
		InputStream inputStream = context.getAssets().open(sourceName);
		byte[] buffer = new byte[4096];
		int length = 0;
		// read returns -1 at the end of the asset; only the bytes actually read are written, so a
		// short last chunk is not padded.
		while ( (length = inputStream.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		} 
		output.close();
		inputStream.close();
	}
	
	
	/**
	 * 把从1开始的章节序号转换为章节id
	 */
	private static String converIdTo(String ids, Shubenmulu dlml) {
		// Example: with chapters a, b and c, the ids "3,1" become "c,a".
		String[] oldId = ids.split(",");
		Map<String, String> transMap = new HashMap<String, String>();
		int i = 1;
		for (Chapterinfo chapter : dlml.getMulist()) {
			// Keys are 1-based positions stored as strings, matching the form of the split ids.
			transMap.put(i+"", chapter.getId());
			i++;
		}
		StringBuffer newId = new StringBuffer();
		for (String id : oldId) {
			newId.append(transMap.get(id));
			newId.append(",");
		}
		// Drops the separator appended after the last id.
		if(newId.toString().endsWith(",")){
			newId.deleteCharAt(newId.length()-1);
		}
		
		return newId.toString();
	}
	
}
