/*
 * Loads the author and recommended books shown after an article, behind a progress dialog.
 * onPreExecute opens the dialog, and doInBackground requests the recommendation JSON for the
 * article id and parses it. onPostExecute closes the dialog and passes a non-null result to the
 * callback. A null result, from no network, a failed request or an unusable reply, closes the
 * dialog without any callback.
 */
package com.obdelia.com.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.obdelia.base.common.NetType;
import com.obdelia.base.http.HttpHelper;
import com.obdelia.base.util.NetUtils;
import com.obdelia.base.util.ViewUtils;
import com.obdelia.com.beans.LastRecommend;
import com.obdelia.com.beans.RecommendBook;
import com.obdelia.com.singlebook.DataCallBack;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastRecommendTask extends
		AsyncTask<Void, Void, LastRecommend> {
	private final Activity context;
	private ProgressDialog pd = null;
	private String articleid;
	DataCallBack<LastRecommend> mDataCallBack ;
	/**
	 * 读取推荐
	 * 
	 * @param context
	 * @param articleId
	 * @param dataCallBack
	 */
	public LastRecommendTask(Activity context, String articleId,
			DataCallBack<LastRecommend> dataCallBack) {
		this.context = context;
		this.articleid = articleId;
		this.mDataCallBack = dataCallBack;
	}
	
	/**
	 * 解析推荐
	 * @param json
	 * @return
	 */
	private LastRecommend parseLastRecommend(String json){
		// A result object is created only when the reply has code "1" and a "user" object.
		// Otherwise any parsed books are dropped, so {"code":"1","list":[...]} with no user
		// returns null.
		LastRecommend lastRecommend = null;
		if (!TextUtils.isEmpty(json)) {
			ArrayList<RecommendBook> rbList = new ArrayList<RecommendBook>();
			JSONObject root;
			try {
				root = new JSONObject(json);
				String codeString = root.optString("code");
				// optString gives an empty string for a missing code, so this comparison simply
				// fails instead of throwing.
				if (codeString.equals("1")) {
					
					if (root.has("user")) {
						JSONObject userObject = root.optJSONObject("user");
						if (userObject!=null) {
							lastRecommend = new LastRecommend();
							
						
						String logo = userObject.optString("logo");
						String userid = userObject.optString("userid");
						String author = userObject.optString("author");
						String sex = userObject.optString("sex");
						lastRecommend.setUserid(userid);
						lastRecommend.setLogo(logo);
						lastRecommend.setNickname(author);
						lastRecommend.setSex(sex);
						}

					}
					if (root.has("list")) {
						JSONArray jsonArray = root.optJSONArray("list");
						if (jsonArray!=null) {
							for (int i = 0; i < jsonArray.length(); i++) {
								RecommendBook recommend = new RecommendBook();
								JSONObject json2 = jsonArray.optJSONObject(i);
								// Missing keys in an entry become empty strings through optString
								// rather than failing the parse.
								String articleId = json2.optString("articleid");
								String bookurl = json2.optString("imagefname");
								String title = json2.optString("title");
								recommend.setBookname(title);
								
								recommend.setArticleid(articleId);
								recommend.setBookurl(bookurl);
								rbList.add(recommend);
							}
							// The book list is attached only when the user block produced a
							// result.
							if (lastRecommend!=null) {
								lastRecommend.setRbList(rbList);
							}
						}

					}
				}
			} catch (JSONException e) {
				// A malformed reply is logged, and whatever was built before the failure is
				// returned, possibly a result with a user but no book list.
				e.printStackTrace();
			
			}
	    }
		return lastRecommend;
	}

	/**
	 * 后台加载推荐
	 */
	@Override
	protected LastRecommend doInBackground(Void... params) {
		LastRecommend lastRecommend = null;
		if (!NetType.TYPE_NONE.equals(NetUtils.checkNet())) {
			String url = String.format(
					"http://app.novelsite.example/book-article_last_recommend?articleid=%s",
					articleid);
			// The shared public arguments are appended directly after the articleid parameter.
			url+=CommonUtils.getPublicArgs(context);
			String jsonresult = HttpHelper.get(url, null);

			if (jsonresult != null) {
				lastRecommend = parseLastRecommend(jsonresult);
			}
		}
		return lastRecommend;
	}

	@Override
	protected void onPostExecute(LastRecommend result) {

		// The dialog is closed before the null check, so it never stays open when nothing is
		// delivered.
		if (pd != null) {
			pd.cancel();
			pd = null;
		}
		if (result!=null) {
			mDataCallBack.callBack(result);
		}

	}

	@Override
	protected void onPreExecute() {
		// The dialog is created on the UI thread before the background request begins.
		pd = ViewUtils.progressLoading(context, "载入中...");
		super.onPreExecute();
	}

}
