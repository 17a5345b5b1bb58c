/*
 * Shows one article's title, metadata, HTML body and attachment links. It loads the article from
 * the server when the network check passes and from the local itemDetails table otherwise. Each
 * server load rewrites the image tags, replaces the cached row for that id and rebuilds the
 * WebView, while urlList collects the image sources so a tap opens an image viewer with the whole
 * set. When a category type is passed, ids from itemList drive previous/next navigation through
 * current. The toolbar also toggles a favourite through a server request and opens a panel that
 * shares the article link to social platforms.
 */
package com.ex.satinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class DetailsActivity_pd extends TopActivity {

	/**
	 * Container for the single WebView; its width is used to scale images.
	 */
	private LinearLayout webLayout;
	/**
	 * Replaced by getWebView for every article shown; null until the first load.
	 */
	private WebView view;
	/**
	 * Retry image, visible only when the article could not be shown; tapping it reloads the
	 * current id from the server.
	 */
	private ImageView net;
	/**
	 * Article ids of the passed type in itemList order, used by the previous/next buttons; null
	 * when no type was given or none matched.
	 */
	private ArrayList<String> list;

	/**
	 * Index of id in list; -1 when there is no list or id is not in it, so a first "next" tap
	 * shows list entry 0.
	 */
	private int current = -1;
	/** 当前显示的文章 */
	private String id;

	/**
	 * Whether the article is currently a favourite, set from the server's favorite field and read
	 * by getFav.
	 */
	private boolean mycollect = true;
	/**
	 * Image sources of the shown article in document order, rebuilt on each load and handed to the
	 * image viewer.
	 */
	private ArrayList<String> urlList;
	/**
	 * Value of the noimg_set preference; when true the WebView blocks network images.
	 */
	private boolean img;

	private LinearLayout share;

	/**
	 * Title and plain-text body used as share text; getShareParams shortens them in place.
	 */
	private String title = "";
	private String info = "";
	private static int blue = Color.argb(255, 52, 139, 237);

	/**
	 * Colours everything after the first "|" in blue, e.g. "Type|Name" colours "Name"; with no
	 * "|", indexOf gives -1 so the span starts at 0 and the whole string is coloured.
	 */
	public static Spannable textToSpan(String str) {
		Spannable WordtoSpan = new SpannableString(str);
		WordtoSpan.setSpan(new ForegroundColorSpan(blue), str.indexOf("|") + 1,
				str.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return WordtoSpan;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_details_pd);
		setText("详细内容");
		webLayout = (LinearLayout) findViewById(R.id.web_layout);
		// Read once per activity, so a change to the setting applies from the next created
		// activity.
		img = getSharedPreferences("satinfo", MODE_PRIVATE).getBoolean(
				"noimg_set", false);
		net = (ImageView) findViewById(R.id.details_net_image);
		net.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkHandle.testNetToast(DetailsActivity_pd.this)) {
					new LoadTitleContentTask().execute(id);
				}
			}
		});

		// initData runs only after net is assigned, because its offline miss path shows net.
		Intent intent = getIntent();
		initData(intent.getStringExtra("table"), intent.getStringExtra("type"),
				intent.getStringExtra("id"));

		findViewById(R.id.bottom_layout)
				.setBackgroundColor(Color.argb(220, 255, 255, 255));

		share = (LinearLayout) findViewById(R.id.share_layout);

		StyleUtils.setTextColor((TextView) findViewById(R.id.weizhi_value));
		StyleUtils.setTextColor((TextView) findViewById(R.id.details_read_number_value));
		StyleUtils.setTextColor((TextView) findViewById(R.id.details_add_time_value));
		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);

	}

	/**
	 * Maps share1 to share5 to a platform and shares the page link directly, without the one-key
	 * dialog; any other view id does nothing.
	 */
	public void onShareClick(View v) {
		String name = null;
		Platform.ShareParams sp = getShareParams();
		switch (v.getId()) {
		case R.id.share1:
			name = WechatMoments.NAME;
			sp.setShareType(Platform.SHARE_WEBPAGE);
			break;
		case R.id.share2:
			name = Wechat.NAME;
			sp.setShareType(Platform.SHARE_WEBPAGE);
			break;
		case R.id.share3:
			name = SinaWeibo.NAME;
			sp.setShareType(Platform.SHARE_WEBPAGE);
			break;
		case R.id.share4:
			name = QQ.NAME;
			sp.setShareType(Platform.SHARE_WEBPAGE);
			break;
		case R.id.share5:
			name = QZone.NAME;
			sp.setShareType(Platform.SHARE_WEBPAGE);
			break;

		default:
			break;
		}

		if (name != null) {
			Platform p = ShareSDK.getPlatform(name);
			p.setPlatformActionListener(new MyShareListener());
			p.share(sp);
			Toast.makeText(this, "分享正在启动...", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * Writes the launcher icon to external storage on first use so a platform can attach it, then
	 * points every URL field at the share page for the current id. Titles longer than 30 and texts
	 * longer than 80 characters are cut, and the cut values stay in the fields.
	 */
	private Platform.ShareParams getShareParams() {
		String FILEPATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ "kejitong"
				+ "/"
				+ "cache"
				+ "/"
				+ "icon_image_1.jpg";
		saveIcon(FILEPATH);

		if (title.length() > 30) {
			title = title.substring(0, 30);
		}
		if (info.length() > 80) {
			info = info.substring(0, 80);
		}

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(info);
		sp.setImagePath(FILEPATH);
		sp.setUrl("http://share.example/share/index.aspx?id="
				+ id);
		sp.setSite("http://share.example/share/index.aspx?id="
				+ id);
		sp.setSiteUrl("http://share.example/share/index.aspx?id="
				+ id);
		sp.setTitleUrl("http://share.example/share/index.aspx?id="
				+ id);
		sp.setComment(title);
		return sp;
	}

	/**
	 * Only success is reported; cancel and error are silent.
	 */
	private class MyShareListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {

		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			// The toast is posted with runOnUiThread so it shows on the main thread whichever
			// thread delivers the callback.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(DetailsActivity_pd.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
			});

		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {

		}

	}

	/**
	 * Hides the panel only when the slide-out animation ends, so the animation stays visible while
	 * it plays.
	 */
	public void onCancelClick(View v) {

		Animation animationOut = AnimationUtils.loadAnimation(this,
				R.anim.bottom_out);
		share.startAnimation(animationOut);
		animationOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				share.setVisibility(View.GONE);
			}
		});

	}

	/**
	 * Destroys any previous WebView and builds a new one, so the no-image preference and cache
	 * mode apply fresh to each article. With a network it uses normal caching; without one it
	 * prefers cached responses.
	 */
	public void getWebView() {
		if (view != null) {
			webLayout.removeAllViews();
			view.destroy();
		}
		view = new WebView(this);
		view.setBackgroundColor(Color.TRANSPARENT);
		WebSettings webSettings = view.getSettings();
		if (img) {
			webSettings.setBlockNetworkImage(true);
		} else {
			webSettings.setBlockNetworkImage(false);
		}
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);
		webSettings.setJavaScriptEnabled(true);

		view.setWebViewClient(new MyWebViewClient());
		if (isNetworkAvailable()) {
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		}
		webLayout.addView(view);

	}

	/**
	 * Injects script that gives each img element a click handler calling
	 * window.imagelistner.openImage with the image source.
	 */
	public void addImageClickListener() {
		view.loadUrl("javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++)  " + "{"
				+ "    objs[i].onclick=function()  " + "    {  "
				+ "        window.imagelistner.openImage(this.src);  "
				+ "    }  " + "}" + "})()");

	}

	/**
	 * Previous/next move current one step and undo the step when it leaves the list, e.g. with 3
	 * ids and current 2, next makes 3, fails the bound check, returns to 2 and shows the message.
	 */
	public void onToolsClick(View view) {
		switch (view.getId()) {
		case R.id.tools_left:
			if (this.list != null && this.list.size() > 0) {
				this.current = this.current - 1;
				if (this.current >= 0) {
					String id = this.list.get(this.current);
					this.initData(null, null, id);
				} else {
					this.current = this.current + 1;
					this.showMessage("没有更多文章!");
				}
			} else {
				this.showMessage("没有更多文章!");
			}
			break;
		case R.id.tools_right:
			if (this.list != null && this.list.size() > 0) {
				this.current = this.current + 1;
				if (this.current < this.list.size()) {
					String id = this.list.get(this.current);
					this.initData(null, null, id);
				} else {
					this.current = this.current - 1;
					this.showMessage("没有更多文章!");
				}
			} else {
				this.showMessage("没有更多文章!");
			}
			break;
		// Finishes the activity recorded in Constant.currentAct as well as this one.
		case R.id.tools_home:
			if (Constant.currentAct != null) {
				Constant.currentAct.finish();
			}
			this.finish();
			break;
		case R.id.tools_mycollect:
			// Changing a favourite needs a logged-in user; otherwise the login screen opens.
			if (Constant.isLogin(this)) {
				new CollectTask().execute(id);
			} else {
				Toast.makeText(this, getString(R.string.pleaselogin), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tools_sharefirend:
			share.setVisibility(View.VISIBLE);

			Animation animationIn = AnimationUtils.loadAnimation(this,
					R.anim.bottom_in);
			// fillAfter keeps the panel at its end position; onCancelClick slides it back out.
			animationIn.setFillAfter(true);
			share.startAnimation(animationIn);
			break;
		}
	}

	/**
	 * Does nothing when the file already exists, so the icon is written at most once per path; any
	 * error while writing is printed and ignored.
	 */
	private void saveIcon(String FILEPATH) {
		File file = new File(FILEPATH);
		if (!file.exists()) {
			try {
				file.createNewFile();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Shares through the one-key dialog with its own icon file and the same 30 and 80 character
	 * limits as getShareParams.
	 */
	private void shareShop(String content, String info, String url) {
		String FILEPATH = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/"
				+ "kejitong"
				+ "/"
				+ "cache"
				+ "/"
				+ "icon_image.jpg";
		saveIcon(FILEPATH);

		if (content.length() > 30) {
			content = content.substring(0, 30);
		}
		if (info.length() > 80) {
			info = info.substring(0, 80);
		}
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(content);
		oks.setTitleUrl(url);
		oks.setText(info);
		oks.setImagePath(FILEPATH);
		oks.setUrl(url);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);

		oks.show(this);
	}

	private void showMessage(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the server to set the favourite flag of an article for the logged-in uid and updates
	 * the toolbar icon from the reply.
	 */
	private class CollectTask extends AsyncTask<String, Void, String> {

		private String id;

		@Override
		protected String doInBackground(String... params) {
			this.id = params[0];
			// getFav sends 0 when the article is already a favourite and 1 otherwise; the new
			// state is taken from the reply, not assumed.
			return NetworkHandle.requestByGet("favorite_main.aspx?uid="
					+ Constant.uid + "&id=" + this.id + "&fav=" + getFav());
		}

		@Override
		protected void onPostExecute(String result) {
			// Also shows the article area and hides the retry image, as a load does.
			findViewById(R.id.details_scrollView).setVisibility(View.VISIBLE);
			net.setVisibility(View.INVISIBLE);
			System.out.println(result);
			try {
				JSONObject json = new JSONObject(result);
				// A state of "1" means success and favorite gives the new state; any other state
				// shows the server's msg text.
				if (json.getString("state").equals("1")) {
					if (json.getString("favorite").equals("1")) {
						mycollect = true;
						((ImageView) findViewById(R.id.tools_mycollect))
								.setImageResource(R.drawable.tools_love);
						showMessage("收藏成功");
					} else {
						mycollect = false;
						((ImageView) findViewById(R.id.tools_mycollect))
								.setImageResource(R.drawable.tools_love_off);
						showMessage("取消收藏成功");
					}
				} else {
					Toast.makeText(DetailsActivity_pd.this,
							json.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Online, the article is fetched asynchronously; offline, the cached itemDetails row is read
	 * by column position: 2 title, 3 HTML body, 4 time, 5 read count, 7 location. A missing row
	 * hides the article and shows the retry image. The type-based id list is built afterwards in
	 * both cases.
	 */
	private void initData(String table, String type, String id) {
		this.id = id;
		Cursor cursor;
		if (NetworkHandle.testNetUndo(this)) {
			new LoadTitleContentTask().execute(id);
		} else {
			SQLiteDatabase dbRead = MyDataBaseHelper.getReadDB(this);
			cursor = dbRead.rawQuery("select * from itemDetails where id=?",
					new String[] { String.valueOf(id) });
			if (cursor.getCount() != 0) {
				cursor.moveToFirst();
				((TextView) findViewById(R.id.details_article_title))
						.setText(cursor.getString(2));
				((TextView) findViewById(R.id.details_read_number_value))
						.setText(cursor.getString(5));
				((TextView) findViewById(R.id.details_add_time_value))
						.setText(cursor.getString(4));
				((TextView) findViewById(R.id.weizhi_value)).setText(cursor
						.getString(7));
				// The cached body is already rewritten, so image sources are parsed from it again
				// to fill urlList.
				initUrlList(cursor.getString(3));
				this.title = cursor.getString(2);
				this.info = Html.fromHtml(cursor.getString(3)).toString();
				getWebView();
				view.loadDataWithBaseURL(null, cursor.getString(3), "text/html",
						"utf-8", null);
			} else {
				findViewById(R.id.details_scrollView).setVisibility(View.GONE);
				net.setVisibility(View.VISIBLE);
			}
			cursor.close();
			MyDataBaseHelper.closeDB();
		}

		if (type != null) {
			SQLiteDatabase dbRead2 = MyDataBaseHelper.getReadDB(this);
			cursor = dbRead2.rawQuery("select id from itemList where type=?",
					new String[] { type });
			if (cursor.getCount() > 0) {
				list = new ArrayList<String>();
				while (cursor.moveToNext()) {
					list.add(cursor.getString(0));
				}
				// indexOf gives -1 when id is not among the type's ids.
				this.current = this.list.indexOf(id);
			}
			cursor.close();
			MyDataBaseHelper.closeDB();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.list = null;
		this.initData(intent.getStringExtra("table"),
				intent.getStringExtra("type"), intent.getStringExtra("id"));
	}

	/**
	 * Fetches an article while showing a progress dialog. It then fills the header, favourite
	 * icon, body and attachments, and caches the result.
	 */
	private class LoadTitleContentTask extends
			AsyncTask<String, Void, String> {

		private String id;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(DetailsActivity_pd.this,
					getResources().getString(R.string.loading));
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			this.id = params[0];
			return NetworkHandle.requestByGet("article_detail.aspx?uid="
					+ Constant.uid + "&id=" + this.id);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			findViewById(R.id.details_scrollView).setVisibility(View.VISIBLE);
			net.setVisibility(View.INVISIBLE);
			System.out.println(result);

			try {
				JSONObject jobj = new JSONObject(result);
				String timer = jobj.getString("date_time");
				// Keeps only the first 10 characters of date_time.
				if (timer.length() > 10) {
					timer = timer.substring(0, 10);
				}
				if (jobj.getString("favorite").equals("1")) {
					mycollect = true;
					((ImageView) findViewById(R.id.tools_mycollect))
							.setImageResource(R.drawable.tools_love);
				} else {
					mycollect = false;

					((ImageView) findViewById(R.id.tools_mycollect))
							.setImageResource(R.drawable.tools_love_off);
				}
				String weizhi = jobj.getString("big_type_name") + "   "
						+ jobj.getString("type_name");
				((TextView) findViewById(R.id.details_article_title)).setText(jobj.getString("title"));
				((TextView) findViewById(R.id.details_read_number_value)).setText(jobj.getString("times"));
				((TextView) findViewById(R.id.details_add_time_value)).setText(timer);
				((TextView) findViewById(R.id.weizhi_value)).setText(weizhi);
				
				// Width in pixels when the reply arrives; it is 0 if the layout has not been
				// measured yet, and then any positive image width scales to Infinity and becomes
				// 100%.
				int width = webLayout.getWidth();
				urlList = new ArrayList<String>();
				String details=jobj.getString("detail");
				String webResult = initImageView(details,width);
				title=jobj.getString("title");
				info=Html.fromHtml(details).toString();
				getWebView();
				
				view.loadDataWithBaseURL(null, webResult, "text/html",
						"utf-8", null);
				
				// fujian_list is a JSON array string of attachments; each entry becomes a
				// clickable link built from fujian_url and fujian_name, and the container is
				// hidden when the array is empty.
				JSONArray jsonArray = new JSONArray(jobj.getString("fujian_list"));
				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.viewGroup);
				linearLayout.removeAllViews();
				if (jsonArray.length() > 0) {
					linearLayout.setVisibility(View.VISIBLE);
					linearLayout.invalidate();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject tempObj = jsonArray.getJSONObject(i);
						TextView tv = new TextView(DetailsActivity_pd.this);
						tv.setMovementMethod(LinkMovementMethod.getInstance());
						tv.setText(Html.fromHtml("<a href="
								+ tempObj.getString("fujian_url") + ">"
								+ tempObj.getString("fujian_name") + "</a> "));
						linearLayout.addView(tv);
					}
				} else {
					linearLayout.setVisibility(View.GONE);
				}

				// Scrolls back to the top, which matters when previous/next reuse this screen.
				ScrollView sv = (ScrollView) findViewById(R.id.details_scrollView);
				sv.scrollTo(0, 0);
				sv.invalidate();

				// Deleting first keeps one cached row per id; the stored content is the rewritten
				// HTML, not the raw detail.
				SQLiteDatabase sdr = MyDataBaseHelper.getWriteDB(DetailsActivity_pd.this);
				sdr.execSQL("delete from itemDetails where id=?",
						new Object[] { String.valueOf(id) });
				sdr.insert("itemDetails", null,
						this.getContentValues(jobj, weizhi, timer, webResult));
				MyDataBaseHelper.closeDB();
			} catch (JSONException e) {
				e.printStackTrace();
				findViewById(R.id.details_scrollView).setVisibility(View.GONE);
				net.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Column names of the cached row; the offline reader in initData depends on their
		 * positions in the table.
		 */
		private ContentValues getContentValues(JSONObject jobj, String weizhi,
				String timer, String text) throws JSONException {
			ContentValues cv = new ContentValues();
			cv.put("id", this.id);
			cv.put("title", jobj.getString("title"));
			cv.put("content", text);
			cv.put("time", timer);
			cv.put("readnum", jobj.getString("times"));
			cv.put("linkContent", jobj.getString("fujian_list"));
			cv.put("weizhi", weizhi);
			return cv;
		}

	}

	// Scales every <img> relative to the view width, then wraps each one whose source it read in a link to that source
	private String initImageView(String text,int contentViewWidth){
		// Tags are found in the original text but replaced in text1, so earlier rewrites do not
		// shift the search offsets.
		String text1=text;
		System.out.println("details:"+text1);
		int start = 0;
		int end =0;
		start = text1.indexOf("<img");
		System.out.println("start:"+start);
		while (start != -1) {
			try {
				end = text.indexOf(">", start);
				// Takes the attributes between "<img " and ">" or "/>", turns spaces into commas
				// and parses them as name=value pairs. A tag whose parse fails is left as it is.
				String orgimgstring = text.substring(start + 5, text.charAt(end - 1) == '/' ? end - 1 : end).trim();
				String targetimgstring = orgimgstring.replaceAll(" ", ",");
				JSONObject jsonimg = new JSONObject("{" + targetimgstring + "}");
				// The source is recorded before the width is read, so a tag without a width stays
				// in urlList and is still wrapped in a link below, though its size is unchanged.
				urlList.add(jsonimg.getString("src"));
				System.out.println("tianjia");
				int w = jsonimg.getInt("width");
				// The scale factor is width / view width × 1.4; for a 300 pixel image in a 600
				// pixel view, 0.7 becomes "0.70" and characters 2–4 give "70%", while 1 or more
				// becomes "100%".
				String widthstr = ""+((float) w/contentViewWidth*1.4f);
				
				if(Float.parseFloat(widthstr)>=1f){
					widthstr="100%";
				}else {
					widthstr = (Float.parseFloat(widthstr) < 0.001f ? "0.00" : widthstr+"0").substring(2,4)+"%";// two decimals; below 0.001 a float prints in scientific notation
				}
				targetimgstring = "src=\""+jsonimg.getString("src")+"\" width=\""+widthstr+"\" height=\"auto\"";
				
				text1 = text1.replace(orgimgstring, targetimgstring);

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Continues after the current tag's ">" in the original text.
			start = text.indexOf("<img", end);
		}
		System.out.println("detail:"+text1);
		 // The second pass wraps each img whose tag contains the next unused urlList entry in an
		 // anchor to that source, matching entries in order; i advances only on a match.
		 start = text1.indexOf("<img");
		 
		 int i = 0;
		 while (start != -1) {
		 end = text1.indexOf(">", start);
		 String temp = text1.substring(start, end+1);
		 if (i < urlList.size() && temp.contains(urlList.get(i))) {
			 text1 = text1.replace(temp, "<a href=\"" + urlList.get(i) + "\">" + temp + "</a>");
			 i++;
		 }
		 start = end;
		 start = text1.indexOf("<img", start);
		 }
		 System.out.println("detail:"+text1);
		return text1;
	}

	
	/**
	 * Script bridge object that opens the image viewer on the tapped image with the article's full
	 * image list.
	 */
	public class JavascriptInterface {
		private Context context;

		public JavascriptInterface(Context context) {
			this.context = context;
		}

		public void openImage(String img) {

			Intent intent = new Intent();

			intent.putExtra("image", img);
			intent.putStringArrayListExtra("list", urlList);
			intent.setClass(context, ShowImageActivity.class);
			context.startActivity(intent);
		}
	}
	
	

	/**
	 * Every link tap is handled here, and the WebView never navigates itself. Image sources open
	 * the viewer, other URLs go to an external ACTION_VIEW handler, and a missing handler is
	 * ignored.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (urlList.contains(url)) {
				Intent intent = new Intent(DetailsActivity_pd.this, ShowImageActivity.class);
				intent.putExtra("image", url);
				intent.putStringArrayListExtra("list", urlList);
				startActivity(intent);
			} else {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(it);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Keeps JavaScript on at both page start and page finish.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * 0 when the article is currently a favourite, 1 otherwise.
	 */
	private int getFav() {
		return (mycollect ? 0 : 1);
	}

	/**
	 * True when any active network is reported, without checking whether it is connected.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();

		return (info != null);
	}
	
	/**
	 * Uses the same attribute parse as initImageView but only collects image sources, in order; a
	 * tag that fails to parse is skipped.
	 */
	private void initUrlList(String text) {
		urlList = new ArrayList<String>();
		int start=0;
		int end=0;
		start = text.indexOf("<img", start);
		while (start != -1) {
			try {
				end = text.indexOf(">", start);
				String orgimgstring = text.substring(start + 5, text.charAt(end - 1) == '/' ? end - 1 : end).trim();
				String targetimgstring = orgimgstring.replaceAll(" ", ",");
				JSONObject jsonimg = new JSONObject("{" + targetimgstring + "}");
				urlList.add(jsonimg.getString("src"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			start = text.indexOf("<img", end);
		}
		
	}
}
