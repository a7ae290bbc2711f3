/*
 * Fetches a book's cover image in the background and caches it on disk under a hash of its
 * address. It then shows the image as a button background on the UI thread. doInBackground
 * downloads only when no cached file exists and then decodes the file through the content
 * resolver. onPostExecute applies the drawable to the button and stores it on the book. The book's
 * image address is read on the worker thread, so it must be set before execute is called.
 */
package com.obdelia.com.task;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Button;

import com.obdelia.base.util.LogUtils;
import com.obdelia.com.beans.BFBook;
import com.obdelia.com.common.Constants;
import com.obdelia.com.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadImageTask extends AsyncTask<Void,Void,Drawable> {

	Button cover;
	Context ctx;
	BFBook book;
	String url;
	/**
	 * The button may be null, in which case onPostExecute touches neither the view nor the book.
	 */
	public DownLoadImageTask(Context ctx,BFBook book,Button img){
		this.cover = img;
		this.ctx = ctx;
		this.book = book;
	}
	
	@Override
	protected Drawable doInBackground(Void... params) {
		Drawable addrawable = null;
		// A null or empty address skips all work and yields a null drawable.
		url = book.getImgFile();
	     if(url!=null&&!url.equals(""))
	     {
			Uri imageUri = null;
			File cacheDir = new File(Constants.OBDELIA_IMGCACHE);
			cacheDir.mkdirs();

			// Naming the file by the md5 of the address maps the same address to the same cached
			// file every time, which the exists check below relies on.
			File f = new File(cacheDir, Util.md5(url));
			FileOutputStream fileOutputStream = null;
			HttpURLConnection connection = null;
			try {
				if(!f.exists()){
				// The output file is created before the connection opens. If the host is
				// unreachable or the status is not OK, an empty file is left behind with imageUri
				// still null, and the finally block deletes it.
				fileOutputStream = new FileOutputStream(f);
				connection = (HttpURLConnection) new URL(url)
						.openConnection();
				 // Only the connect timeout is set; reads use the connection's default.
				 connection.setConnectTimeout(10000);
				int response = connection.getResponseCode();
				if(response==HttpURLConnection.HTTP_OK){
					InputStream inputStream = connection.getInputStream();
					byte[] buffer = new byte[1024];
					int len = 0;
					while ((len = inputStream.read(buffer)) != -1) {
						fileOutputStream.write(buffer, 0, len);
					}
					fileOutputStream.close();
					inputStream.close();
					imageUri = Uri.fromFile(f);
				}
				}else {
					// A cached file is reused with no network access at all.
					imageUri = Uri.fromFile(f);
				}

			} catch (Exception e) {
				LogUtils.error(e.getMessage(), e);
			}
			finally{
				if(fileOutputStream!=null){
					try { fileOutputStream.close(); } catch (IOException e) { }
				}
				if(connection!=null){
					connection.disconnect();
				}
				// an empty or tiny cache file, or one whose download broke off, counts as a failed download
				if(f.length()<10L || imageUri==null){
					f.delete();
					return null;
				}
			}
			try {
				// The file URI is opened through the content resolver; if the file is missing, the
				// error is only printed and the drawable stays null.
				addrawable = Drawable.createFromStream(ctx
						.getContentResolver().openInputStream(imageUri), null);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		return addrawable;
	}
		
		
@Override
protected void onPostExecute(Drawable result) {
	if (cover != null) {
		// A null result clears the button background and the book's drawable.
		cover.setBackgroundDrawable(result);
		book.setBookDrawable(result);
	}
}
}
