/*
 * Shows one article in a WebView and lets the user step through the other articles of the same
 * type, mark it as a favorite and share it. When NetworkHandle reports a connection, initData
 * starts LoadTitleContentTask, which fetches the article, rewrites its img tags and caches the
 * result in the itemDetails table. Otherwise initData renders that cached row. Both paths fill the
 * same header views, the title/info share fields and urlList, which MyWebViewClient uses to send
 * image clicks to ShowImageActivity. The favorite state in mycollect is set from each server
 * reply, sent back by CollectTask, and decides the result code in finish.
 */
package com.ex.satinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
public class DetailsActivity extends TopActivity{

	/**
	 * The current article's WebView; getWebView destroys and replaces it for every article shown.
	 */
	private WebView view;
	private LinearLayout webLayout;
	/**
	 * True when the "noimg_set" preference is on, which makes getWebView block network images.
	 */
	private boolean img;
	/**
	 * Ids of itemList rows sharing the opening article's type, in query order; null when no type
	 * was given, which disables previous/next.
	 */
	private ArrayList<String> list;
	/**
	 * Index of the shown article in list; -1 when the article is not in it.
	 */
	private int current = -1;
	/** 当前显示的文章 */
	private String id;
	private LinearLayout share;
	/**
	 * Favorite state of the shown article, overwritten by every detail or collect response; getFav
	 * and finish read it.
	 */
	private boolean mycollect = true;
	/**
	 * Retry image shown when no content could be displayed; tapping it reloads the current id.
	 */
	private ImageView net;
	/**
	 * Opaque blue used by textToSpan.
	 */
	private final static int blue = Color.argb(255, 52, 139, 237);
	
