// Stand-in for the share SDK, written from the app's callers: only the platform name is used.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
