/*
 * Registers the given user id as this device's JPush alias through JPushInterface.setAlias, and
 * handles the asynchronous result in a callback.
 */
package com.ex.satinfo.utils;

import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.Set;

/**
 * 把用户id设为推送别名
 */
public class AliasHandle {

	public static void setAlias(Context context, String uid) {
		JPushInterface.setAlias(context, uid, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
				// The callback only logs code and alias; nothing is passed back to the caller.
				Log.i("AliasHandle", "setAlias code:" + code + " alias:" + alias);
			}
		});
	}

}
