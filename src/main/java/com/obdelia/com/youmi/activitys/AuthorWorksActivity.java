/*
 * Lists an author's books. load checks the network, then a thread fetches up to 50 books from page
 * 1 via HttpImpl.getbooks and converts each OtherBook into the NewBook form that AuthorWorkAdapter
 * shows. The thread posts the list to handler, which tells a failure (null, tap to retry) from an
 * empty result. Tapping a row opens NovelDetailedActivity for that book.
 */
package com.obdelia.com.youmi.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdelia.com.R;
import com.obdelia.com.adapters.AuthorWorkAdapter;
import com.obdelia.com.beans.NewBook;
import com.obdelia.com.beans.OtherBook;
import com.obdelia.com.beans.OtherBookInfo;
import com.obdelia.com.common.CloseActivity;
import com.obdelia.com.http.HttpImpl;
import com.obdelia.com.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 作者的作品。Extras: authorid, title (作者名), articleid (可无)。点一本书进书籍详情。
 */
public class AuthorWorksActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Both come from the intent; a null articleid is sent as an empty string.
	 */
	private String authorid, articleid;
	private ListView listView;
	private TextView loadingTv;
	/**
	 * null means no load has succeeded yet; only handler assigns it, on the main thread.
	 */
	private ArrayList<NewBook> books;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// A result that arrives while the screen is closing is dropped.
			if (isFinishing()) {
				return;
			}
			books = (ArrayList<NewBook>) msg.obj;
			if (books == null || books.isEmpty()) {
				loadingTv.setText(books == null ? "加载失败，点击重试" : "暂无作品");
				return;
			}
			loadingTv.setVisibility(View.GONE);
			listView.setAdapter(new AuthorWorkAdapter(AuthorWorksActivity.this, books));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.authorworks_activity);
		CloseActivity.add(this);
		authorid = getIntent().getStringExtra("authorid");
		articleid = getIntent().getStringExtra("articleid");
		String author = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.topbar)).setText(author == null ? "作者作品" : author + "的作品");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.zuopin_list);
		listView.setOnItemClickListener(this);
		loadingTv = (TextView) findViewById(R.id.loadingtv);
		loadingTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads only while books is null, so a loaded or empty list is never fetched
				// again.
				if (books == null) {
					load();
				}
			}
		});
		load();
	}

	private void load() {
		if (!CommonUtils.isNetWorkAvailable(this)) {
			loadingTv.setText(getString(R.string.network_err));
			return;
		}
		loadingTv.setText("正在加载...");
		new Thread() {
			@Override
			public void run() {
				OtherBookInfo info = HttpImpl.getbooks(AuthorWorksActivity.this, authorid, 1, 50,
						articleid == null ? "" : articleid);
				ArrayList<NewBook> list = null;
				if (info != null && info.getAllbookList() != null) {
					list = new ArrayList<NewBook>();
					for (OtherBook o : info.getAllbookList()) {
						NewBook b = new NewBook();
						b.setArticleid(o.getAid());
						b.setTitle(o.getTitle() == null ? "" : o.getTitle());
						b.setAuthor(o.getAuthor());
						// totalview is kept only when it is 1 to 9 digits; otherwise it becomes
						// "0". For example, "12345" stays, while "" or "1.2万" becomes "0".
						b.setTotalviews(o.getTotalview() != null && o.getTotalview().matches("\\d{1,9}") ? o.getTotalview() : "0");
						b.setFinishflag(o.getFinishflag());
						// A finish flag of "1" shows as 完结; anything else shows as 连载.
						b.setSortname("1".equals(o.getFinishflag()) ? "完结" : "连载");
						b.setImgURL(o.getImagefileurl());
						b.setDescription(o.getDescription());
						list.add(b);
					}
				}
				// The payload is the converted list, or null when the request or its book list is
				// missing.
				handler.sendMessage(handler.obtainMessage(1, list));
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// books is non-null here, because the adapter is only set after a non-empty load.
		NewBook book = books.get(position);
		Intent intent = new Intent(this, NovelDetailedActivity.class);
		Bundle b = new Bundle();
		b.putString("Articleid", book.getArticleid());
		// The id, flag 1 and cover URL are passed in a nested Bundle under the "newbook" extra.
		b.putInt("flag", 1);
		b.putString("bookLogo", book.getImgURL());
		intent.putExtra("newbook", b);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		CloseActivity.remove(this);
	}
}
