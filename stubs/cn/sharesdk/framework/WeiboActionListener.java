// Stand-in for the ShareSDK listener interface (see AbstractWeibo).
package cn.sharesdk.framework;

import java.util.HashMap;

public interface WeiboActionListener {
	void onError(AbstractWeibo weibo, int action, Throwable t);

	void onComplete(AbstractWeibo weibo, int action, HashMap<String, Object> res);

	void onCancel(AbstractWeibo weibo, int action);
}
