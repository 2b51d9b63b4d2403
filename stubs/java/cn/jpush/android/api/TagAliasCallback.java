// Stand-in for the JPush SDK, which can't be had here: the alias/tags result callback.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {

	void gotResult(int resultCode, String alias, Set<String> tags);
}
