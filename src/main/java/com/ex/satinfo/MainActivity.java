/*
 * Runs the app's home screen: it loads the home feed, shows a slide-in side panel with account
 * links and settings toggles, and offers sharing, version checks and a two-press exit. Feed data
 * is fetched by LoadContentTask, stored both in the itemList table under type 99 and as raw JSON
 * in the satinfo preferences, and then always drawn by initLocalContent from that stored JSON,
 * which is also the offline path. The satinfo preferences file is shared state for the cached
 * feed, the five setting toggles, the per-version hint flag and the theme number. Views must be
 * bound in initView before initViewContent runs, because rendering uses the list view.
 */
package com.ex.satinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ex.satinfo.act.AboutActivity;
import com.ex.satinfo.act.CKKJActivity;
import com.ex.satinfo.act.CXDTActivity;
import com.ex.satinfo.act.DYZXActivity;
import com.ex.satinfo.act.JDCXActivity;
import com.ex.satinfo.act.KJSJActivity;
import com.ex.satinfo.act.KJXX_new_Activity;
import com.ex.satinfo.act.MyCollectActivity;
import com.ex.satinfo.act.MyDYActivity;
import com.ex.satinfo.act.ZCCSActivity;
import com.ex.satinfo.act.adapter.Adapter_main;
import com.ex.satinfo.db.CVHelper;
import com.ex.satinfo.db.MyDataBaseHelper;
import com.ex.satinfo.model.Constant;
import com.ex.satinfo.model.Item;
import com.ex.satinfo.model.TopImage;
import com.ex.satinfo.user.LoginActivity;
import com.ex.satinfo.user.RegisterActivity;
import com.ex.satinfo.user.UserInfoActivity;
import com.ex.satinfo.utils.JsonUtils;
import com.ex.satinfo.utils.NetworkHandle;
import com.ex.satinfo.utils.StyleUtils;
import com.ex.satinfo.utils.TrackUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private ListView listview;
	private LinearLayout leftView;

	private View right_bg;
	private View bg;
	private ScrollView scroll;
	/**
	 * Holds the item read from the new_news object of the cached JSON; onNewsClick opens it, so it
	 * carries no feed id until content has rendered once.
	 */
	private Item news = new Item();
	/**
	 * True while set_layout is expanded; onSetClick flips it, and closing the side panel resets it
	 * to false so the panel reopens with settings collapsed.
	 */
	private boolean isSetOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 获取新版本号
		if (NetworkHandle.testNetUndo(this)) {
			new ReqVersion().execute();
			new ReqStyleTask().execute();
		}
		// The red theme swaps the side panel header art before the rest of the screen is set up;
		// any other Constant.STYLE keeps the layout's default drawables.
		if(Constant.STYLE == Constant.RED) {
			findViewById(R.id.icon_bg).setBackgroundResource(R.drawable.left_view_bg_red);
			((ImageView)findViewById(R.id.user_icon)).setImageResource(R.drawable.yonghu_icon_red);
		}
		
		// Order matters: initView binds listview, which initViewContent needs when cached content
		// is rendered.
		initView();
		initViewContent();
		initPushSetView();
		// ShareSDK is set up here so that onShareClick can look up platforms later.
		ShareSDK.initSDK(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a login or logout done in another activity shows
		// up in the panel header: logged in shows the user name and the logout row item9, logged
		// out shows the login and register links instead.
		if (Constant.isLogin(this)) {
			((TextView) findViewById(R.id.user_text)).setText(Constant.user_name);
			findViewById(R.id.user_text_login).setVisibility(View.GONE);
			findViewById(R.id.user_text_register_1).setVisibility(View.GONE);
			((TextView) findViewById(R.id.user_text_register)).setText("您好！");
			findViewById(R.id.item9).setVisibility(View.VISIBLE);
			findViewById(R.id.item9_line).setVisibility(View.VISIBLE);
		} else {
			((TextView) findViewById(R.id.user_text)).setText("未登录/点击");
			findViewById(R.id.user_text_login).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_text_login)).getPaint().setFlags
												(Paint. UNDERLINE_TEXT_FLAG ); //// 设置下划线
			((TextView) findViewById(R.id.user_text_register)).setText("还未注册，请");
			findViewById(R.id.user_text_register_1).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_text_register_1)).getPaint().setFlags
										    (Paint. UNDERLINE_TEXT_FLAG ); //// 设置下划线
			findViewById(R.id.item9).setVisibility(View.GONE);
			findViewById(R.id.item9_line).setVisibility(View.GONE);
		}
	}

	SharedPreferences preferences;
	private ImageView voice_set_image;
	private ImageView vibrate_set_image;
	private ImageView message_set_image;
	private ImageView noimg_set_image;
	private ImageView outline_set_image;
	private boolean voice;
	private boolean vibrate;
	private boolean message;
	private boolean img;
	private boolean outline;

	private void initPushSetView() {
		// Every toggle defaults to on except noimg_set, which defaults to off, so a fresh install
		// shows four checked icons out of five.
		SharedPreferences preferences = getSharedPreferences("satinfo", MODE_PRIVATE);
		voice = preferences.getBoolean("voice_set", true);
		vibrate = preferences.getBoolean("vibrate_set", true);
		message = preferences.getBoolean("message_set", true);
		img = preferences.getBoolean("noimg_set", false);
		outline = preferences.getBoolean("outline_set", true);

		voice_set_image = (ImageView) findViewById(R.id.image1);
		vibrate_set_image = (ImageView) findViewById(R.id.image2);
		message_set_image = (ImageView) findViewById(R.id.image3);
		noimg_set_image = (ImageView) findViewById(R.id.image4);
		outline_set_image = (ImageView) findViewById(R.id.image5);
		// The same state-to-icon mapping is repeated by changeViewState when a toggle is clicked.
		if (voice) {
			voice_set_image.setImageResource(R.drawable.xuanzhong_icon);
		} else {
			voice_set_image.setImageResource(R.drawable.weixuanzhong_icon);
		}
		if (vibrate) {
			vibrate_set_image.setImageResource(R.drawable.xuanzhong_icon);
		} else {
			vibrate_set_image.setImageResource(R.drawable.weixuanzhong_icon);
		}
		if (message) {
			message_set_image.setImageResource(R.drawable.xuanzhong_icon);
		} else {
			message_set_image.setImageResource(R.drawable.weixuanzhong_icon);
		}
		if (img) {
			noimg_set_image.setImageResource(R.drawable.xuanzhong_icon);
		} else {
			noimg_set_image.setImageResource(R.drawable.weixuanzhong_icon);
		}
		if (outline) {
			outline_set_image.setImageResource(R.drawable.xuanzhong_icon);
		} else {
			outline_set_image.setImageResource(R.drawable.weixuanzhong_icon);
		}
	}

	private void initViewContent() {
		// With a network the feed is fetched and then drawn from the cache; without one, whatever
		// was cached last is drawn directly.
		if (NetworkHandle.testNetToast(this)) {
			initNetContent();
		} else {
			initLocalContent();
		}
	}

	private void initNetContent() {
		new LoadContentTask().execute();
	}

	/**
	 * Rows of the current feed, replaced each time the cached JSON is parsed; the list click
	 * handler reads it by position.
	 */
	private List<Item> list;

	private void initLocalContent() {
		SharedPreferences sp = getSharedPreferences("satinfo", MODE_PRIVATE);
		String result = sp.getString("main", "");
		// An empty cache, as on a first run without network, leaves the list without an adapter.
		// The JSON must hold top, list and new_news; a missing key or parse error is printed and
		// the previous adapter stays in place.
		if(!result.equals("")) {
			try {
				JSONObject object = new JSONObject(result);
				List<TopImage> topList = JsonUtils.jsonArrayToList(TopImage.class,
						object.getJSONArray("top"));
				list = JsonUtils.jsonArrayToList(Item.class,
						object.getJSONArray("list"));
				JSONObject newsOb = object.getJSONObject("new_news");
				news.setId(newsOb.getString("id"));
				news.setName(newsOb.getString("name"));
				Adapter_main adapter = new Adapter_main(MainActivity.this,
						list, topList, news);
				listview.setAdapter(adapter);
				// The hint is only offered after a successful render.
				showHint();
			} catch (Exception e) {
				System.out.println("Exception=" + e.toString());
				e.printStackTrace();
			}
		}
	}
	
	private void showHint() {
		SharedPreferences sp = getSharedPreferences("satinfo", MODE_PRIVATE);
		// The flag key includes Constant.VERSION, so the hint shows once per app version: a new
		// version number gives a new key, which defaults to true.
		if(sp.getBoolean("isFirstShowHint"+Constant.VERSION, true)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("isFirstShowHint"+Constant.VERSION, false);
			editor.commit();
			findViewById(R.id.hint1).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The first hint leads to the second, and onStartClick dismisses the second, ending the
	 * sequence.
	 */
	public void onHint1Click(View v){
		findViewById(R.id.hint1).setVisibility(View.GONE);
		findViewById(R.id.hint2).setVisibility(View.VISIBLE);
	}
	
	public void onStartClick(View v) {
		findViewById(R.id.hint2).setVisibility(View.GONE);
	}
	
	private class LoadContentTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			// The progress bar stays up until onPostExecute hides it.
			findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; the reply string goes straight to onPostExecute.
			return NetworkHandle.requestByGet("home.aspx");
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				findViewById(R.id.progressBar).setVisibility(View.GONE);
				System.out.println("main=result:" + result);
				// Type 99 tags home feed rows in itemList; the list click handler passes the same
				// value to DetailsActivity, so the two must stay equal.
				String type = "99";
				SQLiteDatabase db = MyDataBaseHelper.getWriteDB(MainActivity.this);
				// The delete and the inserts share one transaction: if parsing fails part way,
				// endTransaction runs without setTransactionSuccessful so the old rows survive,
				// and the exception also skips the preferences write below.
				db.beginTransaction();
				try {
					db.execSQL("delete from itemList where type = " + type);
					JSONArray array = new JSONObject(result).getJSONArray("list");
					for (int i = 0; i < array.length(); i++) {
						JSONObject ob = array.getJSONObject(i);
						// The counter and flag fields are set to empty strings and false before
						// CVHelper maps the object to row values, so every stored row has these
						// keys.
						ob.put("read_num", "");
						ob.put("share_num", "");
						ob.put("love_num", "");
						ob.put("is_love", false);
						ob.put("is_hot", false);
						db.insert("itemList", null, CVHelper.getCV(ob, type));
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
					MyDataBaseHelper.closeDB();
				}
				// Only a reply whose list was stored replaces the cached copy.
				SharedPreferences sp = getSharedPreferences("satinfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("main", result);
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The list is drawn from the cached copy, so the online and offline paths render
			// through the same code; a failed reply leaves that copy as it was.
			initLocalContent();
		}
	}

	private void initView() {
		// The share panel and the arrow icon bound here are used later by onLeftItemClick,
		// onCancelClick and onSetClick.
		share = (LinearLayout) findViewById(R.id.share_layout);
		jiantou = (ImageView) findViewById(R.id.jiantou);
		findViewById(R.id.top_right_btn).setVisibility(View.VISIBLE);
		StyleUtils.setTop(findViewById(R.id.top));
		((TextView) findViewById(R.id.top_text)).setText("科技通");
		leftView = (LinearLayout) findViewById(R.id.main_left);
		scroll = (ScrollView) findViewById(R.id.scroll);
		// Alpha 220 of 255 leaves the panel's scroll area slightly see-through.
		scroll.setBackgroundColor(Color.argb(220, 222, 222, 225));
		right_bg = findViewById(R.id.right_bg);
		bg = findViewById(R.id.bg);

		((ImageButton) findViewById(R.id.top_left_btn))
				.setImageResource(R.drawable.shezi_icon);
		((ImageButton) findViewById(R.id.top_right_btn))
				.setImageResource(R.drawable.main_dingyue_iocn);
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position 0 is not a feed entry; any other position n maps to list entry n minus
				// 1, so tapping position 3 opens list.get(2).
				if (arg2 > 0) {
					Intent intent = new Intent(MainActivity.this,
							DetailsActivity.class);
					intent.putExtra("id", list.get(arg2 - 1).getId());
					intent.putExtra("table", "itemList");
					intent.putExtra("type", "99");
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Slides the side panel in or out together with the faded backdrop bg; right_bg is enabled
	 * only while the panel is open.
	 */
	private void showLeft(final boolean show) {
		if (show) {
			leftView.setVisibility(View.VISIBLE);
			scroll.setVisibility(View.VISIBLE);
			Animation animationIn = AnimationUtils.loadAnimation(this,
					R.anim.push_in);
			// setFillAfter keeps the panel at its slid-in position after the animation ends.
			animationIn.setFillAfter(true);
			leftView.startAnimation(animationIn);
			Animation alphaIn = AnimationUtils.loadAnimation(this,
					R.anim.alpha_in);
			bg.startAnimation(alphaIn);
			right_bg.setEnabled(true);
			right_bg.setVisibility(View.VISIBLE);
			bg.setVisibility(View.VISIBLE);
			animationIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
				}
			});
		} else {
			// On close, the views are hidden only in onAnimationEnd, so the panel stays visible
			// while it slides out.
			Animation animationOut = AnimationUtils.loadAnimation(this,
					R.anim.push_out);
			animationOut.setFillAfter(true);
			leftView.startAnimation(animationOut);
			Animation alphaOut = AnimationUtils.loadAnimation(this,
					R.anim.alpha_out);
			bg.startAnimation(alphaOut);
			animationOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					// Disabling right_bg at the start keeps a second tap from starting another
					// close, and isNotClosing false is what backToFinish checks.
					right_bg.setEnabled(false);
					isNotClosing = false;
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					// At the end the panel, backdrop and settings group are hidden and isSetOpen
					// is reset, so the next open starts with settings collapsed.
					isNotClosing = true;
					leftView.setVisibility(View.GONE);
					scroll.setVisibility(View.GONE);
					bg.setVisibility(View.GONE);
					isSetOpen = false;
					findViewById(R.id.set_layout).setVisibility(View.GONE);
					right_bg.setVisibility(View.GONE);

				}
			});
		}
	}

	/**
	 * False only between the start and the end of the close animation.
	 */
	private boolean isNotClosing = true;

	/**
	 * Layout click handlers: onCloseLeft closes the side panel and onBackClick opens it.
	 */
	public void onCloseLeft(View v) {
		showLeft(false);
	}

	public void onBackClick(View v) {
		showLeft(true);
	}

	public void onRightClick(View v) {
		System.out.println("onRightClick");
		// Opens MyDYActivity for a logged-in user and DYZXActivity otherwise.
		if (Constant.isLogin(this)) {
			startActivity(new Intent(this,
					MyDYActivity.class));
		} else {
			startActivity(new Intent(this,
					DYZXActivity.class));
		}
	}

	public void onLeftItemClick(View v) {
		// Dispatches every side panel row by view id. Rows that need an account go through
		// isLoginAndTo, which opens LoginActivity instead when nobody is logged in, so the target
		// screen opens only for a logged-in user.
		switch (v.getId()) {
		case R.id.user_text:
			isLoginAndTo();
			break;
		case R.id.user_text_register:
			// The register links do nothing while a user is logged in.
			if (!Constant.isLogin(this)) {
				startActivity(new Intent(this,
						RegisterActivity.class));
			}
			break;
		case R.id.user_text_login:
			isLoginAndTo();
			break;
		case R.id.user_text_register_1:
			if (!Constant.isLogin(this)) {
				startActivity(new Intent(this,
						RegisterActivity.class));
			}
			break;
		case R.id.item2:
			if(isLoginAndTo())
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		case R.id.item3:
			if(isLoginAndTo())
			startActivity(new Intent(this, MyDYActivity.class));
			break;
		case R.id.item3_3:
			if(isLoginAndTo())
			startActivity(new Intent(this, JDCXActivity.class));
			break;
		case R.id.item4:
			if(isLoginAndTo())
			startActivity(new Intent(this, MyCollectActivity.class));
			break;
		case R.id.item5:
			// The share panel is made visible before its slide-up; onCancelClick hides it again
			// after the slide-down.
			share.setVisibility(View.VISIBLE);
			Animation animationIn = AnimationUtils.loadAnimation(this,
					R.anim.bottom_in);
			animationIn.setFillAfter(true);
			share.startAnimation(animationIn);
			break;
		case R.id.item6:
			// After a 500 ms pause TimeThread posts message 0, and handler shows the toast on the
			// main thread.
			new TimeThread().start();
			break;
		case R.id.item9:
			((TextView) findViewById(R.id.user_text)).setText("未登录/点击");
			findViewById(R.id.user_text_login).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_text_login)).getPaint().setFlags
												(Paint. UNDERLINE_TEXT_FLAG ); //// 设置下划线
			((TextView) findViewById(R.id.user_text_register)).setText("还未注册，请");
			findViewById(R.id.user_text_register_1).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.user_text_register_1)).getPaint().setFlags
										    (Paint. UNDERLINE_TEXT_FLAG ); //// 设置下划线
			findViewById(R.id.item9).setVisibility(View.GONE);
			findViewById(R.id.item9_line).setVisibility(View.GONE);

			Constant.clearUserInfo(this);
			break;
		case R.id.item7:
			// Unlike the silent ReqVersion started in onCreate, this check shows progress and
			// tells the user when the app is up to date.
			new ReqVersionTask().execute();
			break;
		case R.id.item8:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			startActivity(aboutIntent);
			break;
		case R.id.item10:
			try {
                //跳转到应用市场的应用下载界面
                Uri uri = Uri.parse("market://details?id=com.ex.satinfo");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no app can open the market link, ActivityNotFoundException is caught and a
                // toast is shown instead.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "Couldn't launch the market !", Toast.LENGTH_SHORT).show();
            }
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns true when logged in; otherwise starts LoginActivity and returns false, so callers
	 * use it as a guard around opening their own screen.
	 */
	public boolean isLoginAndTo() {
		if(Constant.isLogin(this)){
			return true;
		} else {
			startActivity(new Intent(MainActivity.this,LoginActivity.class));
			return false;
		}
	}

	public void onImgClick(View v) {
		// Flips one toggle and redraws its icon, then applies side effects: voice and vibrate
		// rebuild the notification style, message starts or stops push, and the other two are only
		// stored. saveState then writes all five values, even for an unmatched id.
		switch (v.getId()) {
		case R.id.image1:
			voice = !voice;
			changeViewState(voice_set_image, voice);
			setBuilder();
			break;
		case R.id.image2:
			vibrate = !vibrate;
			changeViewState(vibrate_set_image, vibrate);
			setBuilder();
			break;
		case R.id.image3:
			message = !message;
			changeViewState(message_set_image, message);
			setPushState();
			break;
		case R.id.image4:
			img = !img;
			changeViewState(noimg_set_image, img);
			break;
		case R.id.image5:
			outline = !outline;
			changeViewState(outline_set_image, outline);
			break;
		}
		saveState();
	}

	public void onNewsClick(View v) {
		// Opens the new_news item; unlike a list click, no type extra is sent.
		Intent intent = new Intent(this, DetailsActivity.class);
		intent.putExtra("id", news.getId());
		intent.putExtra("table", "itemList");
		startActivity(intent);
	}

	public void onItemClick(View v) {
		// Opens one of the five feature screens; the section name goes to TrackUtils only when an
		// id matched, so an unknown id neither navigates nor tracks.
		Intent intent = null;
		String name = "";
		switch (v.getId()) {
		case R.id.main_item1:
			name = "科技信息";
			intent = new Intent(this, KJXX_new_Activity.class);
			break;
		case R.id.main_item2:
			name = "政策超市";
			intent = new Intent(this, ZCCSActivity.class);
			break;
		case R.id.main_item3:
			name = "科技数据";
			intent = new Intent(this, KJSJActivity.class);
			break;
		case R.id.main_item4:
			name = "创客空间";
			intent = new Intent(this, CKKJActivity.class);
			break;
		case R.id.main_item5:
			name = "创新地图";
			intent = new Intent(this, CXDTActivity.class);
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
		if (!name.equals("")) {
			TrackUtils.getInstance(getApplicationContext()).handle("", name, "",
					"");
		}
	}

	public void onSetClick(View v) {
		// Toggles the settings group, and the arrow image follows the new state.
		if (isSetOpen) {
			isSetOpen = false;
			findViewById(R.id.set_layout).setVisibility(View.GONE);
			jiantou.setImageResource(R.drawable.zhangkaizhuangtai_);
		} else {
			isSetOpen = true;
			findViewById(R.id.set_layout).setVisibility(View.VISIBLE);
			jiantou.setImageResource(R.drawable.weizhangkai_);
		}

	}

	private LinearLayout share;
	private ImageView jiantou;
	
	/**
	 * Writes the launcher icon as a JPEG at quality 100 only when the file does not exist yet, so
	 * later shares reuse it. Any failure, such as createNewFile throwing when the parent folder is
	 * missing, is only printed, and the share still goes ahead with the same path.
	 */
	private void saveIcon(final String path){
		File icon = new File(path);
		if (!icon.exists()) {
			try {
				icon.createNewFile();
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(icon);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public void onShareClick(View v) {
		// Every share button uses the webpage share type with the same parameters; only the target
		// platform differs. An id outside share1 to share5 leaves name null, so nothing is shared,
		// although getShareParams has already run.
		Platform.ShareParams sp = getShareParams();
		String name = null;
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
	 * Callbacks from ShareSDK: onComplete posts its toast through runOnUiThread so it shows on the
	 * main thread whichever thread delivers the callback; a cancel is ignored and errors are only
	 * printed.
	 */
	private class MyShareListener implements PlatformActionListener {

		@Override
		public void onCancel(Platform arg0, int arg1) {
		}

		@Override
		public void onComplete(Platform arg0, int arg1,
				HashMap<String, Object> arg2) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(MainActivity.this, "分享成功",
							Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			System.out.println("arg0:" + arg0 + "  arg1:" + arg1 + "arg2:"
					+ arg2.toString());
		}

	}

	private Platform.ShareParams getShareParams() {
		// Builds the fixed share content; the image path points to the icon that saveIcon writes
		// just before, under kejitong/cache on external storage.
		final String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "kejitong/cache" + "/" + "icon_image.jpg";
		saveIcon(FILEPATH);
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle("科技通");
		sp.setText("“科技通”作为青岛市科技工作宣传的新媒体，将拓展科技服务的新途径,扩大科技服务的覆盖面，"
				+ "提高服务的时效性，增强服务与受众之间的粘度，变被动服务为主动服务,全面提升科技服务质量。");
		sp.setImagePath(FILEPATH);
		sp.setUrl("http://kjt.example/");
		sp.setSite("http://kjt.example/");
		sp.setSiteUrl("http://kjt.example/");
		sp.setTitleUrl("http://kjt.example/");
		sp.setComment("科技通");
		return sp;
	}

	public void onCancelClick(View v) {
		// The share panel is hidden only when the slide-down ends, so it stays visible while
		// animating.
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

	private void share() {
		// Builds the same content for the OnekeyShare dialog, using the app name from resources as
		// the site.
		final String FILEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/" + "kejitong/cache" + "/" + "icon_image.jpg";
		saveIcon(FILEPATH);
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("科技通");
		oks.setTitleUrl("http://kjt.example/");
		oks.setText("“科技通”作为青岛市科技工作宣传的新媒体，将拓展科技服务的新途径,扩大科技服务的覆盖面，"
				+ "提高服务的时效性，增强服务与受众之间的粘度，变被动服务为主动服务,全面提升科技服务质量。");
		oks.setImagePath(FILEPATH);
		oks.setUrl("http://kjt.example/");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://kjt.example/");
		oks.show(this);
	}

	private void showNewVersion(final String url) {
		// Asks before opening the download url with a VIEW intent; the cancel button has no
		// listener and simply dismisses the dialog.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("检测到新版本，是否立即更新？")
				.setNegativeButton("取消", null)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						Uri content_url = Uri.parse(url);
						intent.setData(content_url);
						startActivity(intent);
					}
				}).show();
	}

	/**
	 * Silent check started from onCreate: the update dialog shows only when the reply field new is
	 * the string true, and nothing is shown otherwise or on a JSON error.
	 */
	private class ReqVersion extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String url = "version.aspx?app_type=android&version="
					+ Constant.VERSION;
			return NetworkHandle.requestByGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("newresult:"+result);
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("new").equals("true")) {
					showNewVersion(object.getString("url"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same request as ReqVersion, but with a progress dialog while it runs and a toast when no
	 * newer version exists.
	 */
	class ReqVersionTask extends AsyncTask<Void, Void, String> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = NetworkHandle.getProgressDialog(MainActivity.this,
					"正在检测...");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "version.aspx?app_type=android&version="
					+ Constant.VERSION;
			return NetworkHandle.requestByGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("newresult:"+result);
			// The dialog is cancelled before parsing, so it closes even when the reply is not
			// valid JSON.
			dialog.cancel();
			try {
				JSONObject object = new JSONObject(result);
				if (object.getString("new").equals("true")) {
					showNewVersion(object.getString("url"));
				} else {
					Toast.makeText(MainActivity.this, "当前已是最新版本.", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes all five toggles at once, under the keys that initPushSetView reads.
	 */
	private void saveState() {
		SharedPreferences preferences = getSharedPreferences("satinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("voice_set", voice);
		editor.putBoolean("vibrate_set", vibrate);
		editor.putBoolean("message_set", message);
		editor.putBoolean("noimg_set", img);
		editor.putBoolean("outline_set", outline);
		editor.commit();
	}

	private void setPushState() {
		// Reads the field that onImgClick has already flipped: on resumes JPush delivery, off
		// stops it.
		if (message) {
			JPushInterface.resumePush(this);
		} else {
			JPushInterface.stopPush(this);
		}
	}

	private void changeViewState(ImageView view, boolean state) {
		if (state) {
			view.setImageResource(R.drawable.xuanzhong_icon);
		} else {
			view.setImageResource(R.drawable.weixuanzhong_icon);
		}
	}

	/**
	 * Maps the two toggles to notification defaults: both on gives sound plus vibration, one on
	 * gives only that one, both off falls back to lights alone. The builder is registered under id
	 * 1 with the launcher icon in the status bar.
	 */
	private void setBuilder() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		if (voice && vibrate) {
			builder.notificationDefaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
		} else if (voice) {
			builder.notificationDefaults = Notification.DEFAULT_SOUND;
		} else if (vibrate) {
			builder.notificationDefaults = Notification.DEFAULT_VIBRATE;
		} else {
			builder.notificationDefaults = Notification.DEFAULT_LIGHTS;
		}
		builder.statusBarDrawable = R.drawable.ic_launcher;
		JPushInterface.setPushNotificationBuilder(1, builder);
	}

	/**
	 * Count of recent Back presses; 1 means a press happened within the last 1.5 seconds.
	 */
	private int BACK = 0;

	@Override
	public void onBackPressed() {
		if (backToFinish()) {
			finish();
		}
	}

	/**
	 * Returns true when the activity should finish. Example: Back at 0 s sets BACK to 1 and shows
	 * the hint toast; Back at 1 s sees BACK equal to 1 and finishes; with no second press, the
	 * thread resets BACK to 0 at 1.5 s, and the next press shows the toast again.
	 */
	private boolean backToFinish() {
		boolean isFinish = false;
		// While the side panel is shown, Back only closes it. isNotClosing is false while the
		// close animation runs, so a second Back during that time falls through to the exit logic
		// instead of restarting the animation.
		if (leftView.getVisibility() == View.VISIBLE && isNotClosing) {
			showLeft(false);
		} else if (BACK == 0) {
			BACK++;
			Toast.makeText(this, getString(R.string.press2), Toast.LENGTH_SHORT)
					.show();

			// The background thread sleeps 1.5 s and then decrements BACK, which closes the window
			// for the second press.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1500);
						BACK--;
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}).start();
		} else if (BACK == 1) {
			isFinish = true;
		} else {
			isFinish = true;
		}
		return isFinish;
	}
	
	/**
	 * Stores the server theme number minus one under style, so a theme of 2 is saved as 1; this
	 * screen was already styled from Constant.STYLE in onCreate and is not redrawn here.
	 */
	class ReqStyleTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String url = "theme.aspx?uid=" + Constant.uid;
			return NetworkHandle.requestByGet(url);
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("style:"+result);
			try {
				JSONObject object = new JSONObject(result);
				SharedPreferences preferences = getSharedPreferences("satinfo", MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("style", object.getInt("theme") - 1);
				editor.commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Waits 500 ms off the main thread, then hands message 0 to handler.
	 */
	class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show a toast; only what equal to 0 is handled.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				Toast.makeText(MainActivity.this, "缓存已清除！", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
}
