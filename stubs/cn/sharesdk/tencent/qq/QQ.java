// Stand-in for the share SDK, written from the app's callers: only the platform name is used.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
