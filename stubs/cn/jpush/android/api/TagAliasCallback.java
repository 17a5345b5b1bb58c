// Stand-in for the push SDK, written from the app's callers (AliasHandle).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
