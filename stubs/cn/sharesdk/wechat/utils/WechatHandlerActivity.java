// Stand-in for ShareSDK's WeChat callback screen: a plain Activity.
package cn.sharesdk.wechat.utils;

import android.app.Activity;

public class WechatHandlerActivity extends Activity {
}