	/**
	 * src URLs of the article's images in document order; built by initUrlList or initImageView
	 * and shared with ShowImageActivity.
	 */
	private ArrayList<String> urlList;
	/**
	 * Title and plain-text body of the shown article; getShareParams cuts them in place to 30 and
	 * 80 characters.
	 */
	private String title = "";
	private String info = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_details);
		this.setText("详细内容");
		StyleUtils.setTop(findViewById(R.id.top));
		webLayout = (LinearLayout) findViewById(R.id.web_layout);
		SharedPreferences preferences = getSharedPreferences("satinfo" , Context.MODE_PRIVATE);
		img = preferences.getBoolean("noimg_set", false);
		net = (ImageView) findViewById(R.id.details_net_image);
		net.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The reload only starts when the network check passes; that check handles the
				// user message otherwise.
				if(NetworkHandle.testNetToast(DetailsActivity.this)){
					new LoadTitleContentTask().execute(id);
				}
			}
		});
		
		Intent intent = this.getIntent();
		// Loads the article named by the launching intent; a non-null "type" extra also builds the
		// navigation list.
		initData(intent.getStringExtra("table"), 
				intent.getStringExtra("type"),
				intent.getStringExtra("id"));
		findViewById(R.id.bottom_layout).setBackgroundColor(Color.argb(220, 255, 255, 255));
		share = (LinearLayout) findViewById(R.id.share_layout);
		StyleUtils.setTextColor((TextView)findViewById(R.id.weizhi_value));
		StyleUtils.setTextColor((TextView)findViewById(R.id.details_read_number_value));
		StyleUtils.setTextColor((TextView)findViewById(R.id.details_add_time_value));
		
		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
	}
	
	public void onShareClick(View v){
		String name = null;
		Platform.ShareParams sp = getShareParams();
		// Each of the five share buttons picks a ShareSDK platform name and the webpage share
		// type; any other view id leaves name null so nothing is sent.
		switch (v.getId()) {
		case R.id.share1: name = WechatMoments.NAME;sp.setShareType(Platform.SHARE_WEBPAGE);
			break;
		case R.id.share2: name = Wechat.NAME;sp.setShareType(Platform.SHARE_WEBPAGE);
			break;
		case R.id.share3: name = SinaWeibo.NAME;sp.setShareType(Platform.SHARE_WEBPAGE);
			break;
		case R.id.share4: name = QQ.NAME;sp.setShareType(Platform.SHARE_WEBPAGE);
			break;
		case R.id.share5: name = QZone.NAME;sp.setShareType(Platform.SHARE_WEBPAGE);
			break;

		default:
			break;
		}
		if(name != null){
			Platform p = ShareSDK.getPlatform(name);
			p.setPlatformActionListener(new MyShareListener());
			p.share(sp);
			Toast.makeText(this, "分享正在启动...", Toast.LENGTH_SHORT).show();
			// The share count request goes out as soon as sharing starts, whether or not the user
			// completes it.
			new ShareCountTask().execute();
		}
			
	}

	/**
	 * Only success is reported; cancel and error are silent.
	 */
	private class MyShareListener implements PlatformActionListener{

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			// Posts to the UI thread so the toast is shown there whatever thread the SDK calls
			// back on.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(DetailsActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				}
			});
			
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}
		
	}
	
	/**
	 * Builds the share payload from the current title, info and id, first making sure the icon
	 * image exists at the cache path.
	 */
	private Platform.ShareParams getShareParams(){
		String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "kejitong" + "/" + "cache" + "/" + "icon_image_1" + ".jpg";
		saveIcon(FILEPATH);
		// Truncation writes back to the fields, so a 45-character title stays 30 characters for
		// later shares of this article.
		if(title.length() > 30)
			title = title.substring(0, 30);
		if(info.length() > 80)
			info = info.substring(0, 80);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setText(info);
		sp.setImagePath(FILEPATH);
		sp.setUrl("http://portal.example/share/index.aspx?id="+id);
		sp.setSite("http://portal.example/share/index.aspx?id="+id);
		sp.setSiteUrl("http://portal.example/share/index.aspx?id="+id);
		sp.setTitleUrl("http://portal.example/share/index.aspx?id="+id);
		sp.setComment(title);
		return sp;
	}
	
	/**
	 * Plays the slide-out animation and hides the share panel only when it ends, so the panel
	 * stays visible while animating.
	 */
	public void onCancelClick(View v){
		final Animation animationOut = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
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
	 * 加载WebView,必须加载的
	 */
	public void getWebView(){
		/************************************************加载WebView******************************/
		if(view != null){
			// Removes and destroys the previous WebView before building a new one, so only one
			// lives in webLayout.
			webLayout.removeAllViews();
			view.destroy();
		}
		view = new WebView(DetailsActivity.this);
		view.setBackgroundColor(Color.TRANSPARENT);
		WebSettings settings = view.getSettings();
		// With the no-image setting on, network images are blocked; embedded HTML still loads.
		if(img){//高速模式
			settings.setBlockNetworkImage(true);
		}else{//极速模式
			settings.setBlockNetworkImage(false);
		}
		settings.setUseWideViewPort(false);  
		settings.setLoadWithOverviewMode(true);  
		settings.setSupportZoom(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setJavaScriptEnabled(true);
		view.setWebViewClient(new MyWebViewClient());
		// Without an active network the WebView prefers cached resources over failing requests.
		if (isNetworkAvailable()) {  
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);  
        } else {  
              
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
        } 
		webLayout.addView(view);
	}

	/**
	 * 给WebView设置点击事件
	 */
	public void addImageClickListener() {    
		// 这段js函数的功能就是，遍历所有的img几点，并添加onclick函数，在还是执行的时候调用本地接口传递url过去   
		view.loadUrl("javascript:(function(){" +    
				"var objs = document.getElementsByTagName(\"img\"); " +    
				"for(var i=0;i<objs.length;i++)  " +    
				"{    " +    
				"objs[i].onclick=function()   " +    
				"   {  " +      
				"        window.imagelistner.openImage(this.src);    " +    
				"  }  " +    
				"}" +    
				"})()");    
	}   
	
	/**
	 * 工具栏点击事件
	 * @param view
	 */
	public void onToolsClick(View view){
		// Previous and next move current by one and undo the move when it would leave list, so
		// current stays in 0..size-1 once set.
		switch (view.getId()) {
		case R.id.tools_left: 
			//上一篇
			if(list != null && list.size() > 0){
				// If current is -1 (article not in list), it goes to -2, is restored to -1 and
				// shows the message; next would go to 0 and load the first article.
				current--;
				if(current < 0){
					current++;
					showMessage("没有更多文章!");
				}
				else{
					String id = list.get(current);
					// Passing a null type keeps the existing list and current index.
					initData(null, null, id);
				}
			}else
				showMessage("没有更多文章!");
			break;
		case R.id.tools_right: 
			//下一篇
			if(list !=null && list.size() > 0){
				current++;
				if(current >= list.size()){
					current--;
					showMessage("没有更多文章!");
				}
				else{
					String id = list.get(current);
					initData(null, null, id);
				}
			}else
				showMessage("没有更多文章!");
			break;
		// Finishes the activity recorded in Constant.currentAct as well as this one.
		case R.id.tools_home: 
			//初始页面
			if(Constant.currentAct != null)
				Constant.currentAct.finish();
			finish();
			break;
		case R.id.tools_mycollect: 
			//收藏
			if(Constant.isLogin(this)){
				// Sends the toggle request for the current id; the reply sets the icon and
				// mycollect.
				new CollectTask().execute(id);
			}else{
				Toast.makeText(this, getString(R.string.pleaselogin), Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tools_sharefirend: 
			//分享
			share.setVisibility(View.VISIBLE);
			final Animation animationIn = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
			// Fill-after keeps the panel at the animation's end position instead of snapping back.
			animationIn.setFillAfter(true);
			share.startAnimation(animationIn);
			break;
		}
	}
	
	/**
	 * 保存icon
	 */
	private void saveIcon(String path){
		// Writes the launcher icon as a full-quality JPEG once; an existing file is reused
		// untouched and any failure is only printed.
		File icon = new File(path);
		if(!icon.exists()){//没有则新建图片
			try {
				icon.createNewFile();
				Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(icon);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分享
	 */
	private void shareShop(String title,String info,String url) {
		// Uses a separate cache file name from getShareParams and opens the one-click share dialog
		// with the given values.
		String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/" + "kejitong" + "/" + "cache" + "/" + "icon_image" + ".jpg";
		saveIcon(FILEPATH);
		int tsize = 30;
		if(title.length() > tsize)
			title = title.substring(0, tsize);
		int isize = 80;
		if(info.length() > isize)
			info = info.substring(0, isize);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(info);
		oks.setImagePath(FILEPATH);// 确保SDcard下面存在此张图片
		oks.setUrl(url);
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		oks.show(this);
	}

	/**
	 * 显示提示消息
	 * @param msg
	 */
	private void showMessage(String msg){
		// Short toast used for the navigation and collect messages.
		Toast.makeText(DetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Sets the current id, then shows the article from the network when available or from the
	 * itemDetails cache; a non-null type additionally rebuilds list.
	 */
	private void initData(String table,String type,String id){
		this.id = id;
		Cursor cursor;
		// With a connection the task fills the screen asynchronously; the cached row is not read
		// at all.
		if(NetworkHandle.testNetUndo(this)){
			new LoadTitleContentTask().execute(id);
		}else{
			SQLiteDatabase db = MyDataBaseHelper.getReadDB(this);
			// Reads columns by position (2 title, 3 content, 4 time, 5 read count, 7 the JSON
			// location object), so the positions depend on itemDetails' column order.
			cursor = db.rawQuery(	"select * from itemDetails where id=?", new String[]{String.valueOf(id)});
			if(cursor.getCount() != 0){
				cursor.moveToFirst();
				((TextView)findViewById(R.id.details_article_title)).setText(cursor.getString(2));
				((TextView)findViewById(R.id.details_read_number_value)).setText(cursor.getString(5));
				((TextView)findViewById(R.id.details_add_time_value)).setText(cursor.getString(4));
				// A malformed location object only leaves the location labels unchanged; the rest
				// of the row is still shown.
				try {
					JSONObject ob = new JSONObject(cursor.getString(7));
					((TextView)findViewById(R.id.weizhi)).setText("当前位置 : " + ob.getString("big_type_name") + " | ");
					((TextView)findViewById(R.id.weizhi_value)).setText(ob.getString("type_name"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Cached content was already rewritten by initImageView, so only the src list is
				// rebuilt here.
				initUrlList(cursor.getString(3));
				title = cursor.getString(2);
				info = Html.fromHtml(cursor.getString(3)).toString();
				getWebView();
				// A null base URL loads the HTML as data.
				view.loadDataWithBaseURL(null, cursor.getString(3), "text/html", "utf-8", null);
			}else{
				// No cached row: the scroll view is hidden and the retry image offered instead.
				findViewById(R.id.details_scrollView).setVisibility(View.GONE);
				net.setVisibility(View.VISIBLE);
			}
			cursor.close();
			MyDataBaseHelper.closeDB();
		}
		// Builds the navigation list only when the caller names a type; an empty result leaves
		// list untouched.
		if(type!=null){
			/*******************************************获取列表id******************************/
			SQLiteDatabase db = MyDataBaseHelper.getReadDB(this);
			cursor = db.rawQuery(	"select id from itemList where type=?", new String[]{type});
			if(cursor.getCount() > 0){
				list = new ArrayList<String>();
				while(cursor.moveToNext())
					list.add(cursor.getString(0));
				// indexOf gives -1 when the id is not among that type's rows.
				current = list.indexOf(id);
			}				
			cursor.close();
			MyDataBaseHelper.closeDB();			
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Clears the previous list so an intent without a type does not keep navigating the old
		// one.
		list = null;
		initData(intent.getStringExtra("table"), 
				intent.getStringExtra("type"),
				intent.getStringExtra("id"));
	}
	 
	/**
	  * 自定义网页
	  */
	 private class MyWebViewClient extends WebViewClient{
		 /**
		  * Clicks on a known image URL open ShowImageActivity with the whole list; any other URL
		  * goes to an ACTION_VIEW intent, and a missing handler is only printed.
		  */
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 if(urlList.contains(url)){
				 Intent it = new Intent(DetailsActivity.this,ShowImageActivity.class);
				 it.putExtra("image", url);
				 it.putStringArrayListExtra("list", urlList);
				 startActivity(it);
			 }
			 else{
				 Uri uri=Uri.parse(url);
				 Intent it=new Intent(Intent.ACTION_VIEW,uri);
				 try {
					 startActivity(it);
				 } catch (ActivityNotFoundException e) {
					 e.printStackTrace();
				 }
			 }
			 // Returning true keeps the WebView itself from navigating away from the article.
			 return true;
		 }
		 public void onPageFinished(WebView view, String url) {
			 WebSettings settings = view.getSettings(); 
			 // JavaScript is re-enabled at the start and end of every page load.
			 settings.setJavaScriptEnabled(true);
			 super.onPageFinished(view, url); 
		 }

	        public void onPageStarted(WebView view, String url, Bitmap favicon) {
	            view.getSettings().setJavaScriptEnabled(true);
	            super.onPageStarted(view, url, favicon);

	        }

	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            super.onReceivedError(view, errorCode, description, failingUrl);
	        }

	 }

	 private boolean isNetworkAvailable() {  
		 ConnectivityManager connectivityManager = (ConnectivityManager)   
        this.getSystemService(Context.CONNECTIVITY_SERVICE);  
		 NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();  
		 // Counts any active network as available, without checking whether it is connected.
		 return activeNetworkInfo != null;  
	 }
	 
	 /**
	  * Bridge object for the injected script in addImageClickListener, which calls openImage with
	  * a clicked image's src.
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
	  * Collects the src of every img tag in document order; a tag that fails to parse is printed
	  * and skipped.
	  */
	 private void initUrlList(String data){
		 urlList = new ArrayList<String>();
		 int start = 0;
		 int end = 0;
		 start = data.indexOf("<img", start);
		 while(start != -1){//有图片处理
			 try {
				 end = data.indexOf(">", start);
				 // Takes the attribute text after "<img " up to ">" or "/>", e.g. <img src="a.jpg"
				 // width="300"/> gives src="a.jpg" width="300".
				 String img = data.substring(start + 5, data.charAt(end - 1) == '/' ? end - 1 : end).trim();
				 String newimg = img.replaceAll(" ", ",");
				 // Spaces become commas and braces are added so org.json, which accepts = between
				 // key and value, reads the attributes as an object.
				 JSONObject imgObj = new JSONObject("{" + newimg + "}");
				 urlList.add(imgObj.getString("src"));
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
			 // Continues searching after this tag's closing ">".
			 start = end;
			 start = data.indexOf("<img", start);
		 }
	 }
	 /**
	  * 处理富文本中图片显示
	  * @param data
	  */
	 private String initImageView(String data,int width){
		 // Rewrites each img tag's attributes to its src and a percentage width, then wraps the
		 // tags that gave a src in links so clicks reach MyWebViewClient; it appends to urlList,
		 // which the caller must have reset.
		 int start = 0;
		 int end = 0;
		 System.out.println("details:" + data);

		 String detail = data;
		 start = detail.indexOf("<img", start);
		 System.out.println("start:" + start);
		 while(start != -1){//有图片处理
			 try {
				 end = data.indexOf(">", start);
				 String img = data.substring(start + 5, data.charAt(end - 1) == '/' ? end - 1 : end).trim();
				 String newimg = img.replaceAll(" ", ",");
				 JSONObject imgObj = new JSONObject("{" + newimg + "}");
				 // The src is recorded before width is read, so a tag without width still counts
				 // in urlList but keeps its original attributes.
				 urlList.add(imgObj.getString("src"));
				 System.out.println("tianjia");
				 int w = imgObj.getInt("width");
				 // Scales the image width against the layout width by 1.4: 300 wide in a 600
				 // layout gives 0.7.
				 float dw = (float)w/width * 1.4f;
				 String wd = "";
				 // Anything at 1 or above is capped at full width, e.g. 500 of 600 gives 1.17 and
				 // "100%".
				 if(dw >= 1)
					 wd = "100%";
				 else{
					 wd = String.valueOf(dw);
					 // Keeps the two digits after "0.": 0.7 becomes "0.70" and "70%", 0.123 gives
					 // "12%"; values under 0.001 would print in scientific notation, so they
					 // become "00%".
					 wd = (dw < 0.001f ? "0.00" : wd + "0").substring(2, 4) + "%";//补足两位小数,小于0.001时为科学计数法
				 }
				 String imgObjs = "src=\"" + imgObj.getString("src") + "\" width=\"" + wd + "\" height=\"auto\"";
				 // The replacement is done on detail while searching continues in the unchanged
				 // data, so the positions stay valid.
				 detail = detail.replace(img, imgObjs);
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
			 start = end;
			 start = data.indexOf("<img", start);
		 }
		 System.out.println("detail:" + detail);

		 // Second pass over the rewritten HTML links the i-th tag only if it contains the i-th
		 // src; i advances only on a match, so tags without a parsed src stay unlinked.
		 start = 0;
		 start = detail.indexOf("<img", start);
		 int i = 0;
		 while(start != -1){
			 end = detail.indexOf(">", start);
			 String img = detail.substring(start, end + 1);
			 if(i < urlList.size() && img.contains(urlList.get(i))){//未读出src的图片不加链接
				 detail = detail.replace(img, "<a href=\"" + urlList.get(i) + "\">" + img + "</a>");
				 i++;
			 }
			 start = end;
			 start = detail.indexOf("<img", start);
		 }
		 System.out.println("detail:" + detail);
		 return detail;
	 }

	 @Override
	 public void finish() {
		 System.out.println("setResult(RESULT_OK)");
		 // RESULT_OK is returned only when the article ends up not a favorite.
		 if(!mycollect)
			 setResult(RESULT_OK);
		 super.finish();
	 }

	 /**
	  * Sends 0 while the article is a favorite and 1 otherwise, so each request asks for the
	  * opposite state.
	  */
	 private int getFav(){
		 return mycollect ? 0 : 1;
	 }

	 /**
	  * 收藏
	  */
	 private class CollectTask extends AsyncTask<String, Void,String >{

		 private String id;

		 @Override
		 protected String doInBackground(String... params) {
			 // Keeps the id the request was made for.
			 id = params[0];
			 return NetworkHandle.requestByGet("favorite_main.aspx" + "?uid="+Constant.uid+"&id="+id+"&fav=" + getFav());
		 }

		 @Override
		 protected void onPostExecute(String result) {
			 findViewById(R.id.details_scrollView).setVisibility(View.VISIBLE);
			 net.setVisibility(View.INVISIBLE);
			 System.out.println(result);
			 try {
				 JSONObject object = new JSONObject(result);
				 // The server's "favorite" value, not the requested one, decides the new state; a
				 // failure state shows the server's msg.
				 if(object.getString("state").equals("1")){//成功
					 if(object.getString("favorite").equals("1")){//收藏
						 mycollect = true;
						 ((ImageView)findViewById(R.id.tools_mycollect)).setImageResource(R.drawable.tools_love);
						 showMessage("收藏成功");
					 }
					 else{
						 mycollect = false;
						 ((ImageView)findViewById(R.id.tools_mycollect)).setImageResource(R.drawable.tools_love_off);
						 showMessage("取消收藏成功");
					 }
				 }else
					 Toast.makeText(DetailsActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
			 } catch (JSONException e) {
				 e.printStackTrace();
			 }
		 }

	 }

	 /**
	  * 加载标题与内容
	  */
	 private class LoadTitleContentTask extends AsyncTask<String,Void,String>{

		 /**
		  * The id this load was started with, used for the cache write even if the activity has
		  * moved to another article since.
		  */
		 private String id;
		 private ProgressDialog dialog;
		 @Override
		 protected void onPreExecute() {
			 dialog = NetworkHandle.getProgressDialog(DetailsActivity.this, getResources().getString(R.string.loading));
			 dialog.show();
		 }

		 @Override
		 protected String doInBackground(String... params) {
			 id = params[0];
			 return NetworkHandle.requestByGet("article_detail.aspx" + "?uid="+Constant.uid+"&id="+id);
		 }

		 @Override
		 protected void onPostExecute(String result) {
			 dialog.cancel();

			 findViewById(R.id.details_scrollView).setVisibility(View.VISIBLE);
			 net.setVisibility(View.INVISIBLE);
			 System.out.println(result);

			 try {
				 JSONObject object = new JSONObject(result);
				 // The date keeps at most its first 10 characters, e.g. a 19-character timestamp
				 // is cut to 10.
				 String time = object.getString("date_time");
				 if(time.length() > 10)
					 time = time.substring(0, 10);
				 if(object.getString("favorite").equals("1")){//收藏
					 mycollect = true;
					 ((ImageView)findViewById(R.id.tools_mycollect)).setImageResource(R.drawable.tools_love);
				 }
				 else{
					 mycollect = false;
					 ((ImageView)findViewById(R.id.tools_mycollect)).setImageResource(R.drawable.tools_love_off);
				 }
				 // The two location names are kept as one JSON string so the cached row can
				 // rebuild the location labels offline.
				 JSONObject areaOb = new JSONObject();
				 areaOb.put("big_type_name", object.getString("big_type_name"));
				 areaOb.put("type_name", object.getString("type_name"));
				 String area = areaOb.toString();
				 ((TextView)findViewById(R.id.details_article_title)).setText(object.getString("title"));
				 ((TextView)findViewById(R.id.details_read_number_value)).setText(object.getString("times"));
				 ((TextView)findViewById(R.id.details_add_time_value)).setText(time);
				 ((TextView)findViewById(R.id.weizhi)).setText("当前位置 : " + object.getString("big_type_name") + " | ");
				 ((TextView)findViewById(R.id.weizhi_value)).setText(object.getString("type_name"));

				 // Width passed to initImageView is the layout's current pixel width.
				 int width = webLayout.getWidth();
				 // Reset here because initImageView only appends.
				 urlList = new ArrayList<String>();
				 String data = object.getString("detail");
				 String detail = initImageView(data, width);
				 title = object.getString("title");
				 // Share text comes from the unmodified HTML, while the WebView and cache get the
				 // rewritten version.
				 info = Html.fromHtml(data).toString();
				 getWebView();
				 view.loadDataWithBaseURL(null, detail, "text/html", "utf-8", null);
				 // Each fujian_list entry becomes a clickable link TextView; an empty array hides
				 // the container.
				 JSONArray array = new JSONArray(object.getString("fujian_list"));
				 LinearLayout layout = (LinearLayout) findViewById(R.id.viewGroup);
				 layout.removeAllViews();
				 if(array.length() > 0){
					 layout.setVisibility(View.VISIBLE);
					 layout.invalidate();
					 for(int i = 0 ; i < array.length() ; i++){
						 JSONObject ob = array.getJSONObject(i);
						 TextView v = new TextView(DetailsActivity.this);
						 v.setMovementMethod(LinkMovementMethod.getInstance());
						 v.setText(Html.fromHtml("<a href=" + ob.getString("fujian_url") + ">" + ob.getString("fujian_name") + "</a> "));
						 layout.addView(v);
					 }
				 }else
					 layout.setVisibility(View.GONE);
				 ScrollView svresponse = (ScrollView)findViewById(R.id.details_scrollView);
				 // Returns to the top so a newly loaded article is not shown at the previous
				 // scroll position.
				 svresponse.scrollTo(0, 0);
				 svresponse.invalidate();
				 SQLiteDatabase db = MyDataBaseHelper.getWriteDB(DetailsActivity.this);
				 // Delete then insert keeps one cached row per id, holding the rewritten HTML.
				 db.execSQL("delete from itemDetails where id=?", new Object[]{String.valueOf(id)});
				 db.insert("itemDetails", null, getContentValues(object,area,time,detail));
				 MyDataBaseHelper.closeDB();
			 } catch (JSONException e) {
				 // Any missing field or bad JSON, including a null response, ends the load by
				 // showing the retry image.
				 e.printStackTrace();
				 findViewById(R.id.details_scrollView).setVisibility(View.GONE);
				 net.setVisibility(View.VISIBLE);
			 }
		 }

		 /**
		  * Maps the response into itemDetails columns by name.
		  */
		 private ContentValues getContentValues(JSONObject object,
				 String area, String time,String data) throws JSONException{
			 ContentValues v = new ContentValues();
			 v.put("id", id);
			 v.put("title", object.getString("title"));
			 v.put("content", data);
			 v.put("time", time);
			 v.put("readnum", object.getString("times"));
			 v.put("linkContent", object.getString("fujian_list"));
			 v.put("weizhi", area);
			 return v;
		 }

	 }
	 /**
	  * 分享记录
	  */
	 private class ShareCountTask extends AsyncTask<String, Void, String>{

		 @Override
		 protected String doInBackground(String... arg0) {
			 // Reads the outer id when the background thread runs; the response is ignored.
			 return NetworkHandle.requestByGet("share_cmd.aspx" + "?uid="+Constant.uid+"&id="+id);
		 }

		 @Override
		 protected void onPostExecute(String result) {

		 }

	 }
	/**
	 * Colors everything after the first "|" blue: "A | B" colors " B"; with no "|" indexOf gives
	 * -1, so the whole text is colored.
	 */
	public static Spannable textToSpan(String text){
		final Spannable name = new SpannableString(text);
		name.setSpan (new ForegroundColorSpan(blue),text.indexOf("|")+1,text.length(),Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		return name;
	}
}
