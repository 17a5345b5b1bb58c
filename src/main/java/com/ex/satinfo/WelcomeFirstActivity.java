/*
 * Splash screen that shows a full-screen image for 1.5 seconds and then routes onward. The image
 * starts as a bundled drawable and is replaced by the URL cached under "image" if one exists.
 * LoadImage then fetches a fresh URL from "ad.aspx?id=4", caches it and shows it. On creation the
 * screen also stores device details and a MAC string in preferences and sets Constant.STYLE from
 * the saved "style". When the timer animation ends, it loads the saved user fields into Constant
 * and opens WelcomeActivity on the first run of the current version, or MainActivity otherwise.
 */
package com.ex.satinfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;

import com.ex.satinfo.model.Constant;
import com.ex.satinfo.utils.AsyncImgLoader;
import com.ex.satinfo.utils.NetworkHandle;

import org.json.JSONArray;
import org.json.JSONObject;

public class WelcomeFirstActivity extends Activity {
	
	private ImageView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = new ImageView(this);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		SharedPreferences share = getSharedPreferences("satinfo", MODE_PRIVATE);
		
		view.setImageResource(R.drawable.main_full_image);
		String image=share.getString("image", "");
		if(!image.equals(""))	{
			AsyncImgLoader.getInstance().loadDrawable(image, view);
		}
		setContentView(view);
		showWelcome();
		new LoadImage().execute();
		
		Constant.getUserInfo(this);		
		
		//保存手机信息，mac地址
		String info = share.getString("info", "");
		// Each value is computed only when not yet stored, and both are written back; an existing
		// value is rewritten unchanged.
		if(info.equals(""))	info = getInfo();
		
		String mac = share.getString("mac", "");
		if(mac.equals(""))	mac = getMacAddress();
		
		SharedPreferences.Editor editor=share.edit();
		editor.putString("info", info);
		editor.putString("mac", mac);
		editor.commit();
		// Defaults to GREEN when no style is saved.
		Constant.STYLE=share.getInt("style", Constant.GREEN);
		// STYLE is capped at RED, so any stored value above it is treated as RED.
		if(Constant.STYLE>Constant.RED)	Constant.STYLE=Constant.RED;
	}
	
	/**
	 * Builds one labelled string from the device id, subscriber id, model, brand and line number;
	 * any of these returned as null appears as "null" through string concatenation.
	 */
	private String getInfo() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String IMEI = telephonyManager.getDeviceId();
		String IMSI = telephonyManager.getSubscriberId();
		String model = android.os.Build.MODEL; // 手机型号
		String brand = android.os.Build.BRAND;// 手机品牌
		String number = telephonyManager.getLine1Number();// 手机号码，有的可得，有的不可得

		return "手机IMEI号："+IMEI+"；手机IESI号："+IMSI+"；手机型号："+model+"；手机品牌："+brand+"；手机号码："+number;
	}
	
	private String getMacAddress(){
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// The text starts with the same full-width separator and label style that getInfo uses
		// between its fields.
		return "；mac："+info.getMacAddress();
	}
	
	private void showWelcome(){
		AnimationSet animationSet = new AnimationSet(true);
		// Alpha stays at 1.0 from start to end, so nothing visible changes; the animation acts as
		// a 1500 ms timer whose end triggers navigation.
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
		alphaAnimation.setDuration(1500);
		animationSet.addAnimation(alphaAnimation);

		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
					SharedPreferences share = getSharedPreferences("satinfo", MODE_PRIVATE);
					// Defaults when nothing is stored: uid "0", access token "0", user state "1".
					Constant.uid=share.getString("userid", "0");
					Constant.access_token=share.getString("access_token", "0");
					Constant.user_state=share.getString("userstate", "1");
					// The key is set to false after the first routing to WelcomeActivity, so later
					// launches of the same version go to MainActivity.
					boolean isFirst=share.getBoolean("isFirst"+Constant.VERSION, true);
					if(isFirst){
						Intent intent = new Intent(WelcomeFirstActivity.this, WelcomeActivity.class);
						startActivity(intent);
						finish();
						SharedPreferences.Editor editor=share.edit();
						editor.putBoolean("isFirst"+Constant.VERSION, false);
						editor.commit();
					}
					else {
						Intent intent = new Intent(WelcomeFirstActivity.this, MainActivity.class);
						startActivity(intent);
					}
					// Runs on both branches, closing the splash after either start.
					finish();
				
			}
		});

		view.startAnimation(animationSet);
	}
	
	/**
	 * Runs the ad request off the main thread. On success, the first entry's "image_url" is saved
	 * under "image" for the next launch and loaded into the splash view now. A parse failure is
	 * printed and leaves the current image in place.
	 */
	private class LoadImage extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return NetworkHandle.requestByGet("ad.aspx?id=4");
		}
		@Override
		protected void onPostExecute(String result) {
			System.out.println("image:"+result);
			try {
				JSONObject object = new JSONObject(result);
				JSONArray list = object.getJSONArray("list");
				String img1 = list.getJSONObject(0).getString("image_url");
				SharedPreferences share = getSharedPreferences("satinfo", MODE_PRIVATE);
				SharedPreferences.Editor editor=share.edit();
				editor.putString("image", img1);
				editor.commit();
				AsyncImgLoader.getInstance().loadDrawable(img1, view);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
